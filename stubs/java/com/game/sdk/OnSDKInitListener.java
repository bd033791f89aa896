// Stand-in for the FY channel SDK's init listener (com.game.sdk.OnSDKInitListener); only the members its callers use.
package com.game.sdk;

public interface OnSDKInitListener {
    void initSuccess();

    void initFailure();
}
