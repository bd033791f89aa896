/*
 * Reads assets and files as text and writes text to files, reporting failure as null or false
 * instead of throwing; every read goes through readAll, which buffers the whole stream in memory
 * by way of copy.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean isAssetsFileExist(Context ctx, String name) {
        try {
            // Opening the asset and closing it at once is the existence test; a missing name
            // raises IOException.
            ctx.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The asset as UTF-8 text, or null when it cannot be read. */
    public static String readAssetsFileAsString(Context ctx, String name) {
        try {
            return readAll(ctx.getAssets().open(name), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The file as text, or null when it cannot be read. */
    public static String readFile(String path, String charset) {
        try {
            return readAll(new FileInputStream(path), charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        File parent = new File(path).getParentFile();
        // Missing parent directories are made first; if that fails, the open below throws and the
        // method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // append true adds to the end; false truncates the file first.
            fos = new FileOutputStream(path, append);
            fos.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closing in finally releases the file even when write fails; an error on close is
            // ignored, so a completed write still reports true.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static String readAll(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(is, bos);
        return bos.toString(charset);
    }

    /** Copies the stream to its end into os, then closes the stream. */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        try {
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; os is left open for
            // the caller.
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
    }
}
