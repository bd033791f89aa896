/*
 * Tests ApacheHttpTransport.execute against a local HttpServer. The server records the method,
 * X-Token header and body of every request, then answers 201 with a Location header and the body
 * echoed back after "echo:". In these tests method code 0 sends GET and 1 sends POST. Failures
 * surface as HttpException codes: 3 when a connection or handshake fails, 4 for a URL without a
 * host, 5 for an unknown method and 7 for a malformed URL. A fresh server is started before each
 * test and stopped after it.
 */
package com.netease.mpay.ps.codescanner.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.game.sdk.host.AppRunner;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** ApacheHttpTransport under the app's host, against a local server on 127.0.0.1. */
@RunWith(AppRunner.class)
public class ApacheHttpTransportTest {
    private HttpServer server;
    private String base;
    /**
     * The server thread fills seen; the test reads it only after execute has returned.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = StreamUtils.readBytes(ex.getRequestBody());
            // getFirst returns null when the header is absent, so a request without X-Token
            // records "null".
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Token")
                    + " " + new String(in, StandardCharsets.UTF_8));
            byte[] out = ("echo:" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Location", "/next");
            ex.sendResponseHeaders(201, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/scan";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Runs one request with no headers or body and 2000 ms timeouts and returns the HttpException
     * it throws; fail throws, so the final return only satisfies the compiler.
     */
    private static HttpException failure(int method, String url) {
        try {
            new ApacheHttpTransport().execute(method, url, null, null, 2000, 2000);
        } catch (HttpException e) {
            return e;
        }
        fail("no HttpException");
        return null;
    }

    @Test
    public void getAndPostSendHeadersAndReturnStatusBodyAndHeaders() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        ApacheHttpTransport transport = new ApacheHttpTransport();

        // The GET carries no body, so its echo is just "echo:" and its record in seen ends with a
        // space after "t1".
        HttpResponseData get = transport.execute(0, base, headers, null, 2000, 2000);
        HttpResponseData post = transport.execute(1, base, headers,
                "a=1".getBytes(StandardCharsets.UTF_8), 2000, 2000);

        assertEquals(201, get.statusCode);
        assertArrayEquals("echo:".getBytes(StandardCharsets.UTF_8), get.body);
        assertEquals("/next", get.headers.get("Location"));
        assertEquals(201, post.statusCode);
        assertArrayEquals("echo:a=1".getBytes(StandardCharsets.UTF_8), post.body);
        assertEquals(List.of("GET t1 ", "POST t1 a=1"), seen);
    }

    @Test
    public void responseWithoutEntityReturnsStatusAndNoBody() throws Exception {
        // Registered while the server runs; the longer /none path takes precedence over / for this
        // URL.
        server.createContext("/none", ex -> {
            // Length -1 sends no entity, and the transport must then report a null body rather
            // than an empty one.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        String none = base.replace("/scan", "/none");

        HttpResponseData response = new ApacheHttpTransport().execute(0, none, null, null, 2000, 2000);

        assertEquals(204, response.statusCode);
        assertNull(response.body);
    }

    @Test
    public void unknownMethodFailsWithCode5BeforeSending() {
        assertEquals(5, failure(2, base).code);
        // An empty seen shows that method code 2 is rejected before any connection is made.
        assertEquals(List.of(), seen);
    }

    @Test
    public void malformedUrlFailsWithCode7AndUrlWithoutHostWithCode4() {
        assertEquals(7, failure(0, "http://127.0.0.1/a b").code);
        assertEquals(4, failure(0, "http:///scan").code);
    }

    @Test
    public void refusedConnectionFailsWithCode3() throws Exception {
        int port;
        // The port is bound and closed again, so nothing listens on it when the request is made,
        // and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        assertEquals(3, failure(0, "http://127.0.0.1:" + port + "/").code);
    }

    @Test
    public void httpsToAPlainHttpPortFailsWithCode3AndRequestGivesNull() {
        // A TLS handshake against the plain HTTP server fails with the same code as a refused
        // connection, and request() returns null instead of throwing.
        String https = base.replace("http:", "https:");
        assertEquals(3, failure(0, https).code);
        assertNull(new ApacheHttpTransport().request(https, "a=1"));
    }
}
