/*
 * Stand-in for the push client library's com.netease.push.utils.NotifyMessage (not available):
 * one message to notify, as PushClientReceiver hands it to onReceiveNotifyMessage.
 */
package com.netease.push.utils;

public class NotifyMessage {
    private final String mAppId;
    private final String mTitle;
    private final String mMsg;

    public NotifyMessage(String appId, String title, String msg) {
        mAppId = appId;
        mTitle = title;
        mMsg = msg;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMsg() {
        return mMsg;
    }
}
