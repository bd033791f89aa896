/*
 * Two exit outcomes: leave the app, or the exit view failed.
 */
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();
    void onOpenExitViewFailed();
}
