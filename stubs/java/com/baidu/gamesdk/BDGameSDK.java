// Stand-in for the Baidu game SDK (com.baidu.gamesdk.BDGameSDK): sign-in and billing are not rebuilt.
// It answers from what it is handed: init needs a positive app id and a key (0, else -10), login
// needs a finished init (0 with an id and token made from the app id and the login count, else
// -21), pay always answers unpaid (-31). The float view is a small button on the activity; its click
// switches the account and tells the account-switch listener.
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.platformsdk.PayOrderInfo;

import java.security.MessageDigest;

public class BDGameSDK {
    private static final String TAG = "BDGameSDK";

    private static BDGameSDKSetting setting;
    private static int loginCount;
    private static String loginUid;
    private static String accessToken;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;
    private static Button floatView;

    public static void init(Activity activity, BDGameSDKSetting bdSetting, IResponse<Void> response) {
        logout();
        if (bdSetting != null && bdSetting.getAppID() > 0 && !TextUtils.isEmpty(bdSetting.getAppKey())) {
            setting = bdSetting;
            Log.d(TAG, "init appid=" + bdSetting.getAppID() + " domain=" + bdSetting.getDomain()
                    + " orientation=" + bdSetting.getOrientation());
            response.onResponse(0, "init success", null);
        } else {
            setting = null;
            response.onResponse(-10, "init fail: app id or key missing", null);
        }
    }

    /**
     * Both arguments are only logged and nothing is set, so the appKey has no effect here.
     */
    public static void oldDKSdkSetting(String appId, String appKey) {
        Log.d(TAG, "duoku compatible appid=" + appId);
    }

    public static void login(IResponse<Void> response) {
        if (setting == null) {
            response.onResponse(-21, "login fail: sdk not initialized", null);
            return;
        }
        signIn();
        response.onResponse(0, "login success", null);
    }

    private static void signIn() {
        loginCount++;
        loginUid = setting.getAppID() + "" + loginCount;
        accessToken = md5(loginUid + ":" + setting.getAppKey() + ":" + System.nanoTime());
    }

    public static boolean isLogined() {
        return loginUid != null;
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return accessToken;
    }

    public static void logout() {
        loginUid = null;
        accessToken = null;
    }

    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        Log.d(TAG, "pay " + order + " notify=" + notifyUrl);
        response.onResponse(-31, "pay fail: not paid", order);
    }

    public static void showFloatView(final Activity activity) {
        if (floatView != null && floatView.getContext() == activity) {
            floatView.setVisibility(View.VISIBLE);
            return;
        }
        floatView = new Button(activity);
        floatView.setText("BD");
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting == null) {
                    return;
                }
                logout();
                signIn();
                if (changeAccountListener != null) {
                    changeAccountListener.onResponse(0, "account changed", null);
                }
            }
        });
        activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public static void closeFloatView(Activity activity) {
        if (floatView != null) {
            ViewGroup parent = (ViewGroup) floatView.getParent();
            if (parent != null) {
                parent.removeView(floatView);
            }
            floatView = null;
        }
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.d(TAG, "announcement asked by " + activity.getClass().getSimpleName() + ": none");
    }

    public static void gameExit(Context context, OnGameExitListener listener) {
        // the player confirms at once
        listener.onGameExit();
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        // This stub stores the listener but never calls it, so the game never hears that a session
        // has expired; the real SDK calls it when the login session becomes invalid.
        sessionInvalidListener = listener;
    }

    public static void queryLoginUserAuthenticateState(Context context, IResponse<Integer> response) {
        if (!isLogined()) {
            response.onResponse(-21, "not logged in", null);
        } else {
            // no real-name registration is made here: 0, not authenticated
            response.onResponse(0, "ok", 0);
        }
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return s;
        }
    }
}
