/*
 * getIntance hands out one shared instance, and each doTj method passes a fixed event name to
 * send, which copies every bundle entry into a JSON object and gives it to the statistics SDK.
 */
package com.yl.sdk.standard.core;

import android.content.Context;
import android.os.Bundle;

import com.sdkkit.gameplatform.statistic.SDKKitStatisticSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 打点统计: each call sends the fields of its bundle as one event of the statistics SDK.
 */
public class SDKKitStatistic {
    private static SDKKitStatistic instance = null;

    private SDKKitStatistic() {
    }

    /**
     * The context argument is not used; the lock makes concurrent first calls share one instance.
     */
    public static SDKKitStatistic getIntance(Context context) {
        synchronized (SDKKitStatistic.class) {
            if (instance == null) {
                instance = new SDKKitStatistic();
            }
        }
        return instance;
    }

    /** 登录打点 */
    public void doTjLogin(Bundle bundle) {
        send("login", bundle);
    }

    /** 角色信息打点 */
    public void doTjServerRoleInfo(Bundle bundle) {
        send("server_role_info", bundle);
    }

    /** 支付打点 */
    public void doTjPay(Bundle bundle) {
        send("pay", bundle);
    }

    /** 角色升级打点 */
    public void doTjUpgrade(Bundle bundle) {
        send("upgrade", bundle);
    }

    /** 创建角色打点 */
    public void doTjCreateRole(Bundle bundle) {
        send("create_role", bundle);
    }

    /** 按钮点击打点 */
    public void doTjClick(Bundle bundle) {
        send("click", bundle);
    }

    private void send(String event, Bundle bundle) {
        JSONObject fields = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // put rejects values such as NaN with JSONException; the catch wraps the whole
                // loop, so keys after a rejected one are skipped but the event is still sent.
                fields.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKKitStatisticSDK.getInstance().doEvent(event, fields);
    }
}
