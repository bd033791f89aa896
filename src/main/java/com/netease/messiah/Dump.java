/*
 * Connects the native game library to the crash-reporting library. initialize() publishes this
 * object as the static instance and reads the project id, app key and engine version from native
 * code. It stores them with the crash handler, installs a crash callback that attaches the script
 * stack, starts crash handling, and then registers the class with native code. The other public
 * methods wrap their arguments in a small Runnable and hand it to the activity's UI thread, so the
 * crash library is touched only there.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.DeviceInfo;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

import java.util.Map;

public class Dump {
    private final String TAG = "Messiah Dump";
    private Activity m_activity = null;
    /**
     * Set only by initialize(). It stays null until then, and getInstance() just logs that case
     * and returns null to its caller.
     */
    public static Dump instance = null;

    public Dump(Activity act) {
        m_activity = act;
    }

    static {
        // The native methods below resolve against the Game library, which loads once when this
        // class is first initialized.
        System.loadLibrary("Game");
    }
    public static native String NativeGetProjectId(AssetManager am);
    public static native String NativeGetAppKey(AssetManager am);
    public static native String NativeGetEngineVersion(AssetManager am);
    public static native String NativeGetScriptStack();
    public static native void NativeRegisterClass();

    public static Dump getInstance() {
        Log.d("Messiah Dump", "getInstance");
        if (instance == null) {
            Log.d("Messiah Dump", "instance is null");
        }
        return instance;
    }

    /**
     * Carries the version string to the UI thread, where it is passed to the crash handler
     * singleton.
     */
    public class SetResVersionRunnable implements Runnable {
        public SetResVersionRunnable(String ver) {
            _version = ver;
        }
        String _version;

        @Override
        public void run() {
            Log.d(TAG, "setResVersion");
            AndroidCrashHandler.getInstance().setResVersion(_version);
        }
    }

    public void setResVersion(String ver) {
        m_activity.runOnUiThread(new SetResVersionRunnable(ver));
    }

    /**
     * Writes one key/value pair into the crash handler's shared default post entity, next to the
     * project and appkey params that initialize() puts there.
     */
    public class EntityParamRunnable implements Runnable {
        public EntityParamRunnable(String k, String v) {
            _key = k;
            _param = v;
        }
        String _key;
        String _param;

        @Override
        public void run() {
            Log.d(TAG, "setEntityParam");
            AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam(_key, _param);
        }
    }

    public void setEntityParam(String key, String param) {
        m_activity.runOnUiThread(new EntityParamRunnable(key, param));
    }

    public class PostScriptErrorRunnable implements Runnable {
        public PostScriptErrorRunnable(String filename, String traceback) {
            _filename = filename;
            _traceback = traceback;
        }
        String _filename;
        String _traceback;

        @Override
        public void run() {
            Log.d(TAG, "postScriptError");
            MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
            // Builds a new entity from the default one, rather than calling setFile on the shared
            // default entity as the crash callback does.
            MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
            // The attached file is named after the caller's name plus ".script", so "main" becomes
            // "main.script".
            entity.setFile(_traceback, _filename + ".script", "text/plain");
            networkUtils.postScriptError(entity);
        }
    }

    public void postScriptError(String filename, String traceback) {
        m_activity.runOnUiThread(new PostScriptErrorRunnable(filename, traceback));
    }

    public class PostOtherRunnable implements Runnable {
        public PostOtherRunnable(String title, String msg) {
            _title = title;
            _msg = msg;
        }
        String _title;
        String _msg;

        @Override
        public void run() {
            Log.d(TAG, "postOther");
            MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
            MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
            // Tagged with error_type OTHER and sent through the generic post() instead of
            // postScriptError(). The message body becomes a file named title + ".other".
            entity.setParam("error_type", "OTHER");
            entity.setFile(_msg, _title + ".other", "text/plain");
            networkUtils.post(entity);
        }
    }

    public void postOther(String title, String msg) {
        Log.d(TAG, "postOther");
        m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
    }

    /**
     * Must run before native code relies on getInstance(). Crash handling starts only after
     * project, appkey and engine version are set. A failure to start is logged and swallowed, so
     * NativeRegisterClass() still runs.
     */
    public void initialize() {
        instance = this;
        AssetManager am = m_activity.getAssets();
        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyPostEntity entity = crashHandler.getNetworkUtils().getDefaultPostEntity();
        crashHandler.setCallBack(new MyCrashCallBack() {
            @Override
            public void crashCallBack() {
                Log.d(TAG, "on crash callback");
                String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
                MyPostEntity defaultEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
                defaultEntity.setFile(NativeGetScriptStack(), identity + ".stack", "text/plain");
            }
        });
        String project = NativeGetProjectId(am);
        String appKey = NativeGetAppKey(am);
        String engineVersion = NativeGetEngineVersion(am);
        Log.d(TAG, project);
        Log.d(TAG, appKey);
        Log.d(TAG, engineVersion);
        entity.setParam("project", project);
        entity.setParam("appkey", appKey);
        crashHandler.setEngineVersion(engineVersion);
        try {
            crashHandler.startCrashHandle(m_activity);
        } catch (Exception ex) {
            Log.d(TAG, "fail to start crash hunter");
        }

        NativeRegisterClass();
    }

    /**
     * Returns the device info map, or null if fetching it throws.
     */
    public Map<String, String> getDeviceInfoDict() {
        try {
            DeviceInfo di = DeviceInfo.getInstance();
            return di.getDeviceInfo();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Unlike getDeviceInfoDict(), this never returns null: a null string or any exception gives an
     * empty string.
     */
    public String getDeviceInfo() {
        try {
            DeviceInfo di = DeviceInfo.getInstance();
            String infoStr = di.getDeviceInfoStr(m_activity);
            return infoStr != null ? infoStr : "";
        } catch(Exception e) {

        }
        return "";
    }

}
