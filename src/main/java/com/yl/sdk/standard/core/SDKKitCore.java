/*
 * A single shared core maps the SDKKit standard interface onto the FYGameSDK and the statistics
 * SDK, and reports every result to the ISDKKitCallBack saved by init. Each operation has its own
 * code: 0 init, 1 login, 3 logout, 6 pay, 16 order query. init must run first, because it stores
 * the activity and callback that all later calls use. Statistics requests post their replies to
 * sHandler, whose branches continue each flow and fill the shared head, body and response. Each
 * operation first resets those objects through newResponseInstance, so a reply fills whatever the
 * latest call created.
 */
package com.yl.sdk.standard.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.game.sdk.FYGameSDK;
import com.game.sdk.OnSDKInitListener;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.sdkkit.gameplatform.statistic.SDKKitStatisticSDK;
import com.sdkkit.gameplatform.statistic.util.C;
import com.sdkkit.gameplatform.statistic.util.InitListener;
import com.yl.sdk.standard.ISDKKitCallBack;
import com.yl.sdk.standard.ISDKKitCore;
import com.yl.sdk.standard.beans.ResponseBody;
import com.yl.sdk.standard.beans.ResponseHead;
import com.yl.sdk.standard.beans.SDKKitResponse;
import com.yl.sdk.standard.utils.DialogUtil;
import com.yl.sdkkit.framework.channel.plugins.ChannelPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 核心SDK
 */
public class SDKKitCore implements ISDKKitCore {
    /**
     * Created lazily by getInstance; the private constructor makes every caller share this one
     * core.
     */
    private static SDKKitCore sdkInstance = null;
    /**
     * Set only by init, and used for every FYGameSDK call and for the exit dialog.
     */
    private Activity mActivity;
    private Bundle initBundle;
    /**
     * Set only by init. Every result goes here, and the callBack parameters of the other methods
     * are not read.
     */
    private ISDKKitCallBack mCallBack;
    /**
     * head, body and response are replaced together by newResponseInstance and shared by all
     * sHandler branches and SDK listeners.
     */
    private SDKKitResponse response;
    private ResponseHead head;
    private FYGameSDK fyGameSDK;
    private ResponseBody body;
    /**
     * pay saves amount and the order fields below because sHandler branch 1 needs amount,
     * serverId, roleId and productname when it opens the payment.
     */
    private int amount;
    private String extInfo;
    private String serverId;
    private String serverName;
    private String productId;
    private String productNum;
    private String orderId;
    private String userId;
    private String productname;
    /**
     * Order number from the order reply; both branch 1 and setNewOrderId write it.
     */
    private String newOrderId;
    private String roleId;
    /**
     * Kept from loginSuccess so that branch 4 can send the same JSON again to doOAuthToken.
     */
    private JSONObject userJson;
    /** Used only by the older callbacks (LoginCallback, PayOrderCallback), which nothing creates. */
    private ChannelPlugin channelPlugin;
    private boolean isLogin;

    private SDKKitCore() {
    }

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * still make only one instance.
     */
    public static SDKKitCore getInstance() {
        synchronized (SDKKitCore.class) {
            if (sdkInstance == null) {
                sdkInstance = new SDKKitCore();
            }
        }
        return sdkInstance;
    }

    /**
     * 获取新对象
     */
    private void newResponseInstance() {
        // New objects for each operation keep one operation's message or body fields out of the
        // next report.
        response = new SDKKitResponse();
        head = new ResponseHead();
        body = new ResponseBody();
    }

    private void initStatisticSdk() {
        // gameType comes from the init bundle, so initBundle must already be stored when this
        // runs.
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("gameType", initBundle.getString("gameType"));
        options.put("cp", "lefeiyou");
        options.put("sdk_version", "1.0.3");
        SDKKitStatisticSDK.getInstance().init(mActivity, options, new InitListener() {
            @Override
            public void onSuccess() {
                // Only statistics init success gives the init callback status 1, and
                // doTmpUserSession runs before that report.
                SDKKitStatisticSDK.getInstance().doTmpUserSession();
                head.setStatus(1);
                head.setErrorMsg("初始化成功");
                response.setHead(head);
                mCallBack.onResponse(response, 0);
            }

            @Override
            public void onFailed() {
                head.setStatus(-1);
                head.setErrorMsg("统计SDK 初始化失败");
                response.setHead(head);
                mCallBack.onResponse(response, 0);
            }
        });
    }

