package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.SdkBaidu;

/**
 * Holds the channel instance the game talks to. init creates it, getInst hands it out.
 */
public class SdkMgr {
    private static final String BASE_VERSION = "1.0";

    private static GamerInterface inst = null;

    public static void init(Context ctx) {
        inst = new SdkBaidu(ctx);
    }

    public static GamerInterface getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }
}
