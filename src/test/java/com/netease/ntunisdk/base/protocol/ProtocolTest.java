/*
 * Tests the protocol dialog that ntShowCompactView opens after start has initialised SdkMgr and
 * logged in. showCompactView waits about 2 s for a dialog different from the last one shown and
 * returns null if none appears. click and page resolve view ids by resource name. The tests cover
 * paging with the left and right buttons, accepting so that the dialog is not shown again,
 * rejecting so that the process is killed, and the per-uid rule tied to the stored version.
 */
package com.netease.ntunisdk.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.host.AppRunner;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetSocketAddress;
import java.util.Collections;

/** The compact view: the protocol dialog shown through SdkMgr, and when it must be shown. */
@RunWith(AppRunner.class)
public class ProtocolTest {
    private Activity activity;
    private GamerInterface sdk;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        sdk.ntInit(code -> { });
        sdk.ntGetAnnouncementInfo();
        sdk.ntLogin();
    }

    private Dialog showCompactView(boolean compact) throws InterruptedException {
        // getLatestDialog keeps returning older dialogs, so only a different instance counts as
        // newly shown.
        Dialog before = ShadowDialog.getLatestDialog();
        sdk.ntShowCompactView(compact);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getLatestDialog() != before) return ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        return null;
    }

    private void click(Dialog dialog, String id) {
        // Ids are resolved by name at runtime; idling after the click lets posted UI updates run.
        dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String page(Dialog dialog) {
        return ((TextView) dialog.findViewById(activity.getResources()
                .getIdentifier("unisdk_protocol_page_tv", "id", activity.getPackageName()))).getText().toString();
    }

    @Test
    public void acceptPagesThenSavesTheConfirmation() throws Exception {
        Dialog dialog = showCompactView(false);
        assertNotNull(dialog);
        // Paging starts at "1"; right moves to "2" and left returns to "1".
        assertEquals("1", page(dialog));
        click(dialog, "unisdk_protocol_right_btn");
        assertEquals("2", page(dialog));
        click(dialog, "unisdk_protocol_left_btn");
        assertEquals("1", page(dialog));
        click(dialog, "unisdk_protocol_accept_btn");
        assertFalse(dialog.isShowing());
        // After accepting, asking again with compact false shows no dialog.
        assertNull(showCompactView(false));
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server is created before the JSON is built, so its port is already known when
        // FullTextUrl is pointed back at it.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String latest = "{\"Id\":1,\"VersionId\":{\"Id\":1},\"FullTextUrl\":\"" + base + "/text\"}";
        // 200 repetitions of "clause" make a text long enough to span several pages.
        String text = String.join(" ", Collections.nCopies(200, "clause"));
        server.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getPath().equals("/text") ? text : latest).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        sdk.setPropStr("COMPACT_URL", base + "/latest");
        ProtocolProvider.checkLatestProtocol(activity);
        // The server stops right after checkLatestProtocol, so the protocol fetch must finish
        // within that call.
        server.stop(0);
        Dialog dialog = showCompactView(true);
        View right = dialog.findViewById(activity.getResources().getIdentifier("unisdk_protocol_right_btn", "id", activity.getPackageName()));
        // Clicks right at most 50 times while it stays clickable; on the last page the right
        // button must stop being clickable, and the message reports the page reached.
        for (int i = 0; i < 50 && right.isClickable(); i++) click(dialog, "unisdk_protocol_right_btn");
        assertFalse("page " + page(dialog), right.isClickable());
    }

    @Test
    public void rejectEndsTheProcess() throws Exception {
        click(showCompactView(false), "unisdk_protocol_reject_btn");
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void showRuleFollowsTheAcceptedVersion() {
        // An unseen uid must be shown the protocol; after saveConfirmByUid it must not, until the
        // stored "version" in UniSDK_protocol changes to 2.
        assertTrue(ProtocolProvider.checkNeedShowProtocolByUid(activity, "u9"));
        ProtocolProvider.saveConfirmByUid(activity, "u9");
        assertFalse(ProtocolProvider.checkNeedShowProtocolByUid(activity, "u9"));
        activity.getSharedPreferences("UniSDK_protocol", Context.MODE_PRIVATE).edit().putInt("version", 2).commit();
        assertTrue(ProtocolProvider.checkNeedShowProtocolByUid(activity, "u9"));
    }
}
