/*
 * Drives the Baidu channel only through SdkMgr's GamerInterface, as a game would. start
 * initialises SdkMgr with a bare activity, calls ntInit and registers one Game recorder as both
 * login and extend-func listener. game.calls therefore begins with "init 0", followed by login
 * codes and extend-func JSON in arrival order. The float view is found by searching the window for
 * a Button labelled "BD". Pay and RetrieveUser results are read from log tags, and one test
 * answers the RetrieveUser config through a local TlsProxy for retrieve.example.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.sdk.host.AppRunner;
import com.game.sdk.host.TlsProxy;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the Baidu channel, called through SdkMgr.getInst() as the game calls them. */
@RunWith(AppRunner.class)
public class SdkBaiduTest {

    /** Records every callback the game receives, in order. */
    static class Game implements OnLoginDoneListener, OnExtendFuncListener {
        final List<String> calls = new ArrayList<>();

        public void loginDone(int code) { calls.add("login " + code); }
        public void onExtendFuncCall(String json) { calls.add(json); }
    }

    private Activity activity;
    private GamerInterface sdk;
    private final Game game = new Game();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        // The init callback is recorded into the same list, so every test's calls start with "init
        // 0".
        sdk.ntInit(code -> game.calls.add("init " + code));
        sdk.setLoginListener(game, 1);
        sdk.setExtendFuncListener(game, 1);
    }

    /**
     * The announcement call comes first because ntLogin without it shows a warning toast.
     */
    private void login() {
        sdk.ntGetAnnouncementInfo();
        sdk.ntLogin();
    }

    private View floatView() {
        return find(activity.getWindow().getDecorView(), "BD");
    }

    /**
     * A depth-first search that returns the first Button whose text equals the given text, or
     * null; contentEquals compares against the CharSequence without converting it.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void initReadsTheConfigAndFinishes() {
        assertEquals("init 0", game.calls.get(0));
        // The default 0 is returned if APPID is missing from the config.
        assertEquals(4558802, sdk.getPropInt("APPID", 0));
        assertTrue(sdk.hasFeature("FEATURE_EXIT_VIEW"));
    }

    @Test
    public void loginWithoutAnnouncementWarnsButGoesOn() {
        sdk.ntLogin();
        // The toast text must match exactly, yet the login still completes.
        assertEquals("请在登录之前调用公告接口ntGetAnnouncementInfo", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.hasLogin());
    }

    @Test
    public void switchAccountFromTheFloatViewLogsInAgain() {
        login();
        String uin = sdk.getPropStr("UIN");
        // Switching alone adds no callback: calls still holds "init 0" and the first "login 0".
        // The new login is reported only after the float button is clicked, and it must bring a
        // different UIN.
        sdk.ntSwitchAccount();
        assertEquals(2, game.calls.size());
        floatView().performClick();
        assertEquals("login 0", game.calls.get(2));
        assertFalse(uin.equals(sdk.getPropStr("UIN")));
    }

    @Test
    public void floatButtonFollowsFloatbtnClosed() {
        login();
        assertNotNull(floatView());
        sdk.ntLogout();
        // With FLOATBTN_CLOSED set before logging in again, the float button stays absent even
        // when asked to be visible.
        sdk.setPropInt("FLOATBTN_CLOSED", 1);
        login();
        sdk.ntSetFloatBtnVisible(true);
        assertNull(floatView());
    }

    @Test
    public void queryAuthenticateStateAnswersThroughExtendFunc() {
        // Before login the query answers code -1 at index 1, after "init 0".
        sdk.ntExtendFunc("{\"methodId\":\"queryAuthenticateState\"}");
        assertEquals("{\"methodId\":\"queryAuthenticateState\",\"code\":-1}", game.calls.get(1));
        login();
        // After login, index 2 is "login 0" and index 3 the answer. The uppercase methodId is
        // accepted but echoed in its camel-case form, with code 200 and extraData 0.
        sdk.ntExtendFunc("{\"methodId\":\"QUERYAUTHENTICATESTATE\"}");
        assertEquals("{\"methodId\":\"queryAuthenticateState\",\"code\":200,\"extraData\":0}", game.calls.get(3));
    }

    @Test
    public void payChargesThePriceInWholeCents() {
        login();
        // 4.99f is stored slightly below 4.99, so cent=499 is reached only if the conversion to
        // cents rounds rather than truncates.
        OrderInfo.regProduct("gem50", "50 gems", 4.99f, 1);
        OrderInfo order = new OrderInfo("gem50");
        order.setOrderId("o1");
        sdk.ntCheckOrder(order);
        // Idling lets the pay work posted to the main looper run and write its log line.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("BDGameSDK").stream().anyMatch(l -> l.msg.startsWith("pay PayOrderInfo{serial=o1, product=50 gems, cent=499,")));
    }

    @Test
    public void drpfChecksItsFieldsInOrder() {
        // Fields are checked as project, then source, then type, and the first missing one decides
        // the error. An empty type counts as missing, and text that is not JSON fails before any
        // field check.
        assertEquals(SdkBase.DRPF_SUCCESS, sdk.DRPF("{\"project\":\"p\",\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(SdkBase.DRPF_ERR_INVALID_INPUT_JSON, sdk.DRPF("not json"));
        assertEquals(SdkBase.DRPF_ERR_NO_PROJECT, sdk.DRPF("{\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(SdkBase.DRPF_ERR_NO_SOURCE, sdk.DRPF("{\"project\":\"p\",\"type\":\"t\"}"));
        assertEquals(SdkBase.DRPF_ERR_NO_TYPE, sdk.DRPF("{\"project\":\"p\",\"source\":\"s\",\"type\":\"\"}"));
    }

    @Test
    public void retrieveUserOpensNoCleartextBindPage() throws Exception {
        // Device id and key are written to NtUniSdk_SP beforehand; the retrieve login URL in the
        // next test carries device_id=dev1 from this store.
        activity.getSharedPreferences("NtUniSdk_SP", Context.MODE_PRIVATE).edit()
                .putString("NtUniSdkDeviceId_key", "dev1").putString("NtUniSdkDeviceKey_key", "0123456789abcdef0123456789abcdef").commit();
        ShadowLog.setLoggable("UniSDK", android.util.Log.DEBUG);
        try (TlsProxy server = new TlsProxy("{\"enable_bind\":true,\"url\":\"http://retrieve.example/bind\"}", "retrieve.example")) {
            SdkMgr.init(activity);
            SdkMgr.getInst().setPropInt("RETRIEVE_USER", 1);
            SdkMgr.getInst().ntInit(code -> { });
            // Polls up to 100 × 20 ms until an activity starts or "RetrieveUser not bind" is
            // logged, idling the looper each round so posted work runs.
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null
                    && ShadowLog.getLogsForTag("UniSDK RetrieveUser").stream().noneMatch(l -> l.msg.equals("RetrieveUser not bind")); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("GET https://retrieve.example:8080/config?channel=baidu&")));
        }
        // Although the config enables binding, no activity may be opened for the cleartext bind
        // URL.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gameLoginSuccessSendsTheRetrieveUserLogin() {
        activity.getSharedPreferences("NtUniSdk_SP", Context.MODE_PRIVATE).edit()
                .putString("NtUniSdkDeviceId_key", "dev1").putString("NtUniSdkDeviceKey_key", "0123456789abcdef0123456789abcdef").commit();
        sdk.setPropInt("RETRIEVE_USER", 1);
        // DEBUG logging for UniSDK and checkIsDebug are set up before login, because the assertion
        // below reads a debug log line.
        org.robolectric.shadows.ShadowLog.setLoggable("UniSDK", android.util.Log.DEBUG);
        com.netease.ntunisdk.base.UniSdkUtils.checkIsDebug();
        login();
        sdk.ntGameLoginSuccess();
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("UniSDK RetrieveUser").stream()
                .anyMatch(l -> l.msg.startsWith("requestRetrieveUser4Login:https://retrieve.example:8080/login?device_id=dev1&data=")));
    }
}
