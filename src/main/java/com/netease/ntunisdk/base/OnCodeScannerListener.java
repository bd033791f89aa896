/*
 * Receives a code-scanner result as an int code and result text.
 */
package com.netease.ntunisdk.base;

public interface OnCodeScannerListener {
    void codeScannerFinish(int code, String result);
}
