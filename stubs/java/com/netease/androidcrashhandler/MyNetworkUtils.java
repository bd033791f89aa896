/*
 * Stand-in for the crash reporter's com.netease.androidcrashhandler.MyNetworkUtils (not
 * available): no report server here, so a post writes the entity (a "params" file of key=value
 * lines, and each attached file) into a new folder under the directory that the system property
 * "androidcrashhandler.dir" names, the app's files dir by default.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class MyNetworkUtils {
    private static final String TAG = "AndroidCrashHandler";
    private final MyPostEntity mDefaultPostEntity = new MyPostEntity();
    private Context mContext = null;
    private int mPosts = 0;

    void setContext(Context context) {
        mContext = context;
    }

    public MyPostEntity getDefaultPostEntity() {
        return mDefaultPostEntity;
    }

    public File post(MyPostEntity entity) {
        return write(entity, "report");
    }

    public File postScriptError(MyPostEntity entity) {
        return write(entity, "script_error");
    }

    private synchronized File write(MyPostEntity entity, String kind) {
        String root = System.getProperty("androidcrashhandler.dir");
        if (root == null) {
            if (mContext == null) {
                Log.e(TAG, "post before startCrashHandle: nowhere to write");
                return null;
            }
            root = mContext.getFilesDir().getPath();
        }
        File dir = new File(root, kind + "_" + System.currentTimeMillis() + "_" + (++mPosts));
        try {
            if (!dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> e : entity.params.entrySet()) {
                params.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
            save(new File(dir, "params"), params.toString());
            for (String[] f : entity.files) {
                save(new File(dir, f[1]), f[0]);
            }
            Log.i(TAG, "posted " + dir);
            return dir;
        } catch (IOException e) {
            Log.e(TAG, "post failed", e);
            return null;
        }
    }

    private static void save(File file, String content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write((content == null ? "" : content).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
