// Stand-in for the SDK framework's JSON answer callback (com.yl.sdkkit.framework.channel.callback.JsonCallback).
package com.yl.sdkkit.framework.channel.callback;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject json);
}
