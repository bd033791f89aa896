// Stand-in for the platform's statistics and order server client
// (com.sdkkit.gameplatform.statistic.SDKKitStatisticSDK): no server is reached. Answers are made
// from the request: verification checks the user JSON, tokens and order numbers are derived from
// what is sent, orders are kept in memory and stay unpaid, front/back times go to the app's
// preferences and events to the log (tag SDKKitStatisticSDK).
package com.sdkkit.gameplatform.statistic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sdkkit.gameplatform.statistic.util.EventCallBack;
import com.sdkkit.gameplatform.statistic.util.InitListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKKitStatisticSDK {
    private static final String TAG = "SDKKitStatisticSDK";
    private static SDKKitStatisticSDK instance;
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private Context context;
    private String cp;
    private int orderSeq;

    public static synchronized SDKKitStatisticSDK getInstance() {
        if (instance == null) {
            instance = new SDKKitStatisticSDK();
        }
        return instance;
    }

    public void init(Context context, Map<String, Object> options, InitListener listener) {
        Object cp = options.get("cp");
        if (context == null || cp == null || cp.toString().isEmpty()) {
            listener.onFailed();
            return;
        }
        this.context = context.getApplicationContext();
        this.cp = cp.toString();
        listener.onSuccess();
    }

    public String getCurrentCP() {
        return cp;
    }

    public void doTmpUserSession() {
        doEvent("tmp_user_session", json("cp", cp, "session", md5(cp + System.nanoTime())));
    }

    public void doVerifyUserInfo(String userJson, EventCallBack callBack) {
        JSONObject user = parse(userJson);
        if (user == null || user.optString("user_id").isEmpty() || user.optString("sign").isEmpty()) {
            answer(callBack, 4, "用户信息校验失败", null);
        } else {
            answer(callBack, 4, null, json("user_id", user.optString("user_id")));
        }
    }

    public void doOAuthToken(String userId, String userJson, EventCallBack callBack) {
        JSONObject user = parse(userJson);
        if (userId == null || userId.isEmpty() || user == null || !userId.equals(user.optString("user_id"))) {
            answer(callBack, 3, "用户授权失败", null);
            return;
        }
        answer(callBack, 3, null, json("token", md5(userId + user.optString("sign") + user.optLong("logintime")),
                "openid", md5(cp + userId)));
    }

    public void doPostRechargeOrder(String orderId, int amount, String serverId, String productId, String productNum,
                                    String extInfo, String notifyUri, EventCallBack callBack) {
        if (amount <= 0) {
            answer(callBack, 1, "订单金额错误", null);
            return;
        }
        String orderNumber = cp + serverId + productId + System.currentTimeMillis() + (++orderSeq);
        orders.put(orderNumber, json("status", "1", "desc", "未支付"));
        answer(callBack, 1, null, json("order_number", orderNumber, "amount", String.valueOf(amount)));
    }

    public void doRechargeOrderStatus(String orderId, EventCallBack callBack) {
        if (orderId == null || orderId.isEmpty()) {
            answer(callBack, 2, "订单号为空", null);
        } else if (!orders.containsKey(orderId)) {
            answer(callBack, 2, "订单不存在", null);
        } else {
            answer(callBack, 2, null, orders.get(orderId));
        }
    }

    public String sGenNotifyUrl() {
        return "http://127.0.0.1/sdkkit/notify/" + cp;
    }

    public void saveFrontTime() {
        saveTime("front_time");
    }

    public void saveBackTime() {
        saveTime("back_time");
    }

    public boolean isAppOnForeground() {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends one tracking event with its fields. */
    public void doEvent(String event, JSONObject fields) {
        Log.i(TAG, event + " " + fields);
    }

    private void saveTime(String key) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            preferences.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    private static void answer(EventCallBack callBack, int what, String error, JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("info", new JSONObject().put("result", error == null ? 0 : 1)
                    .put("errorinfo", error == null ? "" : error));
            answer.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callBack.onResult(what, error == null ? 0 : 1, answer.toString());
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
