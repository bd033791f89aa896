package com.netease.ntunisdk.base.utils;

public interface WgetDoneCallback {
    /** result is the body that was fetched, or null when the fetch failed. */
    void ProcessResult(String result);
}
