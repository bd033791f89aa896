/*
 * Tests for MessiahNativeActivity: that setup creates the engine-facing singletons and starts the
 * SDK, that its static getters answer from device and storage state, and how
 * locateAppFileDirectory picks and records a storage directory. setUp drains the recorded engine
 * calls before each launch and clears the static appFileDirectoryGuard. It also keeps the stamp
 * file in which the chosen path is written.
 */
package com.netease.game;

import android.os.Build;
import android.os.Environment;

import com.game.sdk.host.AppRunner;
import com.game.sdk.host.EngineCalls;
import com.netease.messiah.CCChat;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Photo;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.Social;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class MessiahNativeActivityTest {
    private MessiahNativeActivity activity;
    private File stamp;

    @Before
    public void setUp() throws Exception {
        // Drops calls left over from earlier tests, so a later take() returns only this launch's
        // calls.
        EngineCalls.take();
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        // Resets the static guard after launch by reflection, so the directory lookups a test
        // makes are not affected by an earlier one.
        Field guard = MessiahNativeActivity.class.getDeclaredField("appFileDirectoryGuard");
        guard.setAccessible(true);
        guard.set(null, false);
        stamp = new File(activity.getFilesDir(), "messiah_app_file_directory");
    }

    @Test
    public void startCreatesEveryPartAndInitializesTheSdk() {
        assertNotNull(Channel.instance);
        assertNotNull(Dump.instance);
        assertNotNull(Platform.instance);
        assertNotNull(CCChat.instance);
        assertNotNull(Photo.instance);
        assertNotNull(Social.instance);
        assertNotNull(Push.instance);
        assertTrue(Channel.getInstance().isInitialized());
        String calls = EngineCalls.take();
        assertTrue(calls, calls.contains("Channel.NativeOnInitialized()"));
        assertTrue(calls, calls.contains("Dump.NativeGetEngineVersion(AssetManager)"));
        assertTrue(Channel.splashdialog.isShowing());
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(Push.getPushDevId().isEmpty());
    }

    @Test
    public void staticGettersAnswerTheEngine() throws Exception {
        String dir = MessiahNativeActivity.getAppFileDirectory();
        // The directory returned is the one written to the stamp file, and its
        // LocalData/capture_img subdirectory exists.
        assertEquals(dir, read(stamp));
        assertTrue(new File(dir, "LocalData/capture_img").isDirectory());
        ShadowStatFs.registerStats(dir, 1000, 500, 400);
        // With 400 available blocks of 4096 bytes, the expected size is 400 * 4096 / 1024 = 1600,
        // in units of 1024 bytes.
        assertEquals(400 * 4096 / 1024, MessiahNativeActivity.getAvailableSize());
        assertEquals(Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
        // An unknown key gives the empty string.
        assertEquals("", MessiahNativeActivity.getDeviceInfo("no such key"));
        assertEquals(activity.getResources().getConfiguration().orientation,
                MessiahNativeActivity.getScreenOrientation());
    }

    @Test
    public void locateAppFileDirectoryOrderOfChoice() throws Exception {
        String internal = activity.getFilesDir().getPath();
        // Removable external storage in the removed state makes the internal files directory the
        // choice, and that choice is written to the stamp.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(internal, activity.locateAppFileDirectory());
        assertEquals(internal, read(stamp));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, a stamp naming an existing directory is returned as it is.
        File kept = new File(internal, "kept");
        kept.mkdirs();
        Files.write(stamp.toPath(), kept.getPath().getBytes());
        assertEquals(kept.getPath(), activity.locateAppFileDirectory());

        // A stamp naming a missing directory is passed over. With the registered free space on
        // external storage, the external files directory is chosen and stamped.
        Files.write(stamp.toPath(), new File(internal, "gone").getPath().getBytes());
        String external = activity.getExternalFilesDir(null).getPath();
        ShadowStatFs.registerStats(external, 300000, 300000, 300000);
        assertEquals(external, activity.locateAppFileDirectory());
        assertEquals(external, read(stamp));
    }

    @Test
    public void unmountedFixedExternalStorageGivesInternalStorage() throws Exception {
        String internal = activity.getFilesDir().getPath();
        // Non-removable storage in an unknown state also falls back to internal storage.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals(internal, activity.locateAppFileDirectory());
        assertEquals(internal, read(stamp));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }
}
