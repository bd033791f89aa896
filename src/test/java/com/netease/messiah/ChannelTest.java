/*
 * Robolectric tests of the Channel singleton as the game engine uses it. Each test launches
 * MessiahNativeActivity, calls Channel methods and checks the native callbacks recorded by
 * EngineCalls, the SDK state behind SdkMgr, dialogs, toasts and log lines. calls() drains the main
 * looper before taking the recorded calls, because callbacks arrive through posted tasks. setUp
 * calls it once so the launch's own calls don't leak into a test. A TlsProxy catches the https
 * post that drpf makes, and shown() and find() search the showing dialogs for a view of a given
 * type.
 */
package com.netease.messiah;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.host.AppRunner;
import com.game.sdk.host.EngineCalls;
import com.game.sdk.host.TlsProxy;
import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.SdkBaidu;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.WebViewProxy;
import com.netease.ntunisdk.base.protocol.view.ProtocolContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ChannelTest {
    private ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;
    private Channel channel;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        activity = controller.get();
        channel = Channel.getInstance();
        calls();
    }

    private static String calls() {
        ShadowLooper.idleMainLooper();
        return EngineCalls.take();
    }

    @Test
    public void loginAndLogout() {
        channel.login();
        String calls = calls();
        // NativeOnLogin must be followed directly by the detailed done callback with 0, matched as
        // one contiguous substring.
        assertTrue(calls, calls.contains("Channel.NativeOnLogin()\nChannel.NativeOnLoginDoneWithDetail(0)"));
        assertTrue(channel.hasLogin());
        assertEquals(((SdkBaidu) SdkMgr.getInst()).getLoginUid(), channel.getPropStr("UIN"));
        assertNotNull(SdkMgr.getInst().getPropStr("SESSION"));
        // After login the SDK holds a session and auth type 9, and Channel's UIN prop mirrors the
        // uid of the SdkBaidu instance.
        assertEquals(9, SdkMgr.getInst().getAuthType());
        channel.logout();
        assertTrue(calls().contains("Channel.NativeOnLogout()"));
        assertFalse(channel.hasLogin());
        assertNull(SdkMgr.getInst().getPropStr("UIN"));
    }

    @Test
    public void payClosesUnpaidAndAnUnregisteredProductComesBackUnchanged() {
        channel.login();
        // Three pays: a registered product, an unregistered one, and a registered one with an
        // empty name. Each closes with its own code in NativeOnPaymentClosed.
        channel.regProduct("gem60", "60 gems", 6f, 1);
        channel.pay("gem60", "o1", "60 gems", "", "CNY");
        String calls = calls();
        assertTrue(calls, calls.contains("Channel.NativeOnPaymentClosed(o1, 3)"));
        channel.pay("nothing", "o2", "none", "", "CNY");
        assertTrue(calls().contains("Channel.NativeOnPaymentClosed(o2, 7)"));
        channel.regProduct("nameless", "", 1f, 1);
        channel.pay("nameless", "o3", "", "", "CNY");
        calls = calls();
        assertTrue(calls, calls.contains("Channel.NativeOnPaymentClosed(o3, 0)"));
    }

    @Test
    public void sdkPidsGoToTheNextRegisteredProductOnly() {
        // Pids set by updateSdkPids attach to the next regProduct only: gem60 gets baidu mapped to
        // bd_gem60 and gem120 gets none. clearSdkPids drops the pending pids before gem300 is
        // registered.
        channel.updateSdkPids("baidu", "bd_gem60");
        channel.regProduct("gem60", "60 gems", 6f, 1);
        channel.regProduct("gem120", "120 gems", 12f, 1);
        assertEquals(Collections.singletonMap("baidu", "bd_gem60"), new OrderInfo("gem60").getSdkPids());
        assertTrue(new OrderInfo("gem120").getSdkPids().isEmpty());
        channel.updateSdkPids("baidu", "bd_gem300");
        channel.clearSdkPids();
        channel.regProduct("gem300", "300 gems", 30f, 1);
        assertTrue(new OrderInfo("gem300").getSdkPids().isEmpty());
    }

    @Test
    public void exitViewFinishesTheActivity() {
        channel.openExitView();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewsAndPropsAskedByTheGame() throws Exception {
        channel.getAnnouncementInfo();
        channel.showCompactView(true);
        ShadowLooper.idleMainLooper();
        // showCompactView shows no protocol view before login; after login the same call does.
        assertNull("no protocol before login", shown(ProtocolContentView.class));
        channel.login();
        assertNull("no warning after the announcement", ShadowToast.getLatestToast());
        channel.showCompactView(true);
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(ProtocolContentView.class));

        channel.openWebView("http://127.0.0.1/notice");
        ShadowLooper.idleMainLooper();
        WebView web = shown(WebView.class);
        assertEquals("http://127.0.0.1/notice", web.getUrl());
        ((WebViewProxy.JsBridge) shadowOf(web).getJavascriptInterface("UniSDK")).nativeCall("close", "{}");
        assertTrue(calls().contains("Channel.NativeOnWebViewCallback(close, {})"));

        channel.setPropStr("SERVER", "s1");
        assertEquals("s1", channel.getPropStr("SERVER"));
        // Unknown string props read as empty, and unknown int props return the given default, 7
        // here.
        assertEquals("", channel.getPropStr("NO_SUCH_PROP"));
        channel.setPropInt("LEVEL", 30);
        assertEquals(30, channel.getPropInt("LEVEL", 0));
        assertEquals(7, channel.getPropInt("NO_SUCH_PROP", 7));
        channel.setUserInfo("USERINFO_NAME", "hero");
        assertEquals("hero", channel.getPropStr("USERINFO_NAME"));
        // The recorded request must start with the given fields followed by os_name; the proxy
        // records method, URL and body on one line.
        String drpf = "POST https://game.drpf.analytics.example:443/ {\"project\":\"game\",\"source\":\"s\",\"type\":\"t\",\"os_name\":\"android\"";
        try (TlsProxy proxy = new TlsProxy("{}", "game.drpf.analytics.example")) {
            channel.drpf("{\"project\":\"game\",\"source\":\"s\",\"type\":\"t\"}");
            // The post is sent off the test thread, so the test polls up to 100 times at 20 ms,
            // about two seconds, before asserting.
            for (int i = 0; i < 100 && proxy.requests.stream().noneMatch(p -> p.startsWith(drpf)); i++) Thread.sleep(20);
            assertTrue(proxy.requests.toString(), proxy.requests.stream().anyMatch(p -> p.startsWith(drpf)));
        }
        assertTrue(channel.hasFeature("FEATURE_HAS_LOGOUT"));
        assertFalse(channel.hasFeature("FEATURE_NO_SUCH"));
        assertEquals("baidu", channel.getChannel());
        assertEquals("3.7.1", channel.getSdkVersion("baidu"));
        assertEquals("", channel.getSdkVersion("other"));
        assertEquals("ad", channel.getPlatform());
        assertEquals("native", channel.getAuthTypeName());
        channel.regProduct("gem60", "60 gems", 6f, 1);
        assertNotNull(channel.getPayChannelByPid("gem60"));
    }

    @Test
    public void progressHudShowsAndDismisses() {
        channel.showProgress("Loading");
        ShadowLooper.idleMainLooper();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals("Loading", find(hud.getWindow().getDecorView(), TextView.class).getText().toString());
        channel.dismissProgress();
        ShadowLooper.idleMainLooper();
        assertFalse(hud.isShowing());
    }

    @Test
    public void lifecycleResultsAndBackKeyAreForwarded() {
        ShadowLog.clear();
        controller.pause().resume();
        assertTrue(logged("BDGameSDK", "onPause MessiahNativeActivity"));
        assertTrue(logged("BDGameSDK", "onResume MessiahNativeActivity"));
        activity.startActivityForResult(new Intent("other"), 77);
        // Delivers a result for the activity just started, which Channel logs from
        // onActivityResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        assertTrue(logged("Messiah Channel", "native activity onActivityResult"));
        activity.onBackPressed();
        assertTrue(logged("Messiah Channel", "native activity onBackPressed"));
        // Full teardown clears the Platform and CCChat singletons.
        controller.pause().stop().destroy();
        assertNull(Platform.instance);
        assertNull(CCChat.instance);
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    /**
     * Returns the first view of the type in any dialog still showing. Dialogs in the shown list
     * that were dismissed are skipped.
     */
    private static <T> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            T found = d.isShowing() ? find(d.getWindow().getDecorView(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first: the view itself is checked before its children, and the first match wins.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
