/*
 * Callbacks for channel connect, disconnect and option-selection outcomes.
 */
package com.netease.ntunisdk.base;

public interface OnConnectListener {
    void onConnectToChannelFinished(int code);
    void onDisConnectToChannelFinished(int code);
    void onSelectChannelOptionFinished(boolean connected);
}
