/*
 * Receives extended-function calls as a single JSON string.
 */
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
