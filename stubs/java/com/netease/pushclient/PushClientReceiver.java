/*
 * Stand-in for the push client library's com.netease.pushclient.PushClientReceiver (not
 * available): receives NativePushManager's alarms and posts their message as a notification,
 * skipped while the app is in front unless forceShowMsgOnFront.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    protected boolean forceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NativePushManager.ACTION_ALARM.equals(intent.getAction())) {
            return;
        }
        NativePushManager.fired(intent.getStringExtra("pid"));
        onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("appId"),
                intent.getStringExtra("title"), intent.getStringExtra("content")));
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage msg) {
        if (PushManager.isAppInFront() && !forceShowMsgOnFront) {
            return;
        }
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, PushManager.CHANNEL_ID) : new Notification.Builder(context);
        b.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getMsg())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            b.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((msg.getAppId() + msg.getTitle() + msg.getMsg()).hashCode(), b.build());
    }
}
