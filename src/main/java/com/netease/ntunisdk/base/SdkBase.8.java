package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * Base for each channel SDK adapter. Listener setters pass the listener to every child in
 * sdkInstMap and loginSdkInstMap, then keep their own copy. The chosen caller thread is stored as
 * a string property in propDict, and the dispatch methods read it back from there.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    protected Context myCtx = null;
    private OnLoginDoneListener loginListener = null;
    private OnOrderCheckListener orderListener = null;
    private OnLogoutDoneListener logoutListener = null;
    private OnLeaveSdkListener leaveListener = null;
    private OnContinueListener continueListener = null;
    private OnReceiveMsgListener receiveMsgListener = null;
    private OnExitListener exitViewListener = null;
    private QueryFriendListener friendListener = null;
    private QueryRankListener rankListener = null;
    private OnQuestListener questListener = null;
    private OnShareListener shareListener = null;
    private OnPushListener pushListener = null;
    private OnQuerySkuDetailsListener querySkuDetailsListener = null;
    private OnControllerListener controllerListener = null;
    private OnConnectListener connectListener = null;
    private OnCodeScannerListener codeScannerListener = null;
    private OnExtendFuncListener extendFuncListener = null;

    protected long uiThreadId = 0;
    private GLSurfaceView glView = null;

    private RetrieveUser retrieveUser;

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

    private Map<String, String> jfSauthMap = new HashMap<String, String>();

    private Hashtable<String, String> propDict = new Hashtable<String, String>();

    /**
     * The log is dropped, with only an error log, when gameid is missing or empty, url is empty or
     * JF_LOG_KEY is empty. In those cases nothing is queued.
     */
    public void saveLogToJF(Map<String, Object> params, String url) {
        UniSdkUtils.i("UniSDK Base", "saveLogToJF, params=" + params);

        if (!params.containsKey("gameid")) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }

        String gameid = (String) params.get("gameid");
        if (TextUtils.isEmpty(gameid)) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e("UniSDK Base", "no JF_OPEN_LOG_URL or JF_PAY_LOG_URL");
            return;
        }

        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(key)) {
            UniSdkUtils.e("UniSDK Base", "no JF_LOG_KEY");
            return;
        }

        String strJson = StrUtil.mapToJson(params).toString();
        UniSdkUtils.d("UniSDK Base", "saveLogToJF, strJson=" + strJson);
        String data;
        try {
            // The AES key is the Base64 text of the UTF-8 bytes of JF_LOG_KEY, not the raw key.
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, and this
            // applies to both the key string and the data field.
            String strKey = Base64.encodeToString(key.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] dataAfterEncrypting = Crypto.aesEncrypt(strJson.getBytes("UTF-8"), strKey);
            data = Base64.encodeToString(dataAfterEncrypting, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveLogToJF, AES encrypt error:" + e);
            return;
        }

        // TreeMap keeps body fields in key order, so "data" comes before "gameid".
        Map<String, String> body = new TreeMap<String, String>();
        body.put("gameid", gameid);
        body.put("data", data);

        HTTPQueue.QueueItem req = HTTPQueue.NewQueueItem();
        req.method = "POST";
        req.url = url;
        req.bSync = true;
        // The item allows up to 50 retries. Open and pay logs are both tagged with the
        // JF_PAY_LOG_URL transParam.
        req.leftRetry = 50;
        req.setBody(body);
        req.transParam = "JF_PAY_LOG_URL";

        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(req);
    }

    public void saveLogToJFOnOpen() {
        GamerInterface mgr = SdkMgr.getInst();

        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("gameid", mgr.getPropStr("JF_GAMEID"));
        String payChannel = mgr.getPayChannel();
        if (TextUtils.isEmpty(payChannel)) {payChannel = mgr.getChannel();} // 没有使用pay时取值为init的channel
        params.put("pay_channel", payChannel);

        String appChannel = mgr.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            // With no APP_CHANNEL set, an alert is shown and nothing is logged. myCtx must be an
            // Activity here.
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        params.put("app_channel", appChannel);

        params.put("udid", mgr.getUdid());
        params.put("platform", mgr.getPlatform());

        // An open log carries no money, so these four fields are set to JSONObject.NULL instead of
        // being left out.
        params.put("ordermoney", JSONObject.NULL);
        params.put("currency", JSONObject.NULL);
        params.put("paymoney", JSONObject.NULL);
        params.put("paycurrency", JSONObject.NULL);

        // Uses the device's default time zone and a 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("logtime", dateFormat.format(new Date()));
        params.put("sdkversion", this.getSDKVersion(payChannel));
        saveLogToJF(params, SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL"));
    }

    public void saveLogToJFOnPay(OrderInfo orderInfo) {
        GamerInterface mgr = SdkMgr.getInst();
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("gameid", mgr.getPropStr("JF_GAMEID"));
        String payChannel = orderInfo.getOrderChannel();
        params.put("pay_channel", payChannel);

        String appChannel = mgr.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        params.put("app_channel", appChannel);

        params.put("udid", mgr.getUdid());
        params.put("platform", mgr.getPlatform());

        // When HAS_PAY_CB is unset it counts as 1, so isonline is "true" unless the property holds
        // another number.
        int hasPayCb = getPropInt("HAS_PAY_CB", 1);
        if (1 == hasPayCb) {
            params.put("isonline", "true");
        } else {
            params.put("isonline", "false");
        }

        params.put("goodsid", orderInfo.getProductId());
        params.put("goodsname", orderInfo.getProductName());
        params.put("sn", orderInfo.getOrderId());
        params.put("consumesn", orderInfo.getSdkOrderId());

        // ordermoney and paymoney are the same value, unit price times count, turned into a
        // string. A price of 6 with count 3 gives 18, in the number format of the price's type.
        params.put("ordermoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        params.put("currency", orderInfo.getOrderCurrency());
        params.put("paymoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        params.put("paycurrency", orderInfo.getOrderCurrency());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("logtime", dateFormat.format(new Date()));
        params.put("sdkversion", this.getSDKVersion(payChannel));
        saveLogToJF(params, SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL"));
    }

    /**
     * No-op hooks; channel subclasses override the ones they support.
     */
    protected void sendLocalNotification(String profile) {
    }

    protected void sendProfile(String profile, boolean bLoad) {
    }

    protected void sendPushNotification(String profile, List<String> uinList) {
    }

    protected void selectChannelOption(int enum_id) {
    }

    /**
     * Only this instance gets the login listener; the child maps are not touched.
     */
    @Override
    public void setLoginListener(OnLoginDoneListener lgo, int loginCallerThread) {
        loginListener = lgo;
        setPropInt("LOGIN_CALLER_THREAD", loginCallerThread);
    }

    /**
     * Children are updated first, then this instance. A child that also holds children passes the
     * listener further down.
     */
    @Override
    public void setOrderListener(OnOrderCheckListener ooc, int orderCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setOrderListener(ooc, orderCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setOrderListener(ooc, orderCallerThread);
        }

        orderListener = ooc;
        setPropInt("ORDER_CALLER_THREAD", orderCallerThread);
    }

    public void setLeaveSdkListener(OnLeaveSdkListener lls, int leaveSdkCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setLeaveSdkListener(lls, leaveSdkCallerThread);
        }

        leaveListener = lls;
        setPropInt("LEAVE_SDK_CALLER_THREAD", leaveSdkCallerThread);
    }

    @Override
    public void setContinueListener(OnContinueListener ccl, int continueCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setContinueListener(ccl, continueCallerThread);
        }

        continueListener = ccl;
        setPropInt("CONTINUE_CALLER_THREAD", continueCallerThread);
    }

    @Override
    public void setReceiveMsgListener(OnReceiveMsgListener ccl, int continueCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setReceiveMsgListener(ccl, continueCallerThread);
        }

        receiveMsgListener = ccl;
        // This shares CONTINUE_CALLER_THREAD with setContinueListener, so whichever of the two is
        // called last decides the thread for both.
        setPropInt("CONTINUE_CALLER_THREAD", continueCallerThread);
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener llo, int logoutCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setLogoutListener(llo, logoutCallerThread);
        }

        logoutListener = llo;
        setPropInt("LOGOUT_CALLER_THREAD", logoutCallerThread);
    }

    @Override
    public void setExitListener(OnExitListener exl, int exitCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setExitListener(exl, exitCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setExitListener(exl, exitCallerThread);
        }

        exitViewListener = exl;
        setPropInt("EXIT_CALLER_THREAD", exitCallerThread);
    }

    @Override
    public void setQueryFriendListener(QueryFriendListener fcl, int queryFriendCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setQueryFriendListener(fcl, queryFriendCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setQueryFriendListener(fcl, queryFriendCallerThread);
        }

        friendListener = fcl;
        setPropInt("FRIEND_CALLER_THREAD", queryFriendCallerThread);
    }

    @Override
    public void setQueryRankListener(QueryRankListener rcl, int queryRankCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setQueryRankListener(rcl, queryRankCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setQueryRankListener(rcl, queryRankCallerThread);
        }

        rankListener = rcl;
        setPropInt("RANK_CALLER_THREAD", queryRankCallerThread);
    }

    @Override
    public void setQuestListener(OnQuestListener qcl, int questCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setQuestListener(qcl, questCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setQuestListener(qcl, questCallerThread);
        }

        questListener = qcl;
        setPropInt("QUEST_CALLER_THREAD", questCallerThread);
    }

    @Override
    public void setShareListener(OnShareListener qcl, int shareCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setShareListener(qcl, shareCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setShareListener(qcl, shareCallerThread);
        }

        shareListener = qcl;
        setPropInt("SHARE_CALLER_THREAD", shareCallerThread);
    }

    @Override
    public void setPushListener(OnPushListener plc, int pushCallerThread) {

        // Children also get PUSH_CALLER_THREAD written directly, besides whatever their own
        // setPushListener stores.
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setPushListener(plc, pushCallerThread);
            ((SdkBase) sdkInstMap.get(key)).setPropInt("PUSH_CALLER_THREAD", pushCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setPushListener(plc, pushCallerThread);
        }

        pushListener = plc;
        setPropInt("PUSH_CALLER_THREAD", pushCallerThread);
    }

    @Override
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener qsc, int querySkuDetailsCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setQuerySkuDetailsListener(qsc, querySkuDetailsCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setQuerySkuDetailsListener(qsc, querySkuDetailsCallerThread);
        }

        querySkuDetailsListener = qsc;
        setPropInt("QUERYSKUDETAILS_CALLER_THREAD", querySkuDetailsCallerThread);
    }

    @Override
    public void setControllerListener(OnControllerListener occ, int controllerCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setControllerListener(occ, controllerCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setControllerListener(occ, controllerCallerThread);
        }

        controllerListener = occ;
        setPropInt("CONTROLLER_CALLER_THREAD", controllerCallerThread);
    }

    @Override
    public void setConnectListener(OnConnectListener occ, int connectCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setConnectListener(occ, connectCallerThread);
            ((SdkBase) sdkInstMap.get(key)).setPropInt("PUSH_CALLER_THREAD", connectCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setConnectListener(occ, connectCallerThread);
        }

        connectListener = occ;
        // Connect results are dispatched by the thread stored under PUSH_CALLER_THREAD, the same
        // key the push listener uses. The last of setPushListener and setConnectListener wins,
        // here and in each child.
        setPropInt("PUSH_CALLER_THREAD", connectCallerThread);
    }

    public void selectChannelOptionFinished(final boolean bconn) {
        // With no listener set, the result is dropped after the error log.
        if (null == connectListener) {
            Log.e("UniSDK Base", "connectListener not set");
        } else {
            // 2 means the GL thread. Any other value, including the default 1 when unset, means
            // the UI thread. The UI-thread path needs myCtx to be an Activity.
            int connCallerThread = getPropInt("PUSH_CALLER_THREAD", 1);
            if (2 == connCallerThread) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onSelectChannelOptionFinished(bconn);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onSelectChannelOptionFinished(bconn);
                    }
                });
            }
        }
    }

    public void sendLocalNotificationFinished(final int localPushID) {
        if (null == pushListener) {
            Log.e("UniSDK Base", "pushListener not set");
        } else {
            int pushCallerThread = getPropInt("PUSH_CALLER_THREAD", 1);
            if (2 == pushCallerThread) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendLocalNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendLocalNotificationFinished(localPushID);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendLocalNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendLocalNotificationFinished(localPushID);
                    }
                });
            }
        }
    }

    public void sendPushNotificationFinished(final boolean bConnected) {
        if (null == pushListener) {
            Log.e("UniSDK Base", "pushListener not set");
        } else {
            int pushCallerThread = getPropInt("PUSH_CALLER_THREAD", 1);
            if (2 == pushCallerThread) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendPushNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendPushNotificationFinished(bConnected);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendPushNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendPushNotificationFinished(bConnected);
                    }
                });
            }
        }
    }

    @Override
    public void setCodeScannerListener(OnCodeScannerListener occ, int codeScannerCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setCodeScannerListener(occ, codeScannerCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setCodeScannerListener(occ, codeScannerCallerThread);
        }

        codeScannerListener = occ;
        setPropInt("CODESCANNER_CALLER_THREAD", codeScannerCallerThread);
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener occ, int callerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setExtendFuncListener(occ, callerThread);
        }

        extendFuncListener = occ;
        setPropInt("EXTEND_FUNC_CALLER_THREAD", callerThread);
    }

    public void setFeature(String key, boolean enabled) {
        // Features are kept as 1 or 0 in the same property table as everything else.
        setPropInt(key, enabled ? 1 : 0);
    }

    public void setFloatBtnVisible(boolean bVisible) {
        //implement by sub-class
    }

    @Override
    public void setGlView(GLSurfaceView view) {
        for (String key : sdkInstMap.keySet()) {
            ((SdkBase) sdkInstMap.get(key)).setGlView(view);
        }

        for (String key : loginSdkInstMap.keySet()) {
            ((SdkBase) loginSdkInstMap.get(key)).setGlView(view);
        }

        // view must not be null. Children receive it before this instance registers itself as the
        // SurfaceHolder callback.
        glView = view;
        glView.getHolder().addCallback(this);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        //implement by sub-class
    }

    @Override
    public void setPropStr(String key, String sValue) {
        UniSdkUtils.d("UniSDK Base", "key:" + key + "val:" + sValue);
        key = checkProp(key);

        // Hashtable rejects null values, so a null value removes the key.
        if (null == sValue) {
            propDict.remove(key);
        } else {
            if ("FULL_UIN".equals(key)) {
                // The value must contain "@". The part before the first "@" is also stored as UIN,
                // so "abc@x" stores UIN "abc".
                setPropStr("UIN", sValue.substring(0, sValue.indexOf("@")));
            }

            propDict.put(key, sValue);
        }
    }

    @Override
    public void setPropInt(String key, int iValue) {
        key = checkProp(key);
        propDict.put(key, Integer.toString(iValue));
    }

    /**
     * With isEncode, the value is stored URL-encoded as UTF-8, so "a b" becomes "a+b". If encoding
     * fails, the entry is not stored.
     */
    protected void  setJFSauth(String key,String sValue,boolean isEncode){
        if(isEncode){
            try {
                jfSauthMap.put(key, URLEncoder.encode(sValue, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            jfSauthMap.put(key, sValue);
        }
    }

    public void setLoginStat(int iValue) {
        setPropInt("LOGIN_STAT", iValue);
    }

    /**
     * Only an Activity context sets DEVICE_ID, UDID, uiThreadId and retrieveUser. With any other
     * context, uiThreadId stays 0 and retrieveUser stays null.
     */
    public void setCtx(Context ctx) {
        myCtx = ctx;

        if (ctx instanceof Activity) {
            String deviceId = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
            setPropStr("DEVICE_ID", deviceId);
            setPropStr("UDID", deviceId); //默认取device id

            Activity temp = (Activity) ctx;
            // When called off the UI thread, the id is set later, once the posted runnable runs.
            // Until then uiThreadId reads 0. On the UI thread, runOnUiThread runs the runnable
            // immediately.
            temp.runOnUiThread(new Runnable() {
                public void run() {
                    uiThreadId = Thread.currentThread().getId();
                }
            });
            retrieveUser = new RetrieveUser(this, myCtx);
        }

        // Common config is read before channel config. The APP_CHANNEL fallback runs only after
        // both.
        readCommonConfig();
        readConfig();

        String channel = getAppChannel();
        // The distro id is used only when getAppChannel gives null or empty. If the distro id is
        // empty too, APP_CHANNEL is stored as an empty string.
        if (channel == null || "".equals(channel)) {
            channel = getDistroId();
            if (channel != null && !channel.equals("")) {
                setPropStr("APP_CHANNEL", channel);
            } else {
                setPropStr("APP_CHANNEL", "");
            }
        }
    }

    /**
     * Entries are merged into the existing map. A same-named key replaces the earlier instance,
     * and null is ignored.
     */
    void setSdkMap(Map<String, SdkBase> sdkMap) {
        if (null != sdkMap) {
            sdkInstMap.putAll(sdkMap);
        }
    }

    void setLoginSdkMap(Map<String, SdkBase> loginSdkMap) {
        if (null != loginSdkMap) {
            loginSdkInstMap.putAll(loginSdkMap);
        }
    }

    /**
     * Activity lifecycle hooks do nothing by default; subclasses override the ones they need.
     */
    public void sdkOnNewIntent(Intent data) {
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Returns false by default, leaving the key event unhandled here.
     */
    public boolean sdkOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void sdkOnBackPressed() {
    }

    public void sdkOnLowMemory() {
    }

    public void sdkOnUserLeaveHint() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
