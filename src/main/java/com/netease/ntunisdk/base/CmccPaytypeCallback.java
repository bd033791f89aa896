/*
 * Keeps sdkBase.cmccPaytype in step with a copy cached in the given preferences, based on the text
 * body of a payment-type query. A reply with code S_OK replaces both the field and the cached
 * value. Every other outcome restores the field from the cache, and keeps its current value when
 * nothing is cached.
 */
package com.netease.ntunisdk.base;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import org.json.JSONException;
import org.json.JSONObject;

class CmccPaytypeCallback implements WgetDoneCallback {
    final SdkBase sdkBase;
    final SharedPreferences preferences;

    CmccPaytypeCallback(SdkBase sdkBase, SharedPreferences preferences) {
        this.sdkBase = sdkBase;
        this.preferences = preferences;
    }

    @Override
    public void ProcessResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject mJSONObject = new JSONObject(result);
                String code = mJSONObject.getString("code");
                if ("S_OK".equals(code)) {
                	// getString throws when data is absent, so the save is skipped and control
                	// lands in the catch fallback below.
                	sdkBase.cmccPaytype = mJSONObject.getString("data");
                	SharedPreferences.Editor editor = preferences.edit();
                	editor.putString("CMCC_PAYTYPE", sdkBase.cmccPaytype);
                	editor.commit();
                } else {
                	sdkBase.cmccPaytype = preferences.getString("CMCC_PAYTYPE",sdkBase.cmccPaytype);
                }
            } else {
            	sdkBase.cmccPaytype = preferences.getString("CMCC_PAYTYPE",sdkBase.cmccPaytype);
            }
            UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + sdkBase.cmccPaytype);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "queryCmccPaytype parse json error");
            // A missing code or data key and malformed text all end here, so a bad reply never
            // clears a value that was cached earlier.
            sdkBase.cmccPaytype = preferences.getString("CMCC_PAYTYPE", sdkBase.cmccPaytype);
        }
    }
}
