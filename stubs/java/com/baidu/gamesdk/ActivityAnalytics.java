// Stand-in for the Baidu game SDK (com.baidu.gamesdk): counts the time the game's activity is in front.
package com.baidu.gamesdk;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

public class ActivityAnalytics {
    private final Activity activity;
    private long resumedAt;
    private long foregroundMillis;

    public ActivityAnalytics(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onPause() {
        if (resumedAt > 0) {
            foregroundMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
        Log.d("BDGameSDK", activity.getClass().getSimpleName() + " in front for " + foregroundMillis + " ms");
    }
}
