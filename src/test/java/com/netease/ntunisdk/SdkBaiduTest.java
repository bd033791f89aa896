package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.game.sdk.host.AppRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the Baidu channel, called through SdkMgr.getInst() as the game calls them. */
@RunWith(AppRunner.class)
public class SdkBaiduTest {

    /** Records every callback the game receives, in order. */
    static class Game implements OnLoginDoneListener, OnLogoutDoneListener, OnOrderCheckListener, OnExitListener,
            OnContinueListener, OnExtendFuncListener, OnWebViewListener {
        final List<String> calls = new ArrayList<>();
        OrderInfo order;

        public void loginDone(int code) { calls.add("login " + code); }
        public void logoutDone(int code) { calls.add("logout " + code); }
        public void orderCheckDone(OrderInfo o) { order = o; calls.add("order " + o.getOrderStatus()); }
        public void orderConsumeDone(OrderInfo o) { }
        public void exitApp() { calls.add("exit"); }
        public void onOpenExitViewFailed() { calls.add("exit failed"); }
        public void continueGame() { calls.add("continue"); }
        public void onExtendFuncCall(String json) { calls.add(json); }
        public void OnWebViewNativeCall(String name, String param) { calls.add("web " + name + " " + param); }
    }

    private ActivityController<Activity> controller;
    private Activity activity;
    private GamerInterface sdk;
    private final Game game = new Game();

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        sdk.ntInit(code -> game.calls.add("init " + code));
        sdk.setLoginListener(game, 1);
        sdk.setLogoutListener(game, 1);
        sdk.setOrderListener(game, 1);
        sdk.setExitListener(game, 1);
        sdk.setContinueListener(game, 1);
        sdk.setExtendFuncListener(game, 1);
        sdk.setWebViewListener(game, 1);
    }

    private void login() {
        sdk.ntGetAnnouncementInfo();
        sdk.ntLogin();
    }

    private View floatView() {
        return find(activity.getWindow().getDecorView(), "BD");
    }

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
        assertEquals(4558802, sdk.getPropInt("APPID", 0));
        assertTrue(sdk.hasFeature("FEATURE_EXIT_VIEW"));
    }

    @Test
    public void loginSetsUinSessionAndState() {
        login();
        assertEquals("[init 0, login 0]", game.calls.toString());
        assertTrue(sdk.hasLogin());
        assertEquals(sdk.getPropStr("UIN"), ((SdkBaidu) sdk).getLoginUid());
        assertNotNull(sdk.getPropStr("SESSION"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loginWithoutAnnouncementWarnsButGoesOn() {
        sdk.ntLogin();
        assertEquals("请在登录之前调用公告接口ntGetAnnouncementInfo", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.hasLogin());
    }

    @Test
    public void logoutClearsTheLogin() {
        login();
        sdk.ntLogout();
        assertEquals("logout 0", game.calls.get(2));
        assertFalse(sdk.hasLogin());
        assertNull(sdk.getPropStr("UIN"));
        assertNull(floatView());
    }

    @Test
    public void payIsUnpaidAndClosesTheOrder() {
        login();
        OrderInfo.regProduct("gem6", "60 gems", 6.5f, 1);
        OrderInfo order = new OrderInfo("gem6");
        order.setOrderId("sn-1");
        sdk.ntCheckOrder(order);
        assertEquals("order 3", game.calls.get(2));
        assertEquals("订单支付失败", game.order.getOrderErrReason());
    }

    @Test
    public void orderWithoutProductNameIsReturnedUnchanged() {
        OrderInfo order = new OrderInfo("never-registered");
        ((SdkBaidu) sdk).checkOrder(order);
        assertEquals("order 0", game.calls.get(1));
        assertNull(game.order.getOrderErrReason());
    }

    @Test
    public void exitViewEndsInExitApp() {
        sdk.ntOpenExitView();
        assertEquals("exit", game.calls.get(1));
    }

    @Test
    public void switchAccountFromTheFloatViewLogsInAgain() {
        login();
        String uin = sdk.getPropStr("UIN");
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
        sdk.setPropInt("FLOATBTN_CLOSED", 1);
        login();
        sdk.ntSetFloatBtnVisible(true);
        assertNull(floatView());
    }

    @Test
    public void queryAuthenticateStateAnswersThroughExtendFunc() {
        sdk.ntExtendFunc("{\"methodId\":\"queryAuthenticateState\"}");
        assertEquals("{\"methodId\":\"queryAuthenticateState\",\"code\":-1}", game.calls.get(1));
        login();
        sdk.ntExtendFunc("{\"methodId\":\"QUERYAUTHENTICATESTATE\"}");
        assertEquals("{\"methodId\":\"queryAuthenticateState\",\"code\":200,\"extraData\":0}", game.calls.get(3));
    }

    @Test
    public void webViewJavascriptReachesTheListener() {
        sdk.ntOpenWebView("http://127.0.0.1/notice");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
        ((WebViewProxy.JsBridge) shadowOf(web).getJavascriptInterface("UniSDK")).nativeCall("buy", "{\"id\":1}");
        assertEquals("web buy {\"id\":1}", game.calls.get(1));
        controller.destroy(); // the next page opens over a new activity
    }

    @Test
    public void propsAndUserInfoAreKept() {
        sdk.setPropStr("MY_KEY", "v");
        sdk.setPropInt("MY_INT", 7);
        sdk.setUserInfo("USERINFO_NAME", "hero");
        sdk.ntUpLoadUserInfo();
        assertEquals("v", sdk.getPropStr("MY_KEY"));
        assertEquals(7, sdk.getPropInt("MY_INT", 0));
        assertEquals("hero", sdk.getUserInfo("USERINFO_NAME"));
        assertEquals(-1, sdk.getPropInt("MISSING", -1));
    }

    @Test
    public void drpfChecksItsFieldsInOrder() {
        assertEquals(0, sdk.DRPF("{\"project\":\"p\",\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(5, sdk.DRPF("not json"));
        assertEquals(1, sdk.DRPF("{\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(2, sdk.DRPF("{\"project\":\"p\",\"type\":\"t\"}"));
        assertEquals(3, sdk.DRPF("{\"project\":\"p\",\"source\":\"s\",\"type\":\"\"}"));
    }

    @Test
    public void gameLoginSuccessSendsTheRetrieveUserLogin() {
        activity.getSharedPreferences("NtUniSdk_SP", 0).edit()
                .putString("NtUniSdkDeviceId_key", "dev1").putString("NtUniSdkDeviceKey_key", "0123456789abcdef0123456789abcdef").commit();
        sdk.setPropInt("RETRIEVE_USER", 1);
        org.robolectric.shadows.ShadowLog.setLoggable("UniSDK", android.util.Log.DEBUG);
        com.netease.ntunisdk.base.UniSdkUtils.checkIsDebug();
        login();
        sdk.ntGameLoginSuccess();
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("UniSDK RetrieveUser").stream()
                .anyMatch(l -> l.msg.startsWith("requestRetrieveUser4Login:http://retrieve.example:8080/login?device_id=dev1&data=")));
    }

    @Test
    public void lifecycleReachesTheChannel() {
        sdk.handleOnStop();
        sdk.handleOnResume();
        assertEquals("continue", game.calls.get(1));
        sdk.handleOnPause();
        sdk.handleOnResume();
        assertEquals(2, game.calls.size());
    }
}
