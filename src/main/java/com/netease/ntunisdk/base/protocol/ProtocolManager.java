/*
 * Shows the protocol text to a user and ends the app when the user rejects it. init warns when the
 * bundled default text is missing and starts a background fetch of the latest text. showProtocol
 * checks per uid whether the text must be shown, reads the stored text on a worker thread and then
 * builds a ProtocolDialog on the UI thread. showProtocol reads whatever id/version the preferences
 * hold at that moment, so a download that init started and that is still running is picked up only
 * on a later call. killProcess is what the dialog's reject button calls.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolDialog;
import com.netease.ntunisdk.base.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {

    private static final String TAG = "UniSDK-protocol-manager";

    private Activity mActivity;

    public ProtocolManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Finds the current process name by matching its pid in the running-process list, then kills
     * the app's sub-processes and finally itself.
     */
    public static void killProcess(Context context) {
        String mainProcessName = "";
        int id = Process.myPid();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo proInfo : runningAppProcesses) {
            if (id == proInfo.pid) {
                mainProcessName = proInfo.processName;
                break;
            }
        }
        UniSdkUtils.i(TAG, "mainProcessName = " + mainProcessName);

        // No matching entry leaves the name empty, so only the current process is killed.
        if (TextUtils.isEmpty(mainProcessName)) {
            Process.killProcess(id);
        } else {
            // kill the app's sub-processes first, then the main process
            List<Integer> killProcessIds = new ArrayList<Integer>();
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                UniSdkUtils.i(TAG, process.processName);
                // Selects names that contain the main name but differ from it, e.g. "com.app:push"
                // for main "com.app".
                if (process.processName.contains(mainProcessName) && !process.processName.equals(mainProcessName)) {
                    UniSdkUtils.i(TAG, "add " + process.pid);
                    killProcessIds.add(process.pid);
                }
            }
            for (Integer pId : killProcessIds) {
                UniSdkUtils.i(TAG, "id = " + pId);
                Process.killProcess(pId);
            }
            // The own pid goes last, because once it is killed no further code in this method
            // runs.
            Process.killProcess(id);
        }
    }

    /**
     * getProtocolText falls back to the asset checked here, so a missing asset only shows a
     * warning toast. The fetch is skipped when offline.
     */
    public void init() {
        if (!FileUtil.isAssetsFileExist(mActivity, ProtocolProvider.PROTOCOL_DEFAULT_FILE_NAME)) {
            Toast.makeText(mActivity, "没有拷贝默认协议文本(" + ProtocolProvider.PROTOCOL_DEFAULT_FILE_NAME + ")到assets", Toast.LENGTH_LONG).show();
        }

        if (UniSdkUtils.isNetworkAvailable(mActivity)) {
            // checkLatestProtocol does a blocking HTTP GET, so it runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProtocolProvider.checkLatestProtocol(mActivity);
                }
            }).start();
        }
    }


    /**
     * force skips the per-uid acceptance check and is also passed to the dialog as compact, which
     * gives it a single confirm button instead of accept/reject.
     */
    public void showProtocol(final String uid, final boolean force) {
        UniSdkUtils.i(TAG, "showProtocol >> uid = " + uid);
        if (force || ProtocolProvider.checkNeedShowProtocolByUid(mActivity, uid)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text may be read from a file, so it is loaded off the UI thread. The
                    // dialog itself must be created on the UI thread.
                    final String protocolTxt = ProtocolProvider.getProtocolText(mActivity);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProtocolDialog dialog = new ProtocolDialog(mActivity, uid);
                            dialog.show(protocolTxt, force);
                        }
                    });
                }
            }).start();
        } else {
            UniSdkUtils.i(TAG, "no need showCompactView ");
        }
    }
}
