/*
 * Adapts the Baidu game SDK to the SdkBase channel interface. init reads app settings from the
 * shared props, registers listeners for account switching and session expiry, and starts
 * BDGameSDK. After that, login, logout, payment and the exit view forward to BDGameSDK and report
 * back through loginDone, logoutDone, checkOrderDone and exitDone. Login state lives inside
 * BDGameSDK: the UIN, SESSION and LOGIN_STAT props are written on success and cleared by
 * resetCommonProp on failure or logout. setDebugMode must run before init and checkOrder, because
 * both read the flag it sets.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBaidu extends SdkBase {

    private static final String TAG = "UniSDK baidu";
    private static final String SDK_VERSION = "3.7.1";

    /**
     * Created in init and null before it, which is why the lifecycle methods check it; closing the
     * page calls continueDone.
     */
    private ActivityAdPage mActivityAdPage;// 暂停页
    private ActivityAnalytics mActivityAnalytics;
    /**
     * Set only by setDebugMode. It selects the DEBUG domain in init and enables the PAY_CB_URL
     * callback in checkOrder.
     */
    private boolean isDebugMode;
    private int appid;
    private String appkey;
    private int screen;
    /**
     * Set only by getAnnouncementInfo, and only when a context exists. When it is still false,
     * login shows a toast but goes on to log in anyway.
     */
    private boolean hasCallAnnouncement = false; // 是否调用过公告接口

    public SdkBaidu(Context ctx) {
        super(ctx);
    }

    /**
     * Sends its answer back asynchronously as JSON through extendFuncCall rather than returning
     * it, tagged with methodId so the caller can match the reply.
     */
    private void queryAuthenticateState() {
        UniSdkUtils.d(TAG, "queryAuthenticateState");
        BDGameSDK.queryLoginUserAuthenticateState(myCtx, new IResponse<Integer>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Integer extraData) {
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId", "queryAuthenticateState");
                    switch (resultCode) {
                        case 0:
                            json.put("code", 200);
                            // Only extraData values 0, 1 and 2 are copied. Any other value leaves
                            // the key out, so the caller sees code 200 with no extraData.
                            switch (extraData) {
                                case 0:
                                    json.put("extraData", 0);
                                    break;
                                case 1:
                                    json.put("extraData", 1);
                                    break;
                                case 2:
                                    json.put("extraData", 2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            // Any result code other than 0 is reported as -1, and extraData is
                            // dropped.
                            json.put("code", -1);
                            break;
                    }
                    extendFuncCall(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void checkOrder(final OrderInfo order) {
        // With no product name, pay is never called and the order goes back through checkOrderDone
        // with its status unchanged.
        if (TextUtils.isEmpty(order.getProductName())) {
            UniSdkUtils.e(TAG, "商品名为空");
            checkOrderDone(order);
        } else {
            // In release mode the callback URL is null, so PAY_CB_URL is used only while debug
            // mode is on.
            String callbackUrl = isDebugMode ? getPropStr("PAY_CB_URL") : null;
            UniSdkUtils.i(TAG, String.format("try checkOrder, orderid=%s, productName=%s, price=%d, ratio=%d",
                    order.getOrderId(), order.getProductName(), Math.round(order.getCount() * order.getProductCurrentPrice() * 100d), order.getProductExchangeRatio()));
            // The total is count × current price × 100 in cents, rounded to the nearest cent. For
            // example, 2 × 6.5 gives 1300.
            PayOrderInfo payOrderInfo = new PayOrderInfo();
            // 开发者订单号
            payOrderInfo.setCooperatorOrderSerial(order.getOrderId());
            // 商品名称
            payOrderInfo.setProductName(order.getProductName());
            // 订单总价，以分为单位 0.01RMB
            payOrderInfo.setTotalPriceCent(Math.round(order.getCount() * order.getProductCurrentPrice() * 100d));
            payOrderInfo.setRatio(order.getProductExchangeRatio());
            // The order id goes out twice, as the cooperator serial and as the extra info.
            payOrderInfo.setExtInfo(order.getOrderId());

            BDGameSDK.pay(payOrderInfo, callbackUrl, new IResponse<PayOrderInfo>() {
                @Override
                public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                    UniSdkUtils.i(TAG, "pay onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData=" + extraData);
                    // Result 0 sets status 2, while -31 (failed) and -30 (cancelled) both set
                    // status 3 with a reason. Any other code sets status 1 and gives no reason.
                    switch (resultCode) {
                        case 0: // 处理完成
                            order.setOrderStatus(2);
                            checkOrderDone(order);
                            break;
                        case -31: // 支付失败
                            order.setOrderStatus(3);
                            order.setOrderErrReason("订单支付失败");
                            checkOrderDone(order);
                            break;
                        case -30: // 支付取消
                            order.setOrderStatus(3);
                            order.setOrderErrReason("订单支付取消");
                            checkOrderDone(order);
                            break;
                        default:
                            order.setOrderStatus(1);
                            checkOrderDone(order);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void exit() {
        // 退出时把浮标关闭
        UniSdkUtils.i(TAG, "try exit");
        // Casting myCtx to Activity requires the context given to the constructor to be an
        // Activity, as in init, login, logout and the other calls here.
        BDGameSDK.closeFloatView((Activity) myCtx);
        resetCommonProp();
        super.exit();
    }

    @Override
    public void extendFunc(String jobj) {
        try {
            JSONObject obj = new JSONObject(jobj);
            // getString throws JSONException when methodId is absent, and that exception is caught
            // and logged below.
            String methodId = obj.getString("methodId");
            if (!TextUtils.isEmpty(methodId)) {
                // The match ignores case, so "QUERYAUTHENTICATESTATE" also works; any other method
                // id is ignored without a reply.
                if ("queryAuthenticateState".equalsIgnoreCase(methodId)) {
                    queryAuthenticateState();
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc json parse error");
            e.printStackTrace();
        }
    }

    @Override
    public void getAnnouncementInfo() {
        UniSdkUtils.d(TAG, "try getAnnouncementInfo");
        if (null == myCtx) {
            UniSdkUtils.d(TAG, "myCtx is null");
        } else {
            // The flag is set only after the SDK call, so a null context leaves login's toast
            // warning active.
            BDGameSDK.getAnnouncementInfo((Activity) myCtx);
            hasCallAnnouncement = true;
        }
    }

    @Override
    public int getAuthType() {
        // With no logged-in user the result is 0. When logged in, the BDPlatformType meta-data
        // maps 1 to 9 and 2 to 10; a missing key reads as 0 from getInt, which like any other
        // value gives 1.
        if (hasLogin()) {
            try {
                switch (myCtx.getPackageManager().getApplicationInfo(myCtx.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BDPlatformType")) {
                    case 1:
                        return 9;
                    case 2:
                        return 10;
                    default:
                        return 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Reached only when the package lookup fails, and it falls back to the same 1 as an
            // unknown platform type.
            return 1;
        }
        return 0;
    }

    @Override
    public String getChannel() {
        return "baidu";
    }

    @Override
    public String getLoginSession() {
        // Callers that are not logged in get the fixed string "not_login" instead of a token.
        return hasLogin() ? BDGameSDK.getLoginAccessToken() : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? BDGameSDK.getLoginUid() : "";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getUniSDKVersion() {
        // Reports the same version string as getSDKVersion.
        return SDK_VERSION;
    }

    @Override
    public boolean hasLogin() {
        return BDGameSDK.isLogined();
    }

    @Override
    public void init(final OnFinishInitListener initListener) {
        UniSdkUtils.i(TAG, "try init, debug_mode:" + isDebugMode);
        // These feature flags are set before BDGameSDK.init, so they are in place even if
        // initialisation later fails.
        setPropInt("FEATURE_NEED_UNITED_LOGIN", 1);

        setPropInt("FEATURE_HAS_ANNOUNCEMENT", 1);

        setPropInt("FEATURE_HAS_LOGOUT", 1);
        setPropInt("FEATURE_EXIT_VIEW", 1);

        String appId = getPropStr("DK_APPID");
        String appKey = getPropStr("DK_APP_KEY");
        // Compatibility mode needs both DK_APPID and DK_APP_KEY; if either one is empty, the setup
        // is skipped with only a warning.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            UniSdkUtils.i(TAG, "兼容多酷SDK");
            BDGameSDK.oldDKSdkSetting(appId, appKey);
        } else {
            UniSdkUtils.w(TAG, "DK_APPID或DK_APP_KEY为空，不能兼容多酷SDK");
        }

        // APPID defaults to 0 and SCR_ORIENTATION to 1. Only the value 2 selects landscape, so 1
        // or any other value gives portrait.
        appid = getPropInt("APPID", 0);
        appkey = getPropStr("APP_KEY");
        screen = getPropInt("SCR_ORIENTATION", 1);

        BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
        bdGameSDKSetting.setAppID(appid);
        bdGameSDKSetting.setAppKey(appkey);
        if (isDebugMode) {
            bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG); // 测试环境
        } else {
            bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        }
        if(screen == 2) {
            bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        } else {
            bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }

        mActivityAdPage = new ActivityAdPage((Activity) myCtx, new ActivityAdPage.Listener() {
            // 暂停页退出接口回调
            public void onClose() {
                UniSdkUtils.i(TAG, "ActivityAdPage onClose");
                continueDone();
            }
        });
        mActivityAnalytics = new ActivityAnalytics((Activity) myCtx);

        // 设置账号切换监听器
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                UniSdkUtils.i(TAG, "SuspendWindowChangeAccountListener onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData=" + extraData);
                // This mapping differs from login's: here -21 gives loginDone(10) and every other
                // failure gives 1, while login gives 1 for -20 and 10 for everything else.
                switch (resultCode) {
                    case 0:
                        // 请开发者在这里重新登录游戏游戏角色
                        setPropStr("UIN", getLoginUid());
                        setPropStr("SESSION", getLoginSession());
                        setPropInt("LOGIN_STAT", 1);
                        loginDone(0);
                        break;
                    case -21:
                        resetCommonProp();
                        loginDone(10);
                        break;
                    default:
                        resetCommonProp();
                        loginDone(1);
                        break;
                }
            }

        });

        // 设置session过期监听器
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                UniSdkUtils.i(TAG, "SessionInvalidListener onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData=" + extraData);
                // Only result 0 acts. It clears the login props and reports loginDone(12), and
                // other codes are only logged.
                switch (resultCode) {
                    case 0: // 当前session失效，开发者需要重新登录
                        UniSdkUtils.w(TAG, "会话失效，请重新登录");
                        resetCommonProp();
                        loginDone(12);
                        break;
                    default:
                        break;
                }
            }
        });

        BDGameSDK.init((Activity) myCtx, bdGameSDKSetting, new IResponse<Void>() {
            // SDK初始化回调。
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                UniSdkUtils.i(TAG, "init onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData=" + extraData);
                // Init success is reported as 0 and any other result as 1.
                switch (resultCode) {
                    case 0:
                        initListener.finishInit(0);
                        break;
                    default:
                        initListener.finishInit(1);
                        break;
                }
            }
        });
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "try login, current thread:" + Thread.currentThread().getId());
        if (!hasCallAnnouncement) {
            Toast.makeText(myCtx, "请在登录之前调用公告接口ntGetAnnouncementInfo", Toast.LENGTH_LONG).show();
        }

        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                UniSdkUtils.i(TAG, "login onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData=" + extraData);
                switch (resultCode) {
                    case 0: // 登录成功
                        // FLOATBTN_CLOSED defaults to -1, so the float view is shown unless the
                        // prop is explicitly 1.
                        if (getPropInt("FLOATBTN_CLOSED", -1) != 1) {
                            BDGameSDK.showFloatView((Activity) myCtx);
                        }

                        setPropStr("UIN", getLoginUid());
                        setPropStr("SESSION", getLoginSession());
                        setPropInt("LOGIN_STAT", 1);
                        // Rechecks the SDK's login state instead of assuming success. For example,
                        // if isLogined is already false, BAIDU_CODE is 0 even though loginDone(0)
                        // follows.
                        setPropInt("BAIDU_CODE", hasLogin() ? 1 : 0); // 登陆状态，1成功 0失败
                        loginDone(0);
                        break;
                    // -20 is reported as 1, and every other failure code as 10.
                    case -20:
                        resetCommonProp();
                        loginDone(1);
                        break;
                    default:
                        resetCommonProp();
                        loginDone(10);
                        break;
                }
            }
        });
    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "try logout");
        BDGameSDK.logout();
        BDGameSDK.closeFloatView((Activity) myCtx);
        resetCommonProp();
        // Reports success at once, without waiting on any result from BDGameSDK.logout.
        logoutDone(0);
    }

    @Override
    public boolean openExitView() {
        // Returns true even when myCtx is null and no exit view is shown, so exitDone will then
        // never be called.
        if (null == myCtx) {
            UniSdkUtils.w(TAG, "myCtx is null");
        } else {
            BDGameSDK.gameExit(myCtx, new OnGameExitListener() {
                @Override
                public void onGameExit() {
                    exitDone();
                }
            });
        }
        return true;
    }

    @Override
    public void openManager() {
    }

    @Override
    public void sdkOnPause() {
        // Pause forwards only to analytics and BDGameSDK; the pause page receives onResume and
        // onStop alone.
        if (null != mActivityAnalytics) {
            mActivityAnalytics.onPause();
        }

        if (null != myCtx) {
            BDGameSDK.onPause((Activity) myCtx);
        }
    }

    @Override
    public void sdkOnResume() {
        // These objects are null until init has run, so lifecycle calls made earlier skip them.
        if (null != mActivityAdPage) {
            UniSdkUtils.i(TAG, "暂停页onResume");
            mActivityAdPage.onResume();
        }

        if (null != mActivityAnalytics) {
            mActivityAnalytics.onResume();
        }

        if (null != myCtx) {
            BDGameSDK.onResume((Activity) myCtx);
        }
    }

    @Override
    public void sdkOnStop() {
        if (null != mActivityAdPage) {
            UniSdkUtils.i(TAG, "暂停页onStop");
            mActivityAdPage.onStop();
        }
    }

    @Override
    public void setDebugMode(boolean on) {
        // Must be called before init, because init fixes the SDK domain from this flag and does
        // not read it again.
        this.isDebugMode = on;
    }

    @Override
    public void setFloatBtnVisible(boolean visible) {
        // Only logs a warning for a user who is not logged in. The float view itself is shown
        // after login and closed on logout and exit.
        if (!hasLogin()) {
            UniSdkUtils.w(TAG, "user unlogin");
        }
    }

    @Override
    public void upLoadUserInfo() {
    }
}
