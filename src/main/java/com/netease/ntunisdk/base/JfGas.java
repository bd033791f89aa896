/*
 * Talks to the billing server named by the UNISDK_SERVER_URL prop through the UniSDK HTTP queue.
 * createOrder posts the product and account data to /create_order. On an answer with code 200 and
 * a non-empty sn, it stores sn as the order id and hands the order to _ntCheckOrder; every other
 * outcome goes through failCreate. queryOrder posts the order id and status to /query_order with
 * 50 retries and no callback, so its answer is not read here.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Orders through the billing server (GAS3) at UNISDK_SERVER_URL: the server creates the order id
 * before the channel pays, and is told the outcome afterwards.
 */
public class JfGas {
    private static final String TAG = "UniSDK JfGas";

    private final SdkBase inst;

    public JfGas(SdkBase inst) {
        this.inst = inst;
    }

    public void createOrder(final OrderInfo order) {
        String server = inst.getPropStr("UNISDK_SERVER_URL");
        if (TextUtils.isEmpty(server)) {
            UniSdkUtils.e(TAG, "UNISDK_SERVER_URL is empty");
            failCreate(order);
            return;
        }
        // A TreeMap keeps the body's keys in sorted order.
        Map<String, String> body = new TreeMap<String, String>();
        body.put("sauth_json", inst.getPropStr("SAUTH_JSON", ""));
        body.put("goodsid", order.getProductId());
        body.put("goodscount", "" + order.getCount());
        body.put("pay_channel", order.getPayChannel());
        body.put("platform", inst.getPlatform());
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = server + "/create_order";
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(body);
        item.transParam = "JF_GAS3_CREATE";
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String res, String transParam) {
                UniSdkUtils.d(TAG, "/create_order result=" + res);
                String sn = null;
                try {
                    JSONObject json = new JSONObject(res);
                    // A missing or non-200 code, a missing sn, or unparsable text (a null res
                    // included, caught below) all leave sn null or empty and fail the order.
                    if (json.optInt("code") == 200) {
                        sn = json.optString("sn");
                    }
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "/create_order bad answer");
                }
                if (TextUtils.isEmpty(sn)) {
                    failCreate(order);
                } else {
                    order.setOrderId(sn);
                    inst._ntCheckOrder(order);
                }
                return false;
            }
        };
        HTTPQueue.getInstance(SdkBase.HTTP_QUEUE_UNISDK).addItem(item);
    }

    public void queryOrder(OrderInfo order) {
        String server = inst.getPropStr("UNISDK_SERVER_URL");
        // With no server or no order id (for example before createOrder stored an sn), nothing is
        // sent and the order is left unchanged.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(order.getOrderId())) {
            UniSdkUtils.e(TAG, "UNISDK_SERVER_URL or order id is empty");
            return;
        }
        Map<String, String> body = new TreeMap<String, String>();
        body.put("sauth_json", inst.getPropStr("SAUTH_JSON", ""));
        body.put("sn", order.getOrderId());
        body.put("state", "" + order.getOrderStatus());
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = server + "/query_order";
        item.bSync = true;
        item.leftRetry = 50;
        item.setBody(body);
        item.transParam = "UNISDK_QUERYORDER_URL";
        HTTPQueue.getInstance(SdkBase.HTTP_QUEUE_UNISDK).checkResend();
        HTTPQueue.getInstance(SdkBase.HTTP_QUEUE_UNISDK).addItem(item);
    }

    private void failCreate(OrderInfo order) {
        // Status 3 is the failed code in OrderInfo; checkOrderDone then receives the failed order
        // with this reason.
        order.setOrderStatus(3);
        order.setOrderErrReason("create order fail");
        inst.checkOrderDone(order);
    }
}