    /**
     * 初始化接口
     */
    @Override
    public void init(Activity mContext, Bundle bundle, ISDKKitCallBack callBack) {
        this.mActivity = mContext;
        this.initBundle = bundle;
        this.mCallBack = callBack;
        newResponseInstance();

        // Init runs in two stages. The FYGameSDK init comes first, and on its success the
        // statistics init runs; that stage alone sends the success report on code 0. An FYGameSDK
        // failure reports -1 at once and skips the second stage.
        fyGameSDK = FYGameSDK.defaultSDK();
        OnSDKInitListener initListener = new OnSDKInitListener() {
            @Override
            public void initSuccess() {
                fyGameSDK.openLogout();
                initStatisticSdk();
            }

            @Override
            public void initFailure() {
                head.setStatus(-1);
                head.setErrorMsg("初始化失败");
                response.setHead(head);
                mCallBack.onResponse(response, 0);
            }
        };

        // Passed to initSDK as its third argument. Each run reports status 1 on code 3 with new
        // objects, the same report that logout sends.
        final Runnable loginLogoutListener = new Runnable() {
            @Override
            public void run() {
                newResponseInstance();
                head.setStatus(1);
                head.setErrorMsg("注销成功");
                response.setHead(head);
                mCallBack.onResponse(response, 3);
            }
        };
        fyGameSDK.initSDK(mActivity, initListener, loginLogoutListener);
    }


