/*
 * Stand-in for the crash reporter's com.netease.androidcrashhandler.AndroidCrashHandler (not
 * available): startCrashHandle installs a default uncaught-exception handler that names the crash,
 * runs the callback, posts the default entity with the Java stack through MyNetworkUtils, then
 * hands the crash on to the handler that was there before.
 */
package com.netease.androidcrashhandler;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler {
    private static AndroidCrashHandler sInstance = null;
    private final MyNetworkUtils mNetworkUtils = new MyNetworkUtils();
    private MyCrashCallBack mCallBack = null;
    private String mCrashIdentity = null;
    private boolean mStarted = false;

    public static synchronized AndroidCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AndroidCrashHandler();
        }
        return sInstance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return mNetworkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        mCallBack = callBack;
    }

    public void setResVersion(String version) {
        mNetworkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    public void setEngineVersion(String version) {
        mNetworkUtils.getDefaultPostEntity().setParam("engine_version", version);
    }

    /** The name of the crash being reported, null before any. */
    public String getCrashIdentity() {
        return mCrashIdentity;
    }

    public void startCrashHandle(Context context) {
        Context app = context.getApplicationContext();
        mNetworkUtils.setContext(app);
        DeviceInfo.getInstance().setContext(app);
        if (mStarted) {
            return;
        }
        mStarted = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                report(e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private void report(Throwable e) {
        mCrashIdentity = UUID.randomUUID().toString();
        try {
            if (mCallBack != null) {
                mCallBack.crashCallBack();
            }
        } catch (Throwable ignored) {
            // the report goes out without what the callback would have added
        }
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        MyPostEntity entity = new MyPostEntity(mNetworkUtils.getDefaultPostEntity());
        entity.setParam("error_type", "JAVA_CRASH");
        entity.setParam("crash_identity", mCrashIdentity);
        entity.setFile(trace.toString(), mCrashIdentity + ".trace", "text/plain");
        mNetworkUtils.post(entity);
    }
}
