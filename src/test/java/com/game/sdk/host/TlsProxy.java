/*
 * Starts a keytool child process to make a one-day RSA key pair in a temporary PKCS12 store, and
 * loads it as both the key and the trust material of one TLS context. It then runs an accept loop
 * on a loopback port. The constructor installs that context as HttpsURLConnection's default
 * factory and points the https proxy properties at the port. serve() handles each tunnel on its
 * own thread and appends to requests, which tests poll. close() restores the properties and
 * factory and closes the socket, which ends the accept loop.
 */
package com.game.sdk.host;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The servers' side of https for tests: a proxy on 127.0.0.1, set by https.proxyHost and
 * https.proxyPort, that ends each CONNECT tunnel with a certificate made by keytool for the named
 * hosts. Only HttpsURLConnection's default factory trusts it, and only until close. Each request
 * is kept as "METHOD https://host:port/path body" and answered 200 with the given reply.
 */
public class TlsProxy implements Closeable {
    private static final char[] PASS = "test-only".toCharArray();

    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Captured before the constructor replaces the default, so close() can put it back.
     */
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Port 0 picks a free port, with a backlog of 50, bound to loopback only.
     */
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

    public TlsProxy(String reply, String... hosts) throws Exception {
        File store = File.createTempFile("tlsproxy", ".p12");
        // Removed so keytool writes a new store at that path instead of opening the empty file
        // createTempFile made.
        store.delete();
        // The first host becomes the subject name and every host goes into the subject alternative
        // names; for example, hosts a and b give san=dns:a,dns:b.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=" + hosts[0], "-ext", "san=dns:" + String.join(",dns:", hosts),
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASS), "-keypass", new String(PASS)).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASS);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same store makes clients that use this context's factory accept the
        // certificate the proxy presents.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        Thread acceptor = new Thread(() -> {
            try {
                // accept throws once close() shuts the server socket; the catch swallows that,
                // which ends the loop.
                while (true) {
                    Socket s = server.accept();
                    // Each connection gets its own thread, so a slow tunnel does not hold up later
                    // accepts.
                    new Thread(() -> serve(s, tls.getSocketFactory(), reply)).start();
                }
            } catch (IOException closed) {
            }
        });
        // A daemon thread, so the loop cannot keep the JVM alive if close is never called.
        acceptor.setDaemon(true);
        acceptor.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    private void serve(Socket plain, SSLSocketFactory factory, String reply) {
        try (Socket s = plain) {
            // The CONNECT line reads "CONNECT host:port HTTP/1.1", so the second word is the
            // target, for example game.example:443.
            String target = head(s.getInputStream()).split(" ")[1];
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // Layers TLS over the accepted socket with autoClose false. The outer
            // try-with-resources closes the plain socket.
            SSLSocket tunnel = (SSLSocket) factory.createSocket(s, target, s.getPort(), false);
            // Server mode: the proxy side presents the certificate and the client does the
            // verifying.
            tunnel.setUseClientMode(false);
            InputStream in = tunnel.getInputStream();
            String[] head = head(in).split("\r\n");
            int length = 0;
            for (String line : head) {
                // 15 is the length of "content-length:". Header names are compared in lower case,
                // and without the header the body is read as empty.
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            }
            String[] request = head[0].split(" ");
            requests.add(request[0] + " https://" + target + request[1] + " "
                    + new String(in.readNBytes(length), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            tunnel.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            tunnel.getOutputStream().write(body);
            tunnel.close();
        } catch (Exception e) {
            // Failures go into requests too, so a test that prints the list shows why nothing
            // matched.
            requests.add("failed: " + e);
        }
    }

    /** Reads up to the blank line that ends a head, byte by byte so nothing after it is taken. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The terminator is checked before each read, so the loop stops right after the blank
        // line. End of stream also stops it and returns what was read.
        for (int b; !out.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toString(StandardCharsets.US_ASCII);
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        server.close();
    }
}
