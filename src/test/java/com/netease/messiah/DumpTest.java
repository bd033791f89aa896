/*
 * Tests that Dump writes error and crash reports as directories under the activity's files
 * directory. Each report holds its body in a named file and a params file of key=value lines.
 * report() finds the one directory whose name starts with a given prefix, so each test expects
 * exactly one report of each kind.
 */
package com.netease.messiah;

import android.os.Build;

import com.game.sdk.host.AppRunner;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.game.MessiahNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(AppRunner.class)
public class DumpTest {
    private MessiahNativeActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    @Test
    public void postsCarryTheEngineIdentityAndTheGameParams() throws Exception {
        Dump dump = Dump.getInstance();
        dump.setResVersion("1.2.3");
        dump.setEntityParam("server", "s1");
        // A script error lands in a script_error_ directory as <name>.script. Its params hold the
        // fixed project, appkey and engine version, plus the resource version and entity params
        // set just before. No error_type line is written.
        dump.postScriptError("main", "Traceback: boom");
        File script = report("script_error_");
        assertEquals("Traceback: boom", read(new File(script, "main.script")));
        String params = read(new File(script, "params"));
        for (String p : new String[]{"project=messiah_game", "appkey=messiah_appkey", "engine_version=1.0.0",
                "res_version=1.2.3", "server=s1"}) {
            // Each pair is matched with its trailing newline, so a value that is only a prefix of
            // a longer one does not pass.
            assertTrue(params, params.contains(p + "\n"));
        }
        assertFalse(params.contains("error_type"));

        // Other reports go to a report_ directory as <name>.other, with error_type=OTHER.
        dump.postOther("lag", "slow frame");
        File other = report("report_");
        assertEquals("slow frame", read(new File(other, "lag.other")));
        assertTrue(read(new File(other, "params")).contains("error_type=OTHER\n"));
    }

    @Test
    public void crashCallbackAttachesTheScriptStack() throws Exception {
        // Calls the default handler installed at launch directly, as a crash on this thread would.
        // The report holds the script stack under the crash identity, the Java trace, and
        // error_type=JAVA_CRASH.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File crash = report("report_");
        String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
        assertTrue(read(new File(crash, identity + ".stack")).startsWith("script stack:"));
        assertTrue(read(new File(crash, identity + ".trace")).contains("IllegalStateException: boom"));
        assertTrue(read(new File(crash, "params")).contains("error_type=JAVA_CRASH\n"));
    }

    @Test
    public void deviceInfo() throws Exception {
        Map<String, String> dict = Dump.getInstance().getDeviceInfoDict();
        assertEquals(Build.MODEL, dict.get("model"));
        assertEquals(activity.getPackageName(), dict.get("package"));
        // getDeviceInfo gives the same dictionary as a JSON string.
        assertEquals(Build.MODEL, new JSONObject(Dump.getInstance().getDeviceInfo()).getString("model"));
    }

    /**
     * Exactly one matching entry is required, so a second report of the same kind fails the count.
     */
    private File report(String kind) {
        File[] found = activity.getFilesDir().listFiles((d, name) -> name.startsWith(kind));
        assertEquals(1, found.length);
        return found[0];
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
