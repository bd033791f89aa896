package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;

import java.security.MessageDigest;

/**
 * Fetches the features published for the game and channel: first the md5 of the feature file,
 * then, in FeatureMd5Callback, the file itself, whose features are set as props only when its
 * content matches that md5.
 */
public class FeatureUpdate {
    private static final String TAG = "UniSDK FeatureUpdate";
    private static final String FEATURE_HOST = "http://features.example/";

    public static void updateFeature(SdkBase inst) {
        String gameId = inst.getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(gameId)) {
            UniSdkUtils.d(TAG, "no JF_GAMEID, no feature update");
            return;
        }
        String featureUrl = FEATURE_HOST + gameId + "/" + inst.getChannel() + ".json";
        NetUtil.wget(featureUrl + ".md5", new FeatureMd5Callback(featureUrl, inst));
    }

    /** Lower-case hex md5 of the content. */
    public static String md5Hex(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "md5: " + e);
            return "";
        }
    }
}
