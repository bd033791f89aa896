package com.netease.mpay.ps.codescanner.http;

import java.util.HashMap;

/**
 * A response: status code, body bytes and headers (name to value).
 */
public class HttpResponseData {
    public int statusCode;
    public byte[] body;
    public HashMap<String, String> headers;
}
