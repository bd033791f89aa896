// Stand-in for the SDK framework's plugin event bus (com.yl.sdkkit.framework.channel.plugins.PluginEvents):
// the events are written to the log (tag PluginEvents).
package com.yl.sdkkit.framework.channel.plugins;

import android.content.Context;
import android.util.Log;

public class PluginEvents {
    public static void onOrderCreated(Context context) {
        Log.i("PluginEvents", "order created " + context.getPackageName());
    }

    public static void onLogin(Context context) {
        Log.i("PluginEvents", "login " + context.getPackageName());
    }
}
