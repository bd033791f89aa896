/*
 * Holds the social sharing object seen by native code. The constructor registers the class with
 * native code, and initialize() publishes the static instance.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class Social {
    public static Social instance = null;
    private boolean m_is_init = false;
    private Activity m_context = null;
    private final String TAG = "Messiah Social";

    private boolean m_has_yixin = false;
    private boolean m_has_weibo = false;
    private boolean m_has_weixin = false;

    private static final int MAX_SHARE_SIZE = 1280;
    private static final int THUMB_SIZE = 150;

    public static final int SOCIAL_YIXIN = 1;
    public static final int SOCIAL_SINA_WEIBO = 2;
    public static final int SOCIAL_WEIXIN = 3;

    public Social(Activity activity) {
        m_context = activity;
        NativeRegisterClass();
    }

    static {
        System.loadLibrary("Game");
    }
    public static native void NativeOnShareEnd(int errCode, int shareType, String actType);
    public static native void NativeRegisterClass();

    /**
     * Returns null until some instance has run initialize(). The null case is only logged.
     */
    public static Social getInstance() {
        Log.d("Social", "getSocial");
        if (instance == null) {
            Log.d("Social", "instance is null");
        }
        return instance;
    }

    /**
     * Guarded by m_is_init, so a second call on the same object does nothing. Another Social's
     * initialize() can still replace the instance.
     */
    public void initialize() {
        if (!m_is_init) {
            m_is_init = true;
            instance = this;
        }
    }

    public void shareToFriend(
            int shareType, String title, String text,
            String url, String iconPath, String iconUrl, boolean isGlobal) {
    }
}
