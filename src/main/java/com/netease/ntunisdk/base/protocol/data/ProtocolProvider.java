/*
 * Keeps the latest protocol text as a file in the app's files directory. A private
 * SharedPreferences file records the protocol id and version of that stored copy, plus one
 * "id-version" acceptance string per uid key. checkLatestProtocol fetches a JSON descriptor and
 * downloads the text when the id differs or the version rose. It writes the file named by id and
 * version, and only then commits the pair. getProtocolText reads the file named by the stored
 * pair, or else the bundled asset. checkNeedShowProtocolByUid and saveConfirmByUid compare and
 * store the same pair, so any change of id or version makes every uid see the text again.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolProvider {

    private static final String TAG = "UniSDK-protocol-provider";

    private static final String PREFERENCES_NAME = "UniSDK_protocol";
    private static final String PREFERENCES_KEY_PROTOCOL_ID = "protocol_id";
    private static final String PREFERENCES_KEY_VERSION = "version";

    /**
     * Descriptor URL used when the COMPACT_URL property is empty.
     */
    private static final String PROTOCOL_HOST_DEFAULT = "http://update.protocol.example/html/latest_default.json";

    private static final String PROTOCOL_FILE_PREFIX = "unisdk_protocol_";
    public static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";

    /**
     * Turns each byte into two lowercase hex chars, high nibble first. For example, byte 0xAF
     * gives v=175, 175>>>4=10 for 'a' and 175&0x0f=15 for 'f'. The & 0xff keeps bytes of 0x80 and
     * above from becoming negative indexes.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xff;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * Does blocking network calls, so callers run it off the UI thread. An empty response, bad
     * JSON, a missing VersionId object or a failed download all leave the stored state unchanged.
     */
    public static void checkLatestProtocol(Context context) {
        String requestUrl = getRequestUrl(context);
        UniSdkUtils.i(TAG, "latest protocol requestUrl = " + requestUrl);
        String result = NetUtil.doGet(requestUrl);
        UniSdkUtils.i(TAG, "latest protocol result = " + result);
        if (!TextUtils.isEmpty(result)) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(result);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "jsonException >> " + e.getMessage());
                return;
            }

            JSONObject protocolObj = jObj.optJSONObject("VersionId");
            if (protocolObj != null) {
                // The protocol id comes from the nested VersionId.Id and the version from the
                // top-level Id. optInt gives 0 for a missing field.
                int serverProtocolId = protocolObj.optInt("Id");
                UniSdkUtils.i(TAG, "server protocolId = " + serverProtocolId);

                int serverVersion = jObj.optInt("Id");
                UniSdkUtils.i(TAG, "server version = " + serverVersion);

                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                int localProtocolId = pref.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
                UniSdkUtils.i(TAG, "localProtocolId = " + localProtocolId);

                int localVersion = pref.getInt(PREFERENCES_KEY_VERSION, 0);
                UniSdkUtils.i(TAG, "localVersion = " + localVersion);

                boolean isDown = false;
                // A different id always downloads, even a lower one. The same id downloads only
                // for a higher version. For example, with local 3/5: server 3/6 downloads, server
                // 4/1 downloads, and server 3/5 does not.
                if (serverProtocolId != localProtocolId) {
                    isDown = true;
                } else {
                    if (serverVersion > localVersion) {
                        isDown = true;
                    }
                }
                if (isDown) {
                    String protocolText = downProtocolText(jObj);
                    if (!TextUtils.isEmpty(protocolText)) {
                        String savePath = getProtocolTextSavePath(context, serverProtocolId, serverVersion);
                        UniSdkUtils.i(TAG, "latest protocol path = " + savePath);
                        // The pair is committed only after the file write succeeds. A failed write
                        // therefore keeps the preferences naming the previously saved file.
                        if (FileUtil.writeFile(savePath, protocolText, false)) {

                            UniSdkUtils.i(TAG, "save protocol info");
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt(PREFERENCES_KEY_PROTOCOL_ID, serverProtocolId);
                            edit.putInt(PREFERENCES_KEY_VERSION, serverVersion);
                            edit.commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the uid has no record or when its record differs from the current
     * "id-version". For example, a uid that accepted "3-5" gets true once 3/6 is stored.
     */
    public static boolean checkNeedShowProtocolByUid(Context context, String uid) {
        boolean result = true;
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uInfo = pref.getString(uid, null);
        if (uInfo != null) {
            UniSdkUtils.i(TAG, "checkProtocolByUid >> uInfo = " + uInfo);
            int localProtocolId = pref.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
            int localVersion = pref.getInt(PREFERENCES_KEY_VERSION, 0);
            String acceptInfo = localProtocolId + "-" + localVersion;

            if (uInfo.equals(acceptInfo)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Takes the Base64 path when FullTextBase64Url is set. That path requires Hash, decodes the
     * body as UTF-8 and returns null unless the MD5 hex matches (case is ignored). When the Base64
     * URL is set but Hash is empty, it returns null without trying FullTextUrl. Only when no
     * Base64 URL exists is FullTextUrl fetched, and that text is returned unchecked.
     */
    private static String downProtocolText(JSONObject obj) {
        String result = null;

        String fullTextBase64Url = obj.optString("FullTextBase64Url");
        if (!TextUtils.isEmpty(fullTextBase64Url)) {
            String md5 = obj.optString("Hash");
            if (!TextUtils.isEmpty(md5)) {
                String downR = NetUtil.doGet(fullTextBase64Url);
                if (!TextUtils.isEmpty(downR)) {
                    try {
                        // If decoding throws, result was never assigned, so null is returned.
                        result = new String(Base64.decode(downR, Base64.DEFAULT), "UTF-8");
                    } catch (Exception e) {
                        return result;
                    }

                    // The hash is taken over the decoded text re-encoded with the platform default
                    // charset.
                    if (md5.equalsIgnoreCase(md5(result))) {
                        UniSdkUtils.i(TAG, "MD5 match");
                    } else {
                        result = null;

                    }
                }
            }
        } else {
            String fullTextUrl = obj.optString("FullTextUrl");
            if (!TextUtils.isEmpty(fullTextUrl)) {
                result = NetUtil.doGet(fullTextUrl);
            }
        }
        return result;
    }

    /**
     * With nothing stored, the pair is 0/0. checkLatestProtocol never writes "unisdk_protocol_0_0"
     * because a server 0/0 equals those defaults, so the asset is read in that case.
     */
    public static String getProtocolText(Context context) {
        String result;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        String textFilePath = getProtocolTextSavePath(context,
                pref.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0),
                pref.getInt(PREFERENCES_KEY_VERSION, 0));

        UniSdkUtils.i(TAG, "textFilePath = " + textFilePath);
        File file = new File(textFilePath);
        if (file.exists()) {
            result = FileUtil.readFile(textFilePath, "UTF-8");
        } else {
            UniSdkUtils.i(TAG, "read default");
            result = FileUtil.readAssetsFileAsString(context, PROTOCOL_DEFAULT_FILE_NAME);
        }
        return result;
    }

    /**
     * For example, id 3 and version 6 give "<filesDir>/unisdk_protocol_3_6", so each pair has its
     * own file.
     */
    private static String getProtocolTextSavePath(Context context, int serverProtocolId, int serverVersion) {
        StringBuilder pathSB = new StringBuilder();
        pathSB.append(context.getFilesDir().getAbsolutePath());
        pathSB.append(File.separator);
        pathSB.append(PROTOCOL_FILE_PREFIX);
        pathSB.append(serverProtocolId).append("_").append(serverVersion);

        return pathSB.toString();
    }

    private static String getRequestUrl(Context context) {
        // The host's COMPACT_URL property overrides the default descriptor URL.
        String requestUrl = SdkMgr.getInst().getPropStr("COMPACT_URL");
        return TextUtils.isEmpty(requestUrl) ? PROTOCOL_HOST_DEFAULT : requestUrl;
    }

    protected final static char[] hexArray = "0123456789abcdef".toCharArray();

    @SuppressLint("DefaultLocale")
    private static String md5(String input) {
        String md5 = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();
            md5 = bytesToHex(messageDigest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Stores the currently stored pair under the uid key, which is exactly the string
     * checkNeedShowProtocolByUid compares against. The dialog's accept button calls it.
     */
    public static void saveConfirmByUid(Context context, String uid) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int localProtocolId = pref.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
        int localVersion = pref.getInt(PREFERENCES_KEY_VERSION, 0);
        String uInfo = localProtocolId + "-" + localVersion;

        UniSdkUtils.i(TAG, "saveConfirmByUid >> uInfo = " + uInfo);
        pref.edit().putString(uid, uInfo).commit();
    }

}
