package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    protected Context myCtx = null;
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();
    private Map<String, String> jfSauthMap = new HashMap<>();

    private String getJFSauth(){
        String sGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if(TextUtils.isEmpty(sGameId)){
            StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String session = getPropStr("SESSION");
        String sdkVersion = getSDKVersion(getChannel());
        String ip = UniSdkUtils.getLocalIpAddress(myCtx);
        // Any non-IPv4 local address is replaced by loopback, so the ip field is always in dotted
        // IPv4 form.
        if (!UniSdkUtils.isIPv4(ip)) {
            ip = "127.0.0.1";
        }
        StringBuilder sauthStr = new StringBuilder();
        try {
            sauthStr.append(String.format("gameid=%s&hostid=0&login_channel=%s&app_channel=%s&platform=%s&ip=%s&username=%s&udid=%s&sessionid=%s&sdk_version=%s", sGameId, getChannel(), getAppChannel(),
                    getPlatform(), URLEncoder.encode(ip, "UTF-8"), getPropStr("UIN") + "@" + getPlatform() + "." + getChannel() + ".win.sdk.example", getUdid(),
                    session == null ? "null" : URLEncoder.encode(session, "UTF-8"),
                    sdkVersion == null ? "null" : URLEncoder.encode(sdkVersion, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //追加其他参数
        for (String key : jfSauthMap.keySet()) {
            sauthStr.append("&").append(key).append("=").append(jfSauthMap.get(key));
        }
        UniSdkUtils.d("UniSDK Base", "SAUTH_STR:" + sauthStr.toString());
        return sauthStr.toString();
    }

    private String getJFSauthJson() {
        String sGameId = getPropStr("JF_GAMEID");
        if(TextUtils.isEmpty(sGameId)){
            StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String session = getPropStr("SESSION");
        String sdkVersion = getSDKVersion(getChannel());
        String ip = UniSdkUtils.getLocalIpAddress(myCtx);
        if (!UniSdkUtils.isIPv4(ip)) {
            ip = "127.0.0.1";
        }

        JSONObject sauth = new JSONObject();
        try {
            sauth.put("gameid", sGameId);
            sauth.put("hostid", 0);
            sauth.put("login_channel", getChannel());
            sauth.put("app_channel", getAppChannel());
            sauth.put("platform", getPlatform());
            sauth.put("ip", ip);
            sauth.put("sdkuid", getPropStr("UIN"));
            sauth.put("udid", getUdid());
            // Unlike the query-string form, a null session here drops the sessionid key instead of
            // sending "null".
            sauth.put("sessionid", session);
            sauth.put("sdk_version", sdkVersion);
            //追加其他参数
            for (String key : jfSauthMap.keySet()) {
                // put() replaces existing keys, so an extra parameter with a fixed name overrides
                // the fixed value.
                sauth.put(key, jfSauthMap.get(key));
            }
        } catch (JSONException e) {
            Log.e("UniSDK Base", "sauthJson JSONException:" + e.getMessage());
            e.printStackTrace();
        }

        UniSdkUtils.d("UniSDK Base", "SAUTH_JSON:" + sauth.toString());
        return sauth.toString();
    }

    /**
     * Keys not listed here yield an empty string rather than null.
     */
    private String getSDCLogPropStr(String key) {
        if ("SDC_LOG_DEVICE_WIDTH".equals(key)) {
            return Integer.toString((UniSdkUtils.getDisplayPixels(myCtx)[0]));
        } else if ("SDC_LOG_DEVICE_HEIGHT".equals(key)) {
            return Integer.toString((UniSdkUtils.getDisplayPixels(myCtx)[1]));
        } else if ("SDC_LOG_OS_NAME".equals(key)) {
            return "android";
        } else if ("SDC_LOG_OS_VER".equals(key)) {
            return UniSdkUtils.getMobileVersion();
        } else if ("SDC_LOG_MAC_ADDR".equals(key)) {
            return UniSdkUtils.getMacAddress(myCtx);
        } else if ("SDC_LOG_DEVICE_MODEL".equals(key)) {
            return UniSdkUtils.getMobileModel2();
        } else if ("SDC_LOG_UDID".equals(key)) {
            return getUdid();
        } else if ("SDC_LOG_APP_CHANNEL".equals(key)) {
            return getAppChannel();
        } else if ("SDC_LOG_APP_NETWORK".equals(key)) {
            return NetConnectivity.getNetworkType(myCtx);
        } else if ("SDC_LOG_APP_ISP".equals(key)) {
            return UniSdkUtils.getMobileIMSI(myCtx);
        } else if ("SDC_LOG_APP_VER".equals(key)) {
            return UniSdkUtils.getAppVersionName(myCtx);
        }
        return "";
    }

    private static int s_index = 0;

    /**
     * The counter runs 1..999, then 0, then 1 again, always padded to three digits, e.g.
     * "<millis>_007". Two calls in the same millisecond differ only by the counter.
     */
    private static String getUUID() {
        s_index++;
        if (s_index >= 1000) {
            s_index = 0;
        }

        return System.currentTimeMillis() + "_" + String.format("%03d", s_index);
    }


    private void initAllSdk(final int index, final OnFinishInitListener f) {
        // Initializes the child SDKs one at a time through the callback chain: login SDKs first,
        // then the others, and this instance's own init only after every child has reported
        // success. A child failing with any code other than 0 or 2 stops the chain, and f receives
        // 1.
        if (index >= sdkInstMap.size() + loginSdkInstMap.size()) {
            if (1 == getPropInt("DEBUG_MODE", 0)) {
                setDebugMode(true);
            } else {
                setDebugMode(false);
            }

            final int nSplashSecond = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            Log.d("UniSDK Base", "ConstProp.SPLASH_SECOND:" + nSplashSecond);
            // With SPLASH_SECOND set to 1, the listener is wrapped so the second splash pops only
            // on code 0 or 2. f is still called for every code.
            if (1 == nSplashSecond) {
                // 外围闪屏结束事件
                init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        Log.d("UniSDK Base", " ntInit code: " + code);
                        if (code == 0 || code == 2) {
                            Log.d("UniSDK Base", "StartupDialog.popStartupSecond");
                            StartupDialog.popStartupSecond(myCtx, new StartupDialog.OnClickSplashFinishListener() {
                                @Override
                                public void onClickSplash() {
                                    onClickSplashDone();
                                }
                            });
                        }

                        f.finishInit(code);
                    }
                });
            } else {
                init(f);
            }

            checkSaveLogToJFParams();
            // The flag defaults to true, so the open log is sent once per install. commit() writes
            // it synchronously, before the feature update runs.
            if (getSharedPref().getBoolean("UniSDK_FirstOpen", true)) {
                saveLogToJFOnOpen();
                getSharedPref().edit().putBoolean("UniSDK_FirstOpen", false).commit();
            }

            FeatureUpdate.updateFeature(SdkBase.this);
        } else {
            Object[] arr1;
            SdkBase sdkBase;
            // Index mapping, e.g. 2 login SDKs and 3 others: indexes 0-1 pick login SDKs, 2-4 pick
            // others at 0-2, and 5 reaches the final branch. The order within each map is HashMap
            // key order, not insertion order.
            if (index < loginSdkInstMap.size()) {
                arr1 = loginSdkInstMap.keySet().toArray();
                sdkBase = loginSdkInstMap.get(arr1[index]);
            } else {
                arr1 = sdkInstMap.keySet().toArray();
                sdkBase = sdkInstMap.get(arr1[index - loginSdkInstMap.size()]);
            }
            if (1 == sdkBase.getPropInt("DEBUG_MODE", 0)) {
                sdkBase.setDebugMode(true);
            } else {
                sdkBase.setDebugMode(false);
            }
            Log.d("UniSDK Base", sdkBase.getChannel() + " " + "ntInit");

            sdkBase.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    Log.d("UniSDK Base", " ntInit code: " + code);

                    // Codes 0 and 2 both count as success and move on to the next SDK.
                    if (code != 0 && code != 2) {
                        f.finishInit(1);
                    } else {
                        initAllSdk(index + 1, f);
                    }
                }
            });
        }
    }


    private boolean needCheckChannelRemote() {
        UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)=" + hasFeature("REQUEST_CMCC_PAYTYPE"));
        UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + getCCTypeByImsi());
        UniSdkUtils.d("UniSDK Base", "contain_mm=" + sdkInstMap.containsKey("mm_10086"));
        UniSdkUtils.d("UniSDK Base", "contain_g=" + sdkInstMap.containsKey("g_10086"));
        Boolean contain_cm = sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086");
        Boolean contain_g = sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086");
        // True only when all of the following hold: the CMCC paytype feature is on, the IMSI is
        // CMCC, and both 10086 channels are present. The 9game channel alone also returns true.
        return (SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE")
                && getCCTypeByImsi().equals("CCTYPE_CMCC")
                && contain_cm
                && contain_g)
        || getChannel().equals("9game");
    }

    private void queryMpayResult(OrderInfo orderInfo) {
        if (orderInfo != null) {
            String sn = orderInfo.getOrderId();

            UniSdkUtils.i("UniSDK Base", "queryMpayResult, sn=" + sn);
            // Without an order id no request is built and nothing is stored.
            if (TextUtils.isEmpty(sn)) {
                return;
            }

            final String queryOrderUrl = SdkMgr.getInst().getPropStr("UNISDK_QUERYORDER_URL");
            if (TextUtils.isEmpty(queryOrderUrl)) {
                UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_QUERYORDER_URL is empty");
            } else {
                String sKeyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
                String strQueryPayChannel = orderInfo.getProductId();
                strQueryPayChannel = SdkMgr.getInst().getPayChannelByPid(strQueryPayChannel);
                // The TreeMap keeps body keys in sorted order, and the log copy below keeps the
                // same order.
                final Map<String, Object> bodyPairs = new TreeMap<>();
                String uin = SdkMgr.getInst().getPropStr("UIN");
                String userid = SdkMgr.getInst().getPropStr("USERINFO_UID");

                // 如果订单里面的数据不为空，则从输入获取uin和userid
                String qrCodeParams = orderInfo.getQrCodeParams();
                // Order-supplied parameters replace both uin and userid. optString gives "" for a
                // missing field, so JSON without UIN sends an empty uid. On a parse error both
                // keep their property values.
                if (!TextUtils.isEmpty(qrCodeParams)){
                    UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);

                    try {
                        JSONObject orderInfoObj = new JSONObject(qrCodeParams);
                        uin = orderInfoObj.optString("UIN");
                        userid = orderInfoObj.optString("USERINFO_UID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("UniSDK Base", "数据qrCodeParams json解析错误");
                    }
                }

                bodyPairs.put("uid", uin);
                bodyPairs.put("loginchannel", getLoginChannel(strQueryPayChannel));
                bodyPairs.put("paychannel", strQueryPayChannel);
                bodyPairs.put("platform", SdkMgr.getInst().getPlatform());
                bodyPairs.put("sn", sn);
                bodyPairs.put("state", "" + orderInfo.getOrderStatus());
                bodyPairs.put("roleid", userid);
                long timestamp = System.currentTimeMillis() / 1000;
                bodyPairs.put("timestamp", "" + timestamp);

                if (strQueryPayChannel.contains("google_play")) {
                    bodyPairs.put("receipt", Base64.encodeToString(orderInfo.getOrderEtc().getBytes(), Base64.DEFAULT));
                    bodyPairs.put("sign", orderInfo.getSignature());
                }

                /*
                    以 "userid,sn" 为key，分别存到SharedPreferences：
                    sp.set(OrdersCreated_userid, value=>Base64encode(maps{"userid,sn":"",...}))
                    sp.set(OrdersEncrypted_userid, value=>rsaencrypt(maps{encrypted:旧值,"userid,sn":keyAES}))
                    sp.set("userid,sn",value=>Base64encode(aesencrypt(maps{roleid:.,sn:,timestamp:})))
                 */

                int nAesMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", 0);
                if (1 == nAesMode) {//AES方式
                    // In AES mode a missing RSA key aborts the whole query, so no request is
                    // queued.
                    if (TextUtils.isEmpty(sKeyRSA)) {
                        UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
                        return;
                    }
                    bodyPairs.put("sdkmode", nAesMode + "");
                    // 重新生成aes的key
                    String aes_key = Crypto.genAESKey();
                    bodyPairs.put("sdkkey", aes_key);

                    // Per-order preference key, e.g. userid 42 and sn SN1 give "42,SN1".
                    String saveKey = userid + "," + sn;
                    String ordersValue = getSharedPrefUniSDKServer().getString("OrdersCreated_" + userid, "");
                    Map<String, Object> jsonMapsValue = new TreeMap<String, Object>();
                    try {
                        // On the first order, or on any decode or parse failure, the
                        // created-orders map starts empty.
                        jsonMapsValue = StrUtil.jsonToMapSet(new String(Base64.decode(ordersValue, Base64.DEFAULT), "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonMapsValue.put(saveKey, "");
                    String orders_created = StrUtil.mapToJson(jsonMapsValue).toString();
                    UniSdkUtils.d("UniSDK Base", "orders_created=" + orders_created);
                    String orders_created_encoded = Base64.encodeToString(orders_created.getBytes(), Base64.DEFAULT);

                    // 先取出来存在里面的数据, encrypted=value; 然后再添加{"userid,sn":aeskey}
                    String encOrdersValue = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + userid, "");
                    Map<String, Object> jsonMapsEncValue = new TreeMap<>();
                    // The previous RSA ciphertext is nested under "encrypted", so each order wraps
                    // all earlier ones. The stored value therefore grows with every order.
                    if (!TextUtils.isEmpty(encOrdersValue)) {
                        jsonMapsEncValue.put("encrypted", encOrdersValue);
                    }

                    jsonMapsEncValue.put(saveKey, aes_key);
                    String encrypted_jsonStr = StrUtil.mapToJson(jsonMapsEncValue).toString();
                    // Any encryption failure returns before anything is saved or sent.
                    try {
                        encOrdersValue = Crypto.rsaEncrypt(encrypted_jsonStr, sKeyRSA);
                    } catch (Exception e) {
                        UniSdkUtils.e("UniSDK Base", "queryMpayResult rsaEncrypt error:" + e);
                        e.printStackTrace();
                        return;
                    }

                    Map<String, Object> aesMaps = new TreeMap<>();
                    aesMaps.put("roleid", userid);
                    aesMaps.put("sn", sn);
                    aesMaps.put("timestamp", timestamp);
                    String aesJsonStr = StrUtil.mapToJson(aesMaps).toString();
                    String aesBase64Str = null;
                    try {
                        aesBase64Str = Base64.encodeToString(Crypto.aesEncrypt(aesJsonStr.getBytes("utf-8"), aes_key), Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UniSdkUtils.e("UniSDK Base", "queryMpayResult, aesEncrypt error:" + e);
                        return;
                    }

                    // 先存值
                    SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
                    editor.putString("OrdersCreated_" + userid, orders_created_encoded);
                    editor.putString("OrdersEncrypted_" + userid, encOrdersValue);
                    editor.putString(saveKey, aesBase64Str);
                    editor.commit();
                }

                // 发送查询，
                Map<String, Object> logPairs = new TreeMap<>(bodyPairs);
                if (logPairs.containsKey("sdkkey")) {
                    logPairs.put("sdkkey", "***");
                }
                UniSdkUtils.d("UniSDK Base", String.format("/queryorder url=%s, bodyPairs=%s", queryOrderUrl, logPairs));
                HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
                item.method = "POST";
                item.url = queryOrderUrl;
                item.bSync = true;
                // Synchronous POST with up to 50 retries. The RSA key and transParam travel with
                // the item to the queue.
                item.leftRetry = 50;
                item.setBody(bodyPairs);
                item.keyRSA = sKeyRSA;
                item.transParam = "UNISDK_QUERYORDER_URL";
                // Pending items are checked for resend first, then this query joins the queue.
                HTTPQueue.getInstance("UniSDK").checkResend();
                HTTPQueue.getInstance("UniSDK").addItem(item);
            }
        }
    }

    private void readCommonConfig() {
        String config = "ntunisdk_common_data";
        String assertJson = null;
        try {
            InputStream dataReader = myCtx.getAssets().open(config, AssetManager.ACCESS_BUFFER);

            int lenght = dataReader.available();
            // An empty asset returns silently, without the "is null" log below.
            if (lenght == 0) {
                return;
            }

            byte[] buffer = new byte[lenght];
            dataReader.read(buffer);
            assertJson = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.i("UniSDK Base", config + " config not found");
        }
        if (assertJson == null) {
            Log.d("UniSDK Base", config + " is null");
        } else {
            Log.d("UniSDK Base", assertJson);
            // Full-width colon or quote characters are only reported. Parsing is still attempted
            // and will likely fail on them.
            if (assertJson.contains("：") || assertJson.contains("“") || assertJson.contains("”")) {
                Log.e("UniSDK Base", config + "包含中文特殊字符");
            }
            JSONTokener config_reader = new JSONTokener(assertJson);
            try {
                JSONObject config_json = (JSONObject) config_reader.nextValue();
                // APP_CHANNEL is taken from the common config only when neither the current app
                // channel nor the APK one is set. JF_GAMEID is always applied.
                if (TextUtils.isEmpty(getAppChannel()) && TextUtils.isEmpty(getAppChannelFromApk())) {
                    doConfigVal(config_json, "APP_CHANNEL", false);
                }
                doConfigVal(config_json, "JF_GAMEID");
            } catch (JSONException e) {
                Log.i("UniSDK Base", config + " config parse to json error");
            }
        }
    }
}
