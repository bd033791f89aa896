package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;

/**
 * The game's chat: owns the voice engine, started by initialize() and closed by onDestroy().
 * Registers its native class in the constructor; instance is published by initialize().
 */
public class CCChat {
    public static CCChat instance = null;
    private Activity m_activity = null;
    private boolean m_voice_started = false;
    private static final String TAG = "Messiah CCChat";

    public CCChat(Activity act) {
        m_activity = act;
        NativeRegisterClass();
    }

    static {
        System.loadLibrary("Game");
    }
    public static native void NativeRegisterClass();

    public static CCChat getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public void initialize() {
        instance = this;
        if (!m_voice_started) {
            int ret = CCVoiceEngine.StartCCMini(m_activity);
            Log.d(TAG, "StartCCMini: " + ret);
            m_voice_started = ret == 0;
        }
    }

    public void onDestroy() {
        if (m_voice_started) {
            Log.d(TAG, "CloseCCMini: " + CCVoiceEngine.CloseCCMini());
            m_voice_started = false;
        }
        if (instance == this) {
            instance = null;
        }
    }
}
