package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import org.json.JSONObject;

/**
 * Asks whether the game's players must register their real name on this channel, keeps the
 * answer as the FEATURE_REALNAME prop and tells the listener.
 */
public class RealNameUpdate {
    private static final String TAG = "UniSDK RealNameUpdate";
    private static final String REALNAME_HOST = "http://features.example/realname/";

    public interface RealNameUpdateListener {
        void onRealNameUpdated(boolean needRealName);
    }

    public static void updateFeature(final SdkBase inst, final RealNameUpdateListener listener) {
        String gameId = inst.getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(gameId)) {
            UniSdkUtils.d(TAG, "no JF_GAMEID");
            listener.onRealNameUpdated(inst.hasFeature("FEATURE_REALNAME"));
            return;
        }
        NetUtil.wget(REALNAME_HOST + gameId + "/" + inst.getChannel() + ".json", new WgetDoneCallback() {
            @Override
            public void ProcessResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        inst.setPropInt("FEATURE_REALNAME", new JSONObject(result).optInt("realname", 0));
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "realname result json exception");
                    }
                }
                listener.onRealNameUpdated(inst.hasFeature("FEATURE_REALNAME"));
            }
        });
    }
}
