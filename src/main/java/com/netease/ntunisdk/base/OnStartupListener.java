/*
 * Startup callbacks: startup done, splash clicked, notice message fetched.
 */
package com.netease.ntunisdk.base;

public interface OnStartupListener {
    void startupDone();
    void onClickSplash();
    void getNoticeMsgDone(String msg);
}
