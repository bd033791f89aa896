package com.yl.sdk.standard;

import com.yl.sdk.standard.beans.SDKKitResponse;

/**
 * Receives every answer of the core. resFlag names the operation: 0 init, 1 login, 3 logout,
 * 4 exit, 6 pay, 16 order query.
 */
public interface ISDKKitCallBack {
    void onResponse(SDKKitResponse response, int resFlag);

    void onError(SDKKitResponse response, int resFlag);
}
