package com.yl.sdk.standard.core;

import android.os.Handler;

import com.sdkkit.gameplatform.statistic.util.EventCallBack;

/**
 * Hands each answer of the statistics service to the core's handler as a message: what names the
 * request (4 verify user, 3 token, 1 recharge order, 2 order status), arg1 is 0 on success and obj
 * is the JSON text.
 */
public class EventHandlerCallBack implements EventCallBack {
    private final Handler handler;

    public EventHandlerCallBack(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int what, int result, String json) {
        handler.obtainMessage(what, result, 0, json).sendToTarget();
    }
}
