package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    /** res is the response body, or null when the request failed. Returning true asks for a retry. */
    boolean processResult(String res, String transParam);
}
