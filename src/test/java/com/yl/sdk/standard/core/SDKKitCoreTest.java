/*
 * Sends messages straight to SDKKitCore's private handler and checks what reaches the SDK
 * callback. initCore inits the singleton with a Robolectric activity and a callback that keeps
 * each reply in last as kind, flag and head JSON, then takes sHandler by reflection. send queues
 * one message and idles the main looper before reading last. Per the assertions, what 1 answers
 * with flag 6, what 2 with flag 16, and what 3 and 4 with flag 1.
 */
package com.yl.sdk.standard.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.game.sdk.host.AppRunner;
import com.google.gson.Gson;
import com.yl.sdk.standard.ISDKKitCallBack;
import com.yl.sdk.standard.beans.SDKKitResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** The rules of SDKKitCore's handler. */
@RunWith(AppRunner.class)
public class SDKKitCoreTest {
    private final SDKKitCore core = SDKKitCore.getInstance();
    /**
     * Only the latest reply is kept, so a stale value can pass an assertion if the step under test
     * reports nothing.
     */
    private String last;
    private Handler handler;

    @Before
    public void initCore() throws Exception {
        core.init(Robolectric.buildActivity(Activity.class).setup().get(), new Bundle(), new ISDKKitCallBack() {
            public void onResponse(SDKKitResponse response, int resFlag) {
                last = "response " + resFlag + " " + new Gson().toJson(response.getHead());
            }

            public void onError(SDKKitResponse response, int resFlag) {
                last = "error " + resFlag + " " + new Gson().toJson(response.getHead());
            }
        });
        Field field = SDKKitCore.class.getDeclaredField("sHandler");
        field.setAccessible(true);
        handler = (Handler) field.get(core);
    }

    private String send(int what, int arg1, String json) {
        handler.obtainMessage(what, arg1, 0, json).sendToTarget();
        // This runs what is queued on the main looper; if the handler has not handled the message
        // by then, send returns the previous reply.
        ShadowLooper.idleMainLooper();
        return last;
    }

    /**
     * info.result 1 marks a refusal; for what 1, 2 and 4 its errorinfo comes back as errorMsg with
     * status -1.
     */
    private static final String REFUSED = "{\"info\":{\"result\":1,\"errorinfo\":\"refused\"}}";

    @Test
    public void loginMessages() {
        assertEquals("error 1 {\"status\":-1,\"errorMsg\":\"refused\"}", send(4, 1, REFUSED));
        // what 3 differs: the same refusal reaches onResponse, not onError, and carries a fixed
        // message instead of errorinfo.
        assertEquals("response 1 {\"status\":-1,\"errorMsg\":\"未获取到用户授权Token\"}", send(3, 1, REFUSED));
        // With arg1 0 the handler reads a data object, and its absence surfaces as org.json's
        // message.
        assertEquals("error 1 {\"status\":-1,\"errorMsg\":\"No value for data\"}", send(3, 0, "{}"));
    }

    @Test
    public void failedChannelLoginIsReported() {
        core.onDestroy();
        core.login(new Bundle(), null);
        assertEquals("error 1 {\"status\":-1,\"errorMsg\":\"SDK未初始化\"}", last);
    }

    @Test
    public void updateCheckReplyWithoutVersionGoesOnWithInit() throws Exception {
        // Cleared so that only a reply from this call can pass.
        last = null;
        new UpdateCheckCallback(core).onResult(new JSONObject("{\"info\":{\"result\":0},\"data\":{}}"));
        assertEquals("response 0 {\"status\":1,\"errorMsg\":\"初始化成功\"}", last);
    }

    @Test
    public void rechargeOrderMessages() {
        assertEquals("error 6 {\"status\":-1,\"errorMsg\":\"refused\"}", send(1, 1, REFUSED));
        assertEquals("error 6 {\"status\":-1,\"errorMsg\":\"No value for data\"}", send(1, 0, "{}"));
    }

    @Test
    public void orderStatusMapping() {
        assertEquals("error 16 {\"status\":-1,\"errorMsg\":\"refused\"}", send(2, 1, REFUSED));
        // data.status "0" maps to status 1 and "1" to -1; the raw value goes to code and desc goes
        // to errorMsg.
        assertEquals("response 16 {\"status\":1,\"errorMsg\":\"已支付\",\"code\":\"0\"}",
                send(2, 0, "{\"data\":{\"status\":\"0\",\"desc\":\"已支付\"}}"));
        assertEquals("response 16 {\"status\":-1,\"errorMsg\":\"未支付\",\"code\":\"1\"}",
                send(2, 0, "{\"data\":{\"status\":\"1\",\"desc\":\"未支付\"}}"));
    }
}
