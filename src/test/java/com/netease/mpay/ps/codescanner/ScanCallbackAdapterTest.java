/*
 * Checks both ends of ScanCallbackAdapter with a real CodeScannerActivity. onComplete must POST
 * the request's data to its URL, which is checked with a JDK HttpServer on a free loopback port.
 * onError must finish the activity as cancelled, with the message under EXTRA_ERROR.
 */
package com.netease.mpay.ps.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.game.sdk.host.AppRunner;
import com.netease.mpay.ps.codescanner.model.ScanRequest;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Shadows;

@RunWith(AppRunner.class)
public class ScanCallbackAdapterTest {
    private final CodeScannerActivity activity =
            Robolectric.buildActivity(CodeScannerActivity.class).setup().get();

    @Test
    public void completeSendsTheRequestDataToItsUrlThroughTheActivity() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is recorded as "METHOD URI BODY"; the reply is 200 with length -1, which
        // means no body.
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/confirm";
            // The server stops right after this call and seen is checked without waiting, so the
            // POST must be complete by the time onComplete returns.
            new ScanCallbackAdapter(activity, new ScanRequest(url, "uuid=42")).onComplete();
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("POST /confirm uuid=42"), seen);
    }

    @Test
    public void errorFinishesTheActivityWithTheMessage() {
        // The URL is never contacted on this path; only the error handling is under test.
        new ScanCallbackAdapter(activity, new ScanRequest("http://127.0.0.1/", "")).onError("no camera");

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals("no camera",
                shadow.getResultIntent().getStringExtra(CodeScannerActivity.EXTRA_ERROR));
    }
}
