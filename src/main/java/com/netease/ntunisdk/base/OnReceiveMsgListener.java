/*
 * Told of entering the game with an op and JSON parameters, or of a notification.
 */
package com.netease.ntunisdk.base;

public interface OnReceiveMsgListener {
    void onEnterGame(String op, String jsonParams);
    void onReceivedNotification();
}