    /**
     * 登录接口
     */
    @Override
    public void login(Bundle bundle, ISDKKitCallBack callBack) {
        // Login is a chain: FYGameSDK login, then doVerifyUserInfo, then sHandler branch 4, which
        // calls doOAuthToken, and branch 3, which stores token and openid and reports on code 1.
        newResponseInstance();
        OnLoginListener loginListener = new OnLoginListener() {
            public void loginSuccess(LogincallBack logincallBack) {
                String userId = logincallBack.userId;
                String userName = logincallBack.username;
                String sign = logincallBack.sign;
                long logintime = logincallBack.logintime;
                // userId and userName go into the body now; branch 3 adds the token and openid
                // later.
                body.setLoginUserId(userId);
                body.setLoginUserName(userName);
                userJson = new JSONObject();
                try {
                    userJson.put("user_id", userId);
                    userJson.put("sign", sign);
                    userJson.put("logintime", logintime);
                    SDKKitStatisticSDK.getInstance().doVerifyUserInfo(userJson.toString(), new EventHandlerCallBack(sHandler));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                // An FYGameSDK login error reports through onError on code 1 with the SDK's own
                // message.
                head.setStatus(-1);
                head.setErrorMsg(errorMsg.msg);
                response.setHead(head);
                mCallBack.onError(response, 1);
            }
        };
        fyGameSDK.login(mActivity, false, loginListener);
    }

    /**
     * Built with the no-argument Handler constructor while the singleton is being created, so
     * messages run on the Looper of the thread that first called getInstance. msg.what selects the
     * step, an arg1 of 0 marks success, and obj holds the reply JSON as text.
     */
    private Handler sHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    JSONObject sJson;
                    try {
                        sJson = new JSONObject(msg.obj.toString());
                        // A nonzero arg1 reports the server's info.errorinfo on code 1. A zero
                        // arg1 sends the saved userJson and the body's user id to doOAuthToken,
                        // and nothing is reported yet.
                        if (msg.arg1 != 0) {
                            String error = sJson.getJSONObject("info").getString("errorinfo");
                            head.setStatus(-1);
                            head.setErrorMsg(error);
                            response.setHead(head);
                            mCallBack.onError(response, 1);
                        } else if (msg.arg1 == 0) {
                            SDKKitStatisticSDK.getInstance().doOAuthToken(body.getLoginUserId(), userJson.toString(), new EventHandlerCallBack(sHandler));
                        } else {
                            String message = sJson.getJSONObject("data").getJSONObject("message").toString();
                            head.setStatus(-1);
                            head.setErrorMsg(message);
                            response.setHead(head);
                            mCallBack.onError(response, 1);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing field here also ends the login, through
                        // onError on code 1.
                        head.setErrorMsg(e.getMessage());
                        head.setStatus(-1);
                        response.setHead(head);
                        mCallBack.onError(response, 1);
                    }
                    break;
                case 3:
                    // On success the body, which already holds user id and name, gains token and
                    // openid and is attached to the response. A missing token or openid reports
                    // the parser's message through onError instead.
                    if (msg.arg1 == 0) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            body.setLoginAuthToken(json.getJSONObject("data").getString("token"));
                            body.setOpenId(json.getJSONObject("data").getString("openid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            head.setErrorMsg(e.getMessage());
                            head.setStatus(-1);
                            response.setHead(head);
                            mCallBack.onError(response, 1);
                            break;
                        }
                        head.setStatus(1);
                        head.setErrorMsg("登录成功");
                        response.setHead(head);
                        response.setBody(body);
                        mCallBack.onResponse(response, 1);
                    } else {
                        head.setErrorMsg("未获取到用户授权Token");
                        head.setStatus(-1);
                        response.setHead(head);
                        mCallBack.onResponse(response, 1);
                    }
                    break;
                case 1:
                    JSONObject payJson;
                    try {
                        payJson = new JSONObject(msg.obj.toString());
                        // Branch 1 continues pay: a nonzero arg1 reports info.errorinfo through
                        // onError on code 6.
                        if (msg.arg1 != 0) {
                            String error = payJson.getJSONObject("info").getString("errorinfo");
                            head.setStatus(-1);
                            head.setErrorMsg(error);
                            response.setHead(head);
                            mCallBack.onError(response, 6);
                        } else {
                            // The server's order number is stored, set in the body as the pay-kit
                            // order id, and passed to the FYGameSDK payment along with the
                            // statistics SDK's notify URL. amount is sent as text, so 600 becomes
                            // "600".
                            newOrderId = payJson.getJSONObject("data").getString("order_number");
                            body.setPayKitOrderId(newOrderId);
                            fyGameSDK.pay(mActivity, roleId, String.valueOf(amount), serverId, productname, "商品", SDKKitStatisticSDK.getInstance().sGenNotifyUrl(), newOrderId, new OnPaymentListener() {
                                @Override
                                public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                                    head.setErrorMsg("支付成功");
                                    head.setStatus(1);
                                    response.setBody(body);
                                    response.setHead(head);
                                    mCallBack.onResponse(response, 6);
                                }

                                @Override
                                public void paymentError(PaymentErrorMsg paymentErrorMsg) {
                                    head.setErrorMsg("支付失败:" + paymentErrorMsg.msg);
                                    head.setStatus(-1);
                                    response.setBody(body);
                                    response.setHead(head);
                                    mCallBack.onResponse(response, 6);
                                }
                            });

                        }
                    } catch (Exception e) {
                        head.setStatus(-1);
                        head.setErrorMsg(e.getMessage());
                        response.setHead(head);
                        mCallBack.onError(response, 6);
                    }
                    break;
                case 2:
                    JSONObject json;
                    try {
                        json = new JSONObject(msg.obj.toString());
                        if (msg.arg1 != 0) {
                            String error = json.getJSONObject("info").getString("errorinfo");
                            head.setStatus(-1);
                            head.setErrorMsg(error);
                            response.setHead(head);
                            mCallBack.onError(response, 16);
                        } else {
                            // Branch 2: a data.status of "0" gives status 1, any other value gives
                            // -1, and code always holds the raw value. For example, status "3"
                            // gives status -1 and code "3".
                            String status = json.getJSONObject("data").getString("status");
                            String desc = json.getJSONObject("data").getString("desc");
                            if (status.equals("0")) {
                                head.setStatus(1);
                                head.setErrorMsg(desc);
                                head.setCode(status);
                                response.setHead(head);
                                mCallBack.onResponse(response, 16);
                            } else {
                                head.setStatus(-1);
                                head.setErrorMsg(desc);
                                head.setCode(status);
                                response.setHead(head);
                                mCallBack.onResponse(response, 16);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a missing info or data field, reports
                        // through onError on code 16.
                        head.setErrorMsg(e.getMessage());
                        head.setStatus(-1);
                        response.setHead(head);
                        mCallBack.onError(response, 16);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付接口
     */
    @Override
    public void pay(Bundle bundle, ISDKKitCallBack callBack) {
        // pay only posts the order to the statistics SDK. The FYGameSDK payment opens later in
        // sHandler branch 1, using the fields saved here. Bundle.getInt returns 0 when amount is
        // missing.
        newResponseInstance();
        amount = bundle.getInt("amount");
        extInfo = bundle.getString("extInfo");
        serverId = bundle.getString("serviceid");
        serverName = bundle.getString("servicename");
        productId = bundle.getString("productid");
        productNum = bundle.getString("product_num");
        orderId = bundle.getString("appOrderId");
        userId = bundle.getString("appUserId");
        productname = bundle.getString("productName");
        roleId = bundle.getString("roleId");
        String notifyUri = bundle.getString("notifyUri");
        SDKKitStatisticSDK.getInstance().doPostRechargeOrder(orderId, amount, serverId, productId, productNum, extInfo, notifyUri, new EventHandlerCallBack(sHandler));
    }

    /**
     * 用户中心接口
     */
    @Override
    public void userCenter(Bundle bundle, ISDKKitCallBack callBack) {
    }

    /**
     * 注销接口
     */
    @Override
    public void logout(Bundle bundle, ISDKKitCallBack callBack) {
        // The logout report is sent at once on code 3. The floating button is removed only if init
        // has already created the FYGameSDK.
        newResponseInstance();
        head.setErrorMsg("注销成功");
        head.setStatus(1);
        response.setHead(head);
        if (fyGameSDK != null) {
            fyGameSDK.removeFloatButton();
        }
        mCallBack.onResponse(response, 3);
    }

    /**
     * 退出接口
     */
    @Override
    public void exitGame(Activity activity, ISDKKitCallBack callBack) {
        // The dialog gets the activity and callback stored by init, not the arguments passed in.
        DialogUtil.showExitDialog(mActivity, mCallBack);
    }

    @Override
    public void getOrderInfo(Bundle bundle, ISDKKitCallBack callBack) {
        newResponseInstance();
        // The app order id is the only input. The answer arrives in sHandler and is reported on
        // code 16.
        final String orderId = bundle.getString("appOrderId");
        SDKKitStatisticSDK.getInstance().doRechargeOrderStatus(orderId, new EventHandlerCallBack(sHandler));
    }

    @Override
    public void appOnCreate(Context ctx, Bundle bundle) {

    }

    @Override
    public void appAttachBaseContext(Context ctx, Bundle bundle) {

    }

    @Override
    public void appOnTerminate(Context ctx, Bundle bundle) {

    }

    @Override
    public void onPause() {
        // This null check, like those in onResume and onDestroy, lets the lifecycle methods run
        // before init without touching the FYGameSDK.
        if (fyGameSDK != null) {
            fyGameSDK.removeFloatButton();
        }
    }

    @Override
    public void onResume() {
        // C.isActive marks the app as being in front. saveFrontTime runs only on the switch from
        // inactive, so repeated resumes record one front time.
        if (C.isActive == false)
        {
            SDKKitStatisticSDK.getInstance().saveFrontTime();
            C.isActive = true;
        }
        if (fyGameSDK != null) {
            fyGameSDK.createFloatButton();
        }
    }

    @Override
    public void onStop() {
        // The back time is saved and the flag cleared only when the statistics SDK reports the app
        // is no longer in front, so a stop while still in front records nothing.
        if(SDKKitStatisticSDK.getInstance().isAppOnForeground()==false){
            SDKKitStatisticSDK.getInstance().saveBackTime();
            C.isActive = false;
        }
    }

    @Override
    public void onDestroy() {
        // exitSDK runs only if init has created the FYGameSDK.
        if (fyGameSDK != null) {
            fyGameSDK.exitSDK();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle, ISDKKitCallBack callBack) {

    }

    @Override
    @Deprecated
    public void setContext(Context mContext) {

    }

    @Override
    @Deprecated
    public void switchAccount(Bundle bundle, ISDKKitCallBack callBack) {

    }

    // Accessors of the older callbacks (InitCallback, LoginCallback, OrderInfoCallback,
    // PayOrderCallback, UpdateCheckCallback).
    static ISDKKitCallBack getCallBack(SDKKitCore core) {
        return core.mCallBack;
    }

    static void startStatisticSdk(SDKKitCore core) {
        core.initStatisticSdk();
    }

    /** True when latestVersion is the version this SDK reports to the statistics SDK. */
    static boolean isCurrentVersion(SDKKitCore core, String latestVersion) {
        // The core argument is not read. The result depends only on latestVersion, and a null
        // latestVersion gives false.
        return "1.0.3".equals(latestVersion);
    }

    static Activity getActivity(SDKKitCore core) {
        return core.mActivity;
    }

    static void setNewOrderId(SDKKitCore core, String newOrderId) {
        // Writes the same field that sHandler branch 1 sets after a successful order reply.
        core.newOrderId = newOrderId;
    }

    static ChannelPlugin getChannelPlugin(SDKKitCore core) {
        return core.channelPlugin;
    }

    static void setLogin(SDKKitCore core, boolean isLogin) {
        core.isLogin = isLogin;
    }
}
