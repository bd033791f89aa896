/*
 * One callback, continueGame, taking nothing and returning nothing.
 */
package com.netease.ntunisdk.base;

public interface OnContinueListener {
    void continueGame();
}
