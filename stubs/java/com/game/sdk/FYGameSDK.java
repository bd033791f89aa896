// Stand-in for the FY channel SDK (com.game.sdk.FYGameSDK): sign-in and billing are not rebuilt.
// init answers from the activity it is handed, login makes a user from the app after init, pay
// always answers unpaid; the float button is a plain button on the activity whose click is the
// SDK-side logout once openLogout has enabled it.
package com.game.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;

import java.math.BigInteger;
import java.security.MessageDigest;

public class FYGameSDK {
    private static FYGameSDK sdk;
    private Activity activity;
    private Runnable logoutListener;
    private boolean logoutOpen;
    private LogincallBack user;
    private Button floatButton;

    public static synchronized FYGameSDK defaultSDK() {
        if (sdk == null) {
            sdk = new FYGameSDK();
        }
        return sdk;
    }

    public void initSDK(Activity activity, OnSDKInitListener listener, Runnable logoutListener) {
        removeFloatButton();
        this.activity = activity;
        this.logoutListener = logoutListener;
        user = null;
        if (activity != null) {
            listener.initSuccess();
        } else {
            listener.initFailure();
        }
    }

    public void openLogout() {
        logoutOpen = true;
    }

    public void login(Activity activity, boolean autoLogin, OnLoginListener listener) {
        if (this.activity == null) {
            listener.loginError(new LoginErrorMsg("SDK未初始化"));
            return;
        }
        LogincallBack user = new LogincallBack();
        user.username = "fy_" + activity.getPackageName();
        user.userId = String.valueOf(user.username.hashCode() & Integer.MAX_VALUE);
        user.logintime = System.currentTimeMillis() / 1000;
        user.sign = md5(user.userId + user.logintime);
        this.user = user;
        listener.loginSuccess(user);
    }

    /**
     * Only the listener and whether a user is signed in are used; the amount, order and notify URL
     * are ignored and no payment page opens, where the channel's real pay starts a payment for
     * them.
     */
    public void pay(Activity activity, String roleId, String money, String serverId, String productName,
                    String productDesc, String notifyUrl, String orderId, OnPaymentListener listener) {
        listener.paymentError(new PaymentErrorMsg(user == null ? "未登录" : "未支付"));
    }

    public void createFloatButton() {
        if (floatButton != null || activity == null) {
            return;
        }
        floatButton = new Button(activity);
        floatButton.setText("FY");
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutOpen && user != null) {
                    user = null;
                    logoutListener.run();
                }
            }
        });
        activity.addContentView(floatButton, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void removeFloatButton() {
        if (floatButton != null && floatButton.getParent() != null) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
        floatButton = null;
    }

    public void exitSDK() {
        removeFloatButton();
        user = null;
        activity = null;
        logoutOpen = false;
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
