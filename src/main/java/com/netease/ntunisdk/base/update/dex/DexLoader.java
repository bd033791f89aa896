/*
 * Builds a check request from the main instance followed by the login and other instances, sends
 * it through NetUtil.wget and reads the md5 answer on that fetch's own thread. The answer is
 * compared with md5Of the dex stored in the app's files directory, and md5Of yields an empty
 * string for a missing or unreadable file, so such a file differs from any announced md5. fetch
 * then downloads on that same thread and swaps the new file in only after checking it. No state is
 * kept between calls.
 */
package com.netease.ntunisdk.base.update.dex;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.FeatureUpdate;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Keeps the SDK's update dex current. The check URL is asked, with the game, base version and
 * channel versions, for the md5 of the latest dex, and a different one is fetched from the
 * download URL for the next start. With no check URL set it checks nothing.
 */
public class DexLoader {
    private static final String TAG = "UniSDK DexLoader";
    private static final String DEX_NAME = "unisdk_update.dex";

    public static void startCheck(final Context ctx, SdkBase inst, Collection<SdkBase> loginInsts,
                                  Collection<SdkBase> insts, String gameId, String baseVersion,
                                  String checkUrl, final String downloadUrl) {
        if (TextUtils.isEmpty(checkUrl)) {
            UniSdkUtils.d(TAG, "no update url, no check");
            return;
        }
        // The dex has a fixed name in the app's private files directory, and its download goes to
        // the same path plus .tmp.
        final File dex = new File(ctx.getFilesDir(), DEX_NAME);
        // Entries are channel:version pairs joined by commas, main instance first: main a:1.0 and
        // one login instance b:2.0 give a:1.0,b:2.0, sent encoded as a%3A1.0%2Cb%3A2.0.
        StringBuilder channels = new StringBuilder(inst.getChannel() + ":" + inst.getSDKVersion());
        for (Collection<SdkBase> group : java.util.Arrays.asList(loginInsts, insts)) {
            for (SdkBase b : group) {
                channels.append(',').append(b.getChannel()).append(':').append(b.getSDKVersion());
            }
        }
        String url;
        try {
            // A null gameId is sent as an empty value.
            url = checkUrl + "?gameid=" + URLEncoder.encode(gameId == null ? "" : gameId, "UTF-8")
                    + "&base=" + URLEncoder.encode(baseVersion, "UTF-8")
                    + "&channels=" + URLEncoder.encode(channels.toString(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this return is not reached in
            // practice.
            return;
        }
        NetUtil.wget(url, new WgetDoneCallback() {
            @Override
            public void ProcessResult(String result) {
                String md5 = null;
                try {
                    // optString gives an empty string when the key is absent, and md5 stays null
                    // on any parse failure, including a failed fetch that hands in null; the check
                    // below treats both as no update.
                    md5 = new JSONObject(result).optString("md5");
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "update check answered no json");
                }
                // Case is ignored, so an upper-case md5 from the server still matches; fetch
                // blocks this wget thread for the whole download.
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(dex)) && !TextUtils.isEmpty(downloadUrl)) {
                    fetch(downloadUrl, md5, dex);
                }
            }
        });
    }

    private static void fetch(String downloadUrl, String md5, File dex) {
        // Writing to a side file keeps the current dex whole, so a broken download never leaves a
        // partial dex at the real path.
        File tmp = new File(dex.getPath() + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(tmp);
            FileUtil.copy(is, fos);
            fos.close();
            conn.disconnect();
            // The new dex is kept only when its digest matches the announced md5 and the rename
            // succeeds; otherwise the side file is removed and the old dex stays.
            if (md5.equalsIgnoreCase(md5Of(tmp)) && tmp.renameTo(dex)) {
                UniSdkUtils.i(TAG, "update dex fetched for the next start");
            } else {
                UniSdkUtils.w(TAG, "update dex md5 differs, dropped");
                tmp.delete();
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "update dex fetch failed: " + e);
            tmp.delete();
        }
    }

    private static String md5Of(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileUtil.copy(new java.io.FileInputStream(file), bos);
            return FeatureUpdate.md5Hex(bos.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }
}
