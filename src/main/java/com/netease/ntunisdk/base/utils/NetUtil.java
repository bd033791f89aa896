/*
 * request does every fetch: it opens the connection, sets the method and timeouts, writes a form
 * body when one is given and returns the UTF-8 text of a 2xx answer, else null. doGet is request
 * with no body, and wget and wgetIncludeNewLine differ only in whether fetchAsync strips line
 * breaks. request is package-visible and HTTPQueue calls it directly.
 */
package com.netease.ntunisdk.base.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP fetches. wget and wgetIncludeNewLine run on a thread of their own and hand the body
 * to the callback there; doGet blocks the caller.
 */
public class NetUtil {
    private static final String TAG = "UniSDK NetUtil";
    /**
     * Milliseconds, used for both the connect and the read timeout, each limit applying on its
     * own.
     */
    private static final int TIMEOUT = 15000;

    /** The body with its line breaks removed. */
    public static void wget(final String url, final WgetDoneCallback callback) {
        fetchAsync(url, false, callback);
    }

    /** The body exactly as served, line breaks kept. */
    public static void wgetIncludeNewLine(final String url, final WgetDoneCallback callback) {
        fetchAsync(url, true, callback);
    }

    public static String doGet(String url) {
        return request("GET", url, null);
    }

    private static void fetchAsync(final String url, final boolean keepNewLine, final WgetDoneCallback callback) {
        // Each call starts a new thread; the callback runs on it, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = doGet(url);
                if (body != null && !keepNewLine) {
                    // Both CR and LF are removed, so a body of two lines a and b becomes ab.
                    body = body.replace("\r", "").replace("\n", "");
                }
                if (callback != null) {
                    callback.ProcessResult(body);
                }
            }
        }).start();
    }

    /** Sends one request; the body of a 2xx answer, else null. */
    static String request(String method, String url, String body) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // With no body nothing is written, so GET requests carry no payload.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // A non-2xx code returns null without reading the body.
            if (code < 200 || code >= 300) {
                Log.w(TAG, method + " " + url + " answered " + code);
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileUtil.copy(conn.getInputStream(), bos);
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            // Disconnect runs on success, failure and early return alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
