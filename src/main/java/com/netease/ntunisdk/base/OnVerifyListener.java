/*
 * Verification outcome for a request code, with a message either way.
 */
package com.netease.ntunisdk.base;

public interface OnVerifyListener {
    void onSuccess(int requestCode, String message);
    void onFailure(int requestCode, String message);
}
