/*
 * Drives the photo flow of Photo under Robolectric. Each test opens the chooser through
 * selectPhoto, presses a dialog button, then feeds activity results back through the activity's
 * shadow and checks which activity starts next and what the engine is told. setUp finds the folder
 * where saved images are expected and drains EngineCalls first, so each test's assertions see only
 * its own engine calls. Images are real PNG files written by image, because the flow reacts to
 * whether a file exists.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.game.sdk.host.AppRunner;
import com.game.sdk.host.EngineCalls;
import com.netease.game.MessiahNativeActivity;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class PhotoTest {
    private ShadowActivity shadow;
    private File pickRoot;

    @Before
    public void setUp() throws Exception {
        MessiahNativeActivity activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        shadow = shadowOf(activity);
        // The field is set with a null target, so it must be static; it is set to false before
        // getAppFileDirectory is invoked, which is likewise called with a null target.
        Field guard = MessiahNativeActivity.class.getDeclaredField("appFileDirectoryGuard");
        guard.setAccessible(true);
        guard.set(null, false);
        Method dir = MessiahNativeActivity.class.getDeclaredMethod("getAppFileDirectory");
        dir.setAccessible(true);
        // pickRoot is the folder where the final PNG must land; its parent also holds the fake
        // picked image.
        pickRoot = new File((String) dir.invoke(null), "LocalData/capture_img");
        EngineCalls.take();
    }

    @Test
    public void libraryPickIsCroppedAndSavedAsPng() throws Exception {
        // The neutral button starts the library pick, which is expected under Crop.REQUEST_PICK.
        IntentForResult pick = choose(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        Uri picked = Uri.fromFile(image(new File(pickRoot.getParentFile(), "picked.png"), 40, 30));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // getIntExtra returns 0 when the extra is missing, so this fails unless the crop request
        // sets aspectX to 1.
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));

        Uri out = Crop.getOutput(crop.intent);
        // The cropped result has to exist at the crop's own output Uri, so a 32x32 PNG is written
        // there before the result is delivered.
        image(new File(out.getPath()), 32, 32);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // Group 1 captures the path and \2 forces the second number to equal the first;
        // "Photo.OnGetPhotoPathCallback(/d/a.png, 32, 32)" matches, while "…, 32, 30)" would not.
        Matcher m = Pattern.compile("Photo.OnGetPhotoPathCallback\\((.*), (\\d+), \\2\\)").matcher(EngineCalls.take());
        assertTrue(m.find());
        File png = new File(m.group(1));
        assertEquals(pickRoot, png.getParentFile());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
    }

    @Test
    public void cameraCaptureIsCropped() throws Exception {
        IntentForResult capture = choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The first RESULT_OK arrives before any file exists at the capture Uri, so no crop may
        // start; the same result after the file is written must start one.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertNull("no file, no crop", shadow.getNextStartedActivityForResult());
        image(new File(shot.getPath()), 50, 40);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(shot, crop.intent.getData());
    }

    @Test
    public void resultRouting() throws Exception {
        IntentForResult pick = choose(DialogInterface.BUTTON_NEUTRAL);
        // A cancelled pick must start nothing.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        // onActivityResult returns true for a request code it owns even when cancelled, and false
        // for any other code.
        assertTrue(Photo.getInstance().onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_CANCELED, null));
        assertFalse(Photo.getInstance().onActivityResult(Crop.REQUEST_CROP + 1, Activity.RESULT_OK, null));
        // An empty take() shows that none of these results reached the engine.
        assertEquals("", EngineCalls.take());
    }

    /**
     * Clicks the given button of the newest dialog and idles the main looper so work posted by the
     * click runs; returns the next activity started for a result, or null.
     */
    private IntentForResult choose(int button) {
        Photo.getInstance().selectPhoto();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadow.getNextStartedActivityForResult();
    }

    /**
     * Writes a blank w×h ARGB_8888 bitmap as a PNG at quality 100 and returns the same file, so
     * callers can wrap it in a Uri directly.
     */
    private static File image(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
