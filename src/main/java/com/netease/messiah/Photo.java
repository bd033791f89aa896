/*
 * Lets the player take a camera photo or pick one from the library, crops it to a square, saves it
 * as a PNG and reports its path and size to native code. The order is: constructor, initialize(),
 * then initPath(). initPath() writes through the static instance, and selectPhoto() and
 * onActivityResult() need the files it sets. The host activity must forward its results to
 * onActivityResult(). That method chains a capture or pick into a crop, and a finished crop into
 * the save and native callback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.game.sdk.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;

public class Photo {
    public static Photo instance = null;
    /**
     * Static, so each new Photo replaces the activity used by every instance and by initPath().
     */
    private static Activity m_activity = null;
    private String m_pick_root = null;
    /**
     * Request code for the camera intent. It is 0 until initialize() replaces it with the absolute
     * value of this object's hash code.
     */
    private int REQUEST_CAPTURE = 0;
    private File m_captureFile = null;
    private File m_cropFile = null;

    public Photo(Activity act) {
        m_activity = act;
    }

    static {
        System.loadLibrary("Game");
    }
    public static native void OnGetPhotoPathCallback(String path, int width, int height);
    public static native void NativeRegisterClass();

    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null) {
            Log.d("Messiah Photo", "instance is null");
        }
        return instance;
    }

    /**
     * Capture goes to <writablePath>/LocalData/capture_img/messiah_capture.jpg and crop output to
     * "cropped" in the cache dir. Missing folders are created. Needs instance set by initialize().
     */
    public static void initPath(String writablePath) {
        instance.m_pick_root = writablePath + "/LocalData/capture_img";
        Log.i("Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));
        File pickRoot = new File(instance.m_pick_root);
        if(!pickRoot.exists()){
            pickRoot.mkdirs();
        }
        if(!m_activity.getCacheDir().exists()){
            m_activity.getCacheDir().mkdirs();
        }
        instance.m_captureFile = new File(pickRoot, "messiah_capture.jpg");
        instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
        REQUEST_CAPTURE = Math.abs(this.hashCode());
    }

    /**
     * Returns true for the camera, pick and crop request codes even when the user cancelled, and
     * false for any other code. The camera code is checked first, so it wins if it ever equals a
     * Crop code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("Photo", String.format("Photo CAPTURE"));
                // The camera writes to m_captureFile through EXTRA_OUTPUT, so the result is read
                // from that file. If the file is missing, the flow stops here.
                if (m_captureFile.exists()) {
                    new Crop(Uri.fromFile(m_captureFile)).output(Uri.fromFile(m_cropFile)).asSquare().start(m_activity);
                }
            }
            return true;
        }
        if (requestCode == Crop.REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("Photo", String.format("Photo PICK"));
                try {
                    // Any failure here, including a null result intent, is printed and ends the
                    // flow.
                    new Crop(data.getData()).output(Uri.fromFile(m_cropFile)).asSquare().start(m_activity);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = Crop.getOutput(data);
                FileOutputStream fileStream = null;
                try {
                    Bitmap resultBitmap = MediaStore.Images.Media.getBitmap(m_activity.getContentResolver(), uri);
                    // The file name is the bitmap's hash code in hex, so a hash of 255 gives
                    // "ff.png" in m_pick_root.
                    int imgHash = resultBitmap.hashCode();
                    String fileName = String.format("%s.png", Integer.toHexString(imgHash));
                    File file = new File(m_pick_root, fileName);
                    int width = resultBitmap.getWidth();
                    int height = resultBitmap.getHeight();
                    // A full-size copy from (0,0) is compressed. PNG is lossless and ignores the
                    // quality value of 100.
                    Bitmap savedBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, width, height);
                    fileStream = new FileOutputStream(file);
                    savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                    // Closed before the native callback so the file is complete when native code
                    // reads it. The finally block closes it again, which also covers exceptions
                    // thrown before this line.
                    fileStream.close();
                    Log.i("OnGetPhotoPathCallback",
                            String.format("Photo OnGetPhotoPathCallback: %s %d %d", file.getAbsolutePath(), width, height));
                    OnGetPhotoPathCallback(file.getAbsolutePath(), width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileStream != null) {
                            fileStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        return false;
    }

    public void selectPhoto() {
        Log.i("Photo", String.format("Photo selectPhoto"));
        // Not cancelable by back or an outside touch. Cancel only closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity)
                .setTitle(R.string.messiah_pick_image)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks the camera app to write the full image to m_captureFile, which
                        // onActivityResult() checks under REQUEST_CAPTURE.
                        Uri imageUri = Uri.fromFile(m_captureFile);
                        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        capture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        Log.i("Photo", String.format("Photo messiah_pick_from_camera"));
                        m_activity.startActivityForResult(capture, REQUEST_CAPTURE);
                    }
                })
                .setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("Photo", String.format("Photo messiah_pick_from_library"));
                        // Crop's picker reports back under Crop.REQUEST_PICK.
                        Crop.pickImage(m_activity);
                    }
                })
                .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                ;
        // Deleting the old files first means the exists() check in onActivityResult() only sees a
        // file written by this capture. Creating and showing the dialog on the UI thread lets
        // selectPhoto() be called from any thread.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_cropFile.exists()) {
                    m_cropFile.delete();
                }
                if (m_captureFile.exists()) {
                    m_captureFile.delete();
                }
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
