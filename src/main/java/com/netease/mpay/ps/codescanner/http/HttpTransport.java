package com.netease.mpay.ps.codescanner.http;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Sends requests; subclasses do the sending in {@link #execute}, where method 0 is GET and 1 is
 * POST and timeouts are in milliseconds.
 */
public abstract class HttpTransport {
    static final int TIMEOUT_MILLIS = 15000;

    /** Posts the data (UTF-8) to the url and returns the response, or null when it failed. */
    public HttpResponseData request(String url, String data) {
        try {
            byte[] body = data == null ? null : data.getBytes(StandardCharsets.UTF_8);
            return execute(1, url, null, body, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
        } catch (HttpException e) {
            return null;
        }
    }

    protected abstract HttpResponseData execute(int requestMethod, String url,
            HashMap requestProperty, byte[] requestData, int connectTimeout, int readTimeout)
            throws HttpException;

    protected HttpException convertSslException(SSLPeerUnverifiedException e) {
        return new HttpException(6, "SSL peer not verified: " + e.getMessage());
    }
}
