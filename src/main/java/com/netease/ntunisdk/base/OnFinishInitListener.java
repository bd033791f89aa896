/*
 * Told that initialisation finished, with an int result code.
 */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
