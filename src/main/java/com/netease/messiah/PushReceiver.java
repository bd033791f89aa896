package com.netease.messiah;

import android.content.Context;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

/**
 * Push receiver that shows notifications even while the app is in the foreground.
 */
public class PushReceiver extends PushClientReceiver{
    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage msg)
    {
        // Set before calling super so the base receiver sees it for this message.
        forceShowMsgOnFront = true;
        super.onReceiveNotifyMessage(context, msg);
    }
}
