/*
 * Keeps one Platform object reachable from native code. The constructor registers the native
 * class. initialize() publishes this object in the static instance field, and onDestroy() clears
 * that field only while it still holds this object. getInstance() returns null, and logs that,
 * before initialize() or after onDestroy().
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

/**
 * Registers its native class in the constructor. instance is published by initialize() and
 * dropped by onDestroy().
 */
public class Platform {
    public static Platform instance = null;
    private Activity m_activity = null;
    private static final String TAG = "Messiah Platform";

    public Platform(Activity act) {
        m_activity = act;
        NativeRegisterClass();
    }

    static {
        System.loadLibrary("Game");
    }
    public static native void NativeRegisterClass();

    public static Platform getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (instance == this) {
            instance = null;
        }
    }
}
