/*
 * Tests SdkBase's shared rules through the instance SdkMgr builds. It covers legacy property names
 * read under their current names, listeners that run on the caller's thread, calls forwarded to
 * child SDKs in the sdk and login maps, order statuses from ntCheckOrder, and feature files
 * applied only when their MD5 matches. start registers an order listener that appends each checked
 * order to done, so check can read the latest result.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.sdk.host.AppRunner;
import com.netease.ntunisdk.SdkBaidu;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the channel jobs rest on: prop names, order status, feature-update md5. */
@RunWith(AppRunner.class)
public class SdkBaseRulesTest {
    private SdkBase sdk;
    private final List<OrderInfo> done = new ArrayList<>();

    @Before
    public void start() {
        SdkMgr.init(Robolectric.buildActivity(Activity.class).setup().get());
        sdk = (SdkBase) SdkMgr.getInst();
        sdk.ntInit(code -> { });
        sdk.setOrderListener(new OnOrderCheckListener() {
            public void orderCheckDone(OrderInfo order) { done.add(order); }
            public void orderConsumeDone(OrderInfo order) { }
        }, 1);
    }

    @Test
    public void checkPropMapsLegacyNames() {
        sdk.setPropStr("UID", "u1");
        // A value written under UID is readable as UIN.
        assertEquals("u1", sdk.getPropStr("UIN"));
        sdk.setPropStr("FULL_UID", "abc@x");
        // FULL_UID "abc@x" yields UID "abc", the part before '@'.
        assertEquals("abc", sdk.getPropStr("UID"));
        sdk.setPropInt("MODE_HAS_SHARE", 1);
        // MODE_HAS_SHARE is read back as the feature FEATURE_HAS_SHARE, and CURRENCY as lowercase
        // "currency".
        assertTrue(sdk.hasFeature("FEATURE_HAS_SHARE"));
        sdk.setPropStr("CURRENCY", "CNY");
        assertEquals("CNY", sdk.getPropStr("currency"));
    }

    @Test
    public void startupAndOrderThreadsLeaveLoginAndSkuOnTheCallerThread() {
        List<String> calls = new ArrayList<>();
        sdk.setLoginListener(code -> calls.add("login " + code), 1);
        sdk.setStartupListener(null, 2);
        sdk.loginDone(0);
        sdk.setOrderListener(null, 2);
        sdk.setQuerySkuDetailsListener(list -> calls.add("sku " + list.size()), 1);
        sdk.querySkuDetailsDone(new ArrayList<SkuDetailsInfo>());
        // No looper is idled, so both entries show that the login and sku listeners registered
        // with 1 ran synchronously, even though startup and order were given 2.
        assertEquals("[login 0, sku 0]", calls.toString());
    }

    @Test
    public void childSdksGetTheApiNameTheFeaturesOnlyTheyHaveAndTheLoginListener() {
        List<String> calls = new ArrayList<>();
        SdkBase child = new SdkBaidu(sdk.myCtx) {
            public void updateApi(String api, String value) { calls.add(api + "=" + value); }
            public void openNearby() { calls.add("nearby"); }
            public void switchAccount() { calls.add("switch"); }
        };
        // The child sets the nearby and switch-account features, so ntOpenNearby and
        // ntSwitchAccount on the parent reach its overrides; ntUpdateApi needs no feature.
        child.setPropInt("FEATURE_HAS_NEARBY", 1);
        child.setPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 1);
        sdk.setSdkMap(Collections.singletonMap("child", child));
        sdk.ntUpdateApi("rank", "on");
        sdk.ntOpenNearby();
        sdk.ntSwitchAccount();
        SdkBase loginChild = new SdkBaidu(sdk.myCtx);
        sdk.setLoginSdkMap(Collections.singletonMap("login", loginChild));
        // The listener is set on the parent after the login map, and loginChild.loginDone must
        // still reach it.
        sdk.setLoginListener(code -> calls.add("login " + code), 1);
        loginChild.loginDone(0);
        assertEquals("[rank=on, nearby, switch, login 0]", calls.toString());
    }

    /**
     * Returns the last order delivered to the listener, which works only because orderCheckDone
     * runs before ntCheckOrder returns.
     */
    private OrderInfo check(String pid, String orderId) {
        OrderInfo order = new OrderInfo(pid);
        order.setOrderId(orderId);
        sdk.ntCheckOrder(order);
        return done.get(done.size() - 1);
    }

    @Test
    public void orderStatusFollowsProductAndOrderId() {
        OrderInfo.regProduct("coin", "coins", 1f, 1);
        // An unregistered product gives status 7 and an empty order id gives 8. new String(new
        // char[n]).replace('\0', '9') builds n nines: 65 digits is rejected as too long, while 64
        // is accepted with status 3.
        assertEquals(7, check("unknown", "sn1").getOrderStatus());
        assertEquals(8, check("coin", "").getOrderStatus());
        assertEquals("订单号超长", check("coin", new String(new char[65]).replace('\0', '9')).getOrderErrReason());
        assertEquals(3, check("coin", new String(new char[64]).replace('\0', '9')).getOrderStatus());
        OrderInfo repeated = check("coin", "sn2");
        assertEquals("订单支付失败", repeated.getOrderErrReason());
        // The first check of "sn2" reports a payment failure, and a second check with the same id
        // is reported as repeated.
        assertEquals("repeated orderId", check("coin", "sn2").getOrderErrReason());
    }

    @Test
    public void featuresApplyOnlyWhenTheirMd5Matches() throws Exception {
        // The trailing newline is part of the served bytes, and the MD5 below is computed over
        // exactly those bytes.
        String features = "{\"features\":{\"FEATURE_A\":{\"type\":\"int\",\"value\":1},\"NAME_B\":{\"type\":\"String\",\"value\":\"b\"}}}\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.json", ex -> {
            byte[] body = features.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.json";
            // A hash that does not match the served file must leave NAME_B unset after a 500 ms
            // wait.
            new FeatureMd5Callback(url, sdk).ProcessResult("00000000000000000000000000000000");
            Thread.sleep(500);
            assertNull(sdk.getPropStr("NAME_B"));
            // The correct hash is passed in uppercase hex and must still be accepted; the loop
            // waits up to 100 × 20 ms for the update.
            new FeatureMd5Callback(url, sdk).ProcessResult(FeatureUpdate.md5Hex(features.getBytes("UTF-8")).toUpperCase());
            for (int i = 0; i < 100 && sdk.getPropStr("NAME_B") == null; i++) Thread.sleep(20);
            assertEquals("b", sdk.getPropStr("NAME_B"));
            assertTrue(sdk.hasFeature("FEATURE_A"));
        } finally {
            server.stop(0);
        }
    }
}
