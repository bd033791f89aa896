/*
 * Told whether a share finished successfully, as a boolean.
 */
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}
