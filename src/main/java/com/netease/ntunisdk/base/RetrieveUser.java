/*
 * Talks to a retrieval server through three GET requests, each gated by the RETRIEVE_USER
 * property. requestRetrieveUser4Device fetches a device id and device key when either is missing
 * and stores them in private preferences. requestRetrieveUser4Config and requestRetrieveUser4Login
 * read those stored values and do nothing useful until both exist. A config reply can open a bind
 * page that carries the id and key, and the login call sends the player's account id, name and
 * grade AES-encrypted with the device key.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 根据渠道和游戏信息，请求是否需要走找回账号的流程
 *
 */
public class RetrieveUser {

    private static final String TAG = "UniSDK RetrieveUser";
    private static final String USER_URL = "https://retrieve.example:8080/";
    private static final String NtUniSdk_SP = "NtUniSdk_SP";
    private static final String NtUniSdkDeviceId_key = "NtUniSdkDeviceId_key";
    private static final String NtUniSdkDeviceKey_key = "NtUniSdkDeviceKey_key";

    private SdkBase mSdkBase;
    private Context myCtx;
    /**
     * Private preferences file that keeps the device id and key across launches; only the getter
     * and setter below touch it.
     */
    private SharedPreferences sp;
    
    RetrieveUser(SdkBase sdkbase, Context ctx){
        mSdkBase = sdkbase;
        myCtx = ctx;
        sp = myCtx.getSharedPreferences(NtUniSdk_SP, Context.MODE_PRIVATE);
    }

