// Stand-in for the Baidu game SDK (com.baidu.gamesdk): the pause page shown when the game comes back
// from the background; here it is shown and closed at once, which tells the listener.
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAdPage {

    public interface Listener {
        void onClose();
    }

    private final Activity activity;
    private final Listener listener;
    private boolean stopped;

    public ActivityAdPage(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStop() {
        stopped = true;
    }

    public void onResume() {
        if (stopped) {
            stopped = false;
            Log.d("BDGameSDK", "pause page shown and closed on " + activity.getClass().getSimpleName());
            listener.onClose();
        }
    }
}
