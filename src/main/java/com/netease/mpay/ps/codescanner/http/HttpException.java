package com.netease.mpay.ps.codescanner.http;

/**
 * A failed request: code 3 for an I/O error, 4 for a protocol error, 5 for a bad request method,
 * 6 for an unverified SSL peer and 7 for a malformed url.
 */
public class HttpException extends Exception {
    public final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
