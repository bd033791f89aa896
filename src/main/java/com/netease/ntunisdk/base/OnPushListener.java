/*
 * Outcomes of push operations: cancelling and sending local pushes, sending push notifications,
 * and reading or setting the user's push choice.
 */
package com.netease.ntunisdk.base;

public interface OnPushListener {
    void onCancelLocalPushFinished(boolean success);
    void onGetUserPushFinished(boolean use);
    void onSendLocalNotificationFinished(int localPushId);
    void onSendPushNotificationFinished(boolean success);
    void onSetUserPushFinished(boolean success);
}
