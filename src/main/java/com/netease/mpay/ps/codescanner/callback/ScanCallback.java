package com.netease.mpay.ps.codescanner.callback;

/**
 * Told how a scan ended: completed, or failed with a message.
 */
public interface ScanCallback {
    void onComplete();

    void onError(String errMsg);
}
