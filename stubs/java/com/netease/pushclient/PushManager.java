/*
 * Stand-in for the push client library's com.netease.pushclient.PushManager (not available): no
 * push server here. init keeps the application and follows whether one of its activities is in
 * front; startService sets up the notification channel and the device id; getDevId is made once
 * per install and kept in the app's preferences.
 */
package com.netease.pushclient;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
    static final String CHANNEL_ID = "push";
    private static Context sContext = null;
    private static int sStarted = 0;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == sContext) {
            return;
        }
        sContext = app;
        sStarted = 0;
        ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { sStarted++; }
            public void onActivityStopped(Activity a) { sStarted--; }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    public static void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        getDevId();
    }

    public static String getDevId() {
        SharedPreferences sp = sContext.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
        String id = sp.getString("dev_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("dev_id", id).apply();
        }
        return id;
    }

    static Context getContext() {
        return sContext;
    }

    static boolean isAppInFront() {
        return sStarted > 0;
    }
}
