package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    private String cmccPaytype;

    protected Context myCtx = null;

    private OnOrderCheckListener orderListener = null;

    private OnContinueListener continueListener = null;

    private QueryFriendListener friendListener = null;

    private OnPushListener pushListener = null;

    private OnConnectListener connectListener = null;

    private OnCodeScannerListener codeScannerListener = null;

    /** orderId -> time the order was first checked */
    private Map<String, String> payHisMap = new HashMap<>();

    /** pay channel -> sdk instance handling it */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();

    public void checkOrderDone(OrderInfo oi) {
        if (null == orderListener) {
            Log.e("UniSDK Base", "OnOrderCheckListener not set");
        } else {
            int status = oi.getOrderStatus();
            if (2 == status || 1 == status || 10 == status)
                saveLogToJFOnPay(oi);

            if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || (oi.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
                JfGas jfGas = new JfGas((SdkBase) SdkMgr.getInst());
                jfGas.queryOrder(oi);
            } else if(oi.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
                queryMpayResult(oi);
            }

            if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        orderListener.orderCheckDone(oi);
                    }
                });
            } else {
                orderListener.orderCheckDone(oi);
            }
        }
    }

    protected void codeScannerDone(final int errCode, final String result) {
        if (null == codeScannerListener) {
            Log.e("UniSDK Base", "OnCodeScannerListener not set");
        } else {
            if (getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
                        codeScannerListener.codeScannerFinish(errCode, result);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
                        codeScannerListener.codeScannerFinish(errCode, result);
                    }
                });
            }
        }
    }

    public void consumeOrderDone(OrderInfo oi) {
        if (null == orderListener) {
            Log.e("UniSDK Base", "OnOrderCheckListener not set");
        } else {
            if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        orderListener.orderConsumeDone(oi);
                    }
                });
            } else {
                orderListener.orderConsumeDone(oi);
            }
        }
    }

    public void continueDone() {
        if (null == continueListener) {
            Log.e("UniSDK Base", "continueListener not set");
        } else {
            if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        continueListener.continueGame();
                    }
                });
            } else {
                continueListener.continueGame();
            }
        }
    }

    @Override
    public int DRPF(String strJson){
        UniSdkUtils.i("UniSDK Base", "DRPF");
        UniSdkUtils.i("UniSDK Base", "strJson=" + strJson);

        int nErr = 0;
        JSONObject objJson = null;
        try {
            objJson = new JSONObject(strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == objJson) {
            nErr = 5;
        } else {
            String project = "";
            try{
                project = objJson.getString("project");
                if (TextUtils.isEmpty(project)) {
                    nErr = 1;
                }
            } catch (Exception e) {
                nErr = 1;
            }
            if (0 == nErr) {
                String source = "";
                try {
                    source = objJson.getString("source");
                    if (TextUtils.isEmpty(source)) {
                        nErr = 2;
                    }
                } catch (Exception e) {
                    nErr = 2;
                }
                if (0 == nErr) {
                    String type = "";
                    try {
                        type = objJson.getString("type");
                        if (TextUtils.isEmpty(type)) {
                            nErr = 3;
                        }
                    } catch (Exception e) {
                        nErr = 3;
                    }
                    if (0 == nErr) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                        String time = sdf.format(new Date());

                        String ip = UniSdkUtils.getLocalIpAddress(myCtx);
                        String device_model = UniSdkUtils.getMobileModel();
                        String os_ver = UniSdkUtils.getMobileVersion();
                        String mac_addr = UniSdkUtils.getMacAddress(myCtx);
                        String idfa = UniSdkUtils.getMobileIMSI(myCtx);
                        String app_channel = getAppChannel();
                        String sdk_ver = getSDKVersion(getChannel());
                        String network = NetConnectivity.getNetworkType(myCtx);

                        UniSdkUtils.d("UniSDK Base", "project=" + project);
                        UniSdkUtils.d("UniSDK Base", "source=" + source);
                        UniSdkUtils.d("UniSDK Base", "type=" + type);
                        UniSdkUtils.d("UniSDK Base", "timeString=" + time);

                        UniSdkUtils.d("UniSDK Base", "ip=" + ip);
                        UniSdkUtils.d("UniSDK Base", "device_model=" + device_model);
                        UniSdkUtils.d("UniSDK Base", "os_ver=" + os_ver);
                        UniSdkUtils.d("UniSDK Base", "mac_addr=" + mac_addr);
                        UniSdkUtils.d("UniSDK Base", "idfa=" + idfa);
                        UniSdkUtils.d("UniSDK Base", "app_channel=" + app_channel);
                        UniSdkUtils.d("UniSDK Base", "sdk_ver=" + sdk_ver);
                        UniSdkUtils.d("UniSDK Base", "network=" + network);

                        String jsonToSend = "";
                        try {
                            objJson.put("os_name", "android");
                            if (!objJson.has("time")) {
                                objJson.put("time", time);
                            }
                            if (!objJson.has("ip")) {
                                objJson.put("ip", ip);
                            }
                            if (!objJson.has("device_model")) {
                                objJson.put("device_model", device_model);
                            }
                            if (!objJson.has("os_ver")) {
                                objJson.put("os_ver", os_ver);
                            }
                            if (!objJson.has("mac_addr")) {
                                objJson.put("mac_addr", mac_addr);
                            }
                            if (!objJson.has("idfa")) {
                                objJson.put("idfa", idfa);
                            }
                            if (!objJson.has("app_channel")) {
                                objJson.put("app_channel", app_channel);
                            }
                            if (!objJson.has("sdk_ver")) {
                                objJson.put("sdk_ver", sdk_ver);
                            }
                            if (!objJson.has("network")) {
                                objJson.put("network", network);
                            }
                            jsonToSend = objJson.toString();
                        } catch (Exception e) {
                            jsonToSend = "";
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(jsonToSend)) {
                            nErr = 4;
                        } else {
                            UniSdkUtils.d("UniSDK Base", "jsonToSend=" + jsonToSend);

                            String url = "http://" + project + ".drpf.analytics.example/";
                            UniSdkUtils.d("UniSDK Base", "url=" + url);
                            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
                            item.method = "POST";
                            item.url = url;
                            item.bSync = true;
                            item.setBody(jsonToSend);
                            item.transParam = "DRPF";

                            HTTPQueue.getInstance("UniSDK").checkResend();
                            HTTPQueue.getInstance("UniSDK").addItem(item);
                        }
                    }
                }
            }
        }
        return nErr;
    }

    protected void collectEvent(String event) {
    }

    void _ntCheckOrder(final OrderInfo order) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (payHisMap.containsKey(order.getOrderId())) {
                    Log.e("UniSDK Base", "repeated orderId");
                    order.setOrderErrReason("repeated orderId");
                    checkOrderDone(order);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    payHisMap.put(order.getOrderId(), format.format(new Date()));
                    if (TextUtils.isEmpty(order.getOrderId())) {
                        order.setOrderStatus(8);
                        order.setOrderErrReason("\u8ba2\u5355\u53f7\u4e3a\u7a7a");
                        checkOrderDone(order);
                    } else if (!isValidOrderId(order.getOrderId())) {
                        order.setOrderStatus(8);
                        order.setOrderErrReason("\u8ba2\u5355\u53f7\u8d85\u957f");
                        checkOrderDone(order);
                    } else {
                        String payChannel = order.getCurOrderChannel();
                        if (TextUtils.isEmpty(payChannel)) {
                            payChannel = order.getOrderChannel();
                            if (needCheckChannelRemote()
                                    && (payChannel.equals("g_10086") || payChannel.equals("mm_10086"))) {
                                payChannel = cmccPaytype;
                            }
                        }
                        if (TextUtils.isEmpty(payChannel)) {
                            payChannel = getChannel();
                            Log.w("UniSDK Base", "payChannel is null, use login channel: " + payChannel);
                        }

                        // keep the current user info so it can be restored after the check
                        String savedHostId = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
                        String savedHostName = SdkMgr.getInst().getPropStr("USERINFO_HOSTNAME");
                        String savedBalance = SdkMgr.getInst().getPropStr("USERINFO_BALANCE");
                        String savedOrg = SdkMgr.getInst().getPropStr("USERINFO_ORG");
                        String savedUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                        String savedName = SdkMgr.getInst().getPropStr("USERINFO_NAME");
                        String savedVip = SdkMgr.getInst().getPropStr("USERINFO_VIP");
                        String savedGrade = SdkMgr.getInst().getPropStr("USERINFO_GRADE");
                        String savedGameUid = SdkMgr.getInst().getPropStr("GAME_UID");

                        String qrCodeParams = order.getQrCodeParams();
                        if (order.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)) {
                            UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
                            try {
                                JSONObject qrJson = new JSONObject(qrCodeParams);
                                String hostId = qrJson.optString("USERINFO_HOSTID");
                                String hostName = qrJson.optString("USERINFO_HOSTNAME");
                                String balance = qrJson.optString("USERINFO_BALANCE");
                                String org = qrJson.optString("USERINFO_ORG");
                                String uid = qrJson.optString("USERINFO_UID");
                                String name = qrJson.optString("USERINFO_NAME");
                                String vip = qrJson.optString("USERINFO_VIP");
                                String grade = qrJson.optString("USERINFO_GRADE");
                                String gameUid = qrJson.optString("GAME_UID");
                                SdkMgr.getInst().setPropStr("USERINFO_HOSTID", hostId);
                                if (!TextUtils.isEmpty(hostName)) {
                                    SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", hostName);
                                } else {
                                    SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", "nil");
                                }
                                SdkMgr.getInst().setPropStr("USERINFO_BALANCE", balance);
                                SdkMgr.getInst().setPropStr("USERINFO_ORG", org);
                                SdkMgr.getInst().setPropStr("USERINFO_UID", uid);
                                SdkMgr.getInst().setPropStr("USERINFO_NAME", name);
                                SdkMgr.getInst().setPropStr("USERINFO_VIP", vip);
                                SdkMgr.getInst().setPropStr("USERINFO_GRADE", grade);
                                SdkMgr.getInst().setPropStr("GAME_UID", gameUid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
                            }
                        }
                        Log.i("UniSDK Base", "try ntCheckOrder, pid=" + order.getProductId()
                                + ", payChannel=" + payChannel + ", orderId=" + order.getOrderId());
                        if (payChannel.equals(getChannel())) {
                            checkOrder(order);
                        } else {
                            SdkBase payInst = sdkInstMap.get(payChannel);
                            if (null == payInst) {
                                Log.w("UniSDK Base", "orderChannel SdkBase is null, use login channel: " + getChannel());
                                checkOrder(order);
                            } else {
                                payInst.checkOrder(order);
                            }
                        }
                        SdkMgr.getInst().setPropStr("USERINFO_HOSTID", savedHostId);
                        SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", savedHostName);
                        SdkMgr.getInst().setPropStr("USERINFO_BALANCE", savedBalance);
                        SdkMgr.getInst().setPropStr("USERINFO_ORG", savedOrg);
                        SdkMgr.getInst().setPropStr("USERINFO_UID", savedUid);
                        SdkMgr.getInst().setPropStr("USERINFO_NAME", savedName);
                        SdkMgr.getInst().setPropStr("USERINFO_VIP", savedVip);
                        SdkMgr.getInst().setPropStr("USERINFO_GRADE", savedGrade);
                        SdkMgr.getInst().setPropStr("GAME_UID", savedGameUid);
                    }
                }
            }
        });
    }

    public void anonymousLogin() {
    }

    public void antiAddiction(String json) {
    }

    public void applyFriend(String userId) {
    }

    public void applyFriendFinished(final boolean result) {
        if (null == friendListener) {
            Log.e("UniSDK Base", "QueryFriendListener not set");
        } else {
            if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onApplyFriendFinished(result);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onApplyFriendFinished(result);
                    }
                });
            }
        }
    }

    public void callbackFail(String msg) {
    }

    public void callbackSuccess(String msg) {
    }

    protected void cancelLocalNotification(int notificationId) {
    }

    public void cancelLocalPushFinished(final boolean result) {
        if (null == pushListener) {
            Log.e("UniSDK Base", "pushListener not set");
        } else {
            if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onCancelLocalPushFinished(result);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onCancelLocalPushFinished(result);
                    }
                });
            }
        }
    }

    public void ccStartService() {
    }

    public void ccStopService() {
    }

    public abstract void checkOrder(OrderInfo orderInfo);

    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {
        RealNameUpdate.updateFeature(this, listener);
    }

    public String choosePayChannel(Map<String, String> sdkPids) {
        String defaultChannel = getChannel();
        Log.i("UniSDK Base", "defaultChannel: " + defaultChannel);
        if (null == sdkPids || sdkPids.size() == 0) {
            Log.i("UniSDK Base", "sdkPids is null, use  defaultPayChannel: " + defaultChannel);
            return defaultChannel;
        }
        if (sdkInstMap.isEmpty()) {
            Log.i("UniSDK Base", "sdkInstMap is empty, use  defaultPayChannel: " + defaultChannel);
            return defaultChannel;
        }
        int telecomInstCnt = 0;
        for (String channel : sdkInstMap.keySet()) {
            if (isTelecomChannel(channel)) {
                telecomInstCnt++;
            }
        }
        if (isTelecomChannel(getChannel())) {
            telecomInstCnt++;
        }
        Log.i("UniSDK Base", "telecomInstCnt: " + telecomInstCnt);
        Iterator<String> iterator = sdkPids.keySet().iterator();
        while (iterator.hasNext()) {
            String channel = iterator.next();
            SdkBase inst = sdkInstMap.get(channel);
            if (null == inst) {
                continue;
            }
            // with several telecom instances only a valid one or one with 3N may be chosen
            if (isTelecomChannel(channel) && telecomInstCnt != 1 && !isValidTelecomChannel(channel)
                    && inst.getPropInt("HAS_3N", 0) != 1) {
                continue;
            }
            Log.i("UniSDK Base", "choose payChannel: " + channel);
            return channel;
        }
        Log.i("UniSDK Base", "sdkInstMap dont match, use  defaultPayChannel: " + defaultChannel);
        return defaultChannel;
    }

    protected void connectToChannel() {
    }

    public void connectToChannelFinished(final int code) {
        if (null == connectListener) {
            Log.e("UniSDK Base", "connectListener not set");
        } else {
            if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onConnectToChannelFinished(code);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onConnectToChannelFinished(code);
                    }
                });
            }
        }
    }

    protected void consume(OrderInfo orderInfo) {
    }

    protected void deleteInviters(List<String> inviters) {
    }

    public void disConnectFromChannel() {
    }

    public void disConnectToChannelFinished(final int code) {
        if (null == connectListener) {
            Log.e("UniSDK Base", "connectListener not set");
        } else {
            if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onDisConnectToChannelFinished(code);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onDisConnectToChannelFinished(code);
                    }
                });
            }
        }
    }

    public void displayAchievement() {
    }

    public void displayLeaderboard(String leaderboardId) {
    }

    public void displayQuests(int[] questIds) {
    }

    protected void doConfigVal(JSONObject config, String key) {
        doConfigVal(config, key, true);
    }

    /** Copies a config value into the props unless the prop is already set. */
    protected void doConfigVal(JSONObject config, String key, boolean validate) {
        String value = null;
        if (config.has(key)) {
            try {
                value = config.getString(key);
            } catch (JSONException e) {
                Log.d("UniSDK Base", "no tag:" + key);
            }
            if (null != value && null == getPropStr(key)) {
                Log.d("UniSDK Base", "doConfigVal: " + key + "--->" + value);
                setPropStr(key, validate ? StrUtil.validate(value) : value);
            }
        }
    }
}
