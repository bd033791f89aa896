/*
 * Lifecycle of a shown view: opened, closed, failed or rewarded.
 */
package com.netease.ntunisdk.base;

public interface OnShowViewListener {
    void onOpened();
    void onClosed();
    void onFailed();
    void onRewarded();
}