    /**
     * 获取该渠道游戏是否开启找回账号逻辑的配置信息
     */
    void requestRetrieveUser4Config() {
        // getPropInt defaults to 0, so the feature stays off unless RETRIEVE_USER is set to
        // exactly 1.
        boolean enabled = mSdkBase.getPropInt("RETRIEVE_USER", 0) == 1;
        if(enabled) {
            String url = USER_URL + String.format(
                    "config?channel=%s&gameid=%s&platform=%s", mSdkBase.getChannel(), mSdkBase.getPropStr("JF_GAMEID"), mSdkBase.getPlatform());
            UniSdkUtils.d(TAG, "requestRetrieveUser4Config url:"+url);
            NetUtil.wget(url, new WgetDoneCallback() {
                @Override
                public void ProcessResult(String _result) {
                    if(_result != null) {
                        UniSdkUtils.d(TAG, "requestRetrieveUser4Config result:"+_result);
                        JSONTokener mJsonTokener = new JSONTokener(_result);
                        try {
                            JSONObject mJsonObject = (JSONObject) mJsonTokener.nextValue();
                            // optBoolean reads a missing or non-boolean enable_bind as false, so
                            // only an explicit true goes on to the bind step.
                            boolean enableBind = mJsonObject.optBoolean("enable_bind");
                            if(enableBind==true) {
                                final String did = getNtUniSdkSp(NtUniSdkDeviceId_key); 
                                final String dkey = getNtUniSdkSp(NtUniSdkDeviceKey_key);
                                // The stored id and key are appended to the address the server
                                // returned, so a url value U becomes
                                // U?device_id=ID&device_key=KEY; the log line below prints only U.
                                final String bindUrl = mJsonObject.optString("url") + String.format("?device_id=%s&device_key=%s", did, dkey);
                                
                                // 不在日志中输出设备key
                                UniSdkUtils.d(TAG, "bindUrl:"+mJsonObject.optString("url"));
                                // the device key travels in the bind address, so only an https one is opened
                                if(!TextUtils.isEmpty(did) && !TextUtils.isEmpty(dkey) && mJsonObject.optString("url").startsWith("https://")) {
                                    // 展现绑定界面
                                    ((Activity)myCtx).runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            // runOnUiThread needs myCtx to be an Activity. The
                                            // VIEW intent on the bind address lets the system
                                            // choose a handler, and FLAG_ACTIVITY_NEW_TASK starts
                                            // it in its own task.
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(bindUrl);
                                            intent.setData(content_url);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            myCtx.startActivity(intent);
                                        }
                                    });
                                } else {
                                    UniSdkUtils.d(TAG, "RetrieveUser not bind");
                                }
                            }
                        } catch (JSONException jsonEx) {
                            UniSdkUtils.d(TAG, "requestRetrieveUser4Config:"+jsonEx.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * 设备id或设备key缺失时，向服务器申请并保存
     */
    void requestRetrieveUser4Device() {
        boolean enabled = mSdkBase.getPropInt("RETRIEVE_USER", 0) == 1;
        String did = getNtUniSdkSp(NtUniSdkDeviceId_key); 
        String dkey = getNtUniSdkSp(NtUniSdkDeviceKey_key);
        // The server is asked only when the feature is on and at least one stored value is empty,
        // so once both are saved this method sends no request.
        if(enabled && (TextUtils.isEmpty(did) || TextUtils.isEmpty(dkey))) {
            String url = USER_URL + String.format(
                    "device?channel=%s&gameid=%s&platform=%s&imsi=%s&mac=%s&mobilemodel=%s", mSdkBase.getChannel()
                    , mSdkBase.getPropStr("JF_GAMEID")
                    , mSdkBase.getPlatform()
                    , UniSdkUtils.getMobileIMSI(myCtx)
                    , UniSdkUtils.getMacAddress(myCtx)
                    , UniSdkUtils.getMobileModel()
                    );
            UniSdkUtils.d(TAG, "requestRetrieveUser4Device url:"+url);
            NetUtil.wget(url, new WgetDoneCallback() {
                @Override
                public void ProcessResult(String _result) {
                    if(_result != null) {
                        // 返回内容含设备key，不输出到日志
                        UniSdkUtils.d(TAG, "requestRetrieveUser4Device result received");
                        JSONTokener mJsonTokener = new JSONTokener(_result);
                        try {
                            JSONObject mJsonObject = (JSONObject) mJsonTokener.nextValue();
                            // optString yields "" for an absent field, and that empty value is
                            // saved as is, so a later call of this method asks the server again.
                            String dId = mJsonObject.optString("device_id");
                            String dKey = mJsonObject.optString("device_key");
                            setNtUniSdkSp(NtUniSdkDeviceId_key, dId);
                            setNtUniSdkSp(NtUniSdkDeviceKey_key, dKey);
                        } catch (JSONException jsonEx) {
                            UniSdkUtils.d(TAG, "requestRetrieveUser4Device:"+jsonEx.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传用户的相关信息（对用户信息进行加密）
     */
    void requestRetrieveUser4Login() {
        boolean enabled = mSdkBase.getPropInt("RETRIEVE_USER", 0) == 1;
        String did = getNtUniSdkSp(NtUniSdkDeviceId_key); 
        String dkey = getNtUniSdkSp(NtUniSdkDeviceKey_key);
        String aid = mSdkBase.getPropStr("USERINFO_AID");
        String nickname = mSdkBase.getPropStr("USERINFO_NAME");
        String grade = mSdkBase.getPropStr("USERINFO_GRADE");
        
        // Both stored values must be non-empty: the key is needed to encrypt the payload and the
        // id names the device in the request.
        enabled = enabled && !TextUtils.isEmpty(did);
        enabled = enabled && !TextUtils.isEmpty(dkey);
        
        if (enabled) {
            JSONObject mJsonObject2 = new JSONObject();
            try {
                mJsonObject2.put("aid", aid);
                mJsonObject2.put("nickname", nickname);
                mJsonObject2.put("grade", grade);
                // encrypt returns an empty string on any failure, and the request is still sent
                // with that empty data value.
                String enc_data = encrypt(dkey, mJsonObject2.toString());
                String url = USER_URL + String.format("login?device_id=%s&data=%s", did, enc_data);
                UniSdkUtils.d(TAG, "requestRetrieveUser4Login:"+url);
                NetUtil.wget(url, new WgetDoneCallback() {
                    @Override
                    public void ProcessResult(String _result) {
                        UniSdkUtils.d(TAG, "requestRetrieveUser4Login:"+_result);
                    }
                });
            } catch (JSONException jsonEx2) {
                UniSdkUtils.d(TAG, "requestRetrieveUser4Login:"+jsonEx2.getMessage());
            }
        } else {
            UniSdkUtils.d(TAG, "RetrieveUser not open");
        }

    }

    /**
     * commit writes synchronously before returning.
     */
    private void setNtUniSdkSp(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * Returns "" for an absent key, which is why callers test with TextUtils.isEmpty rather than
     * for null.
     */
    private String getNtUniSdkSp(String key) {
        return sp.getString(key, "");
    }

    /**
     * Produces lowercase hex, two characters per byte. The & 0xFF stops negative bytes from
     * sign-extending, so -1 gives "ff", and 10 gives "a", which is padded to "0a".
     */
    private String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    // 设备key前16位作为AES密钥，其余部分作为IV
    private String encrypt(String deviceKey, String data) {
        String encrypted_data = "";
        // Shorter keys skip encryption and return "". AES-CBC also needs a 16-byte IV, so with
        // ASCII characters under the default charset a 32-character key works. Other lengths make
        // init throw, which the catch logs before "" is returned.
        if(deviceKey.length()>=16) {
            try {
                String sKey = deviceKey.substring(0, 16);
                String ivParameter = deviceKey.substring(16);
                SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
                IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                // PKCS5 padding rounds the plaintext up to a multiple of 16 bytes, so a 20-byte
                // JSON payload becomes 32 bytes and 64 hex characters.
                byte[] encrypted = cipher.doFinal(data.getBytes());
                encrypted_data = parseByte2HexStr(encrypted);
            } catch (Exception ex) {
                UniSdkUtils.d(TAG, ex.getMessage());
            }
        } else {
            UniSdkUtils.d(TAG, "encrypt deviceKey error");
        }
        return encrypted_data;
    }
}
