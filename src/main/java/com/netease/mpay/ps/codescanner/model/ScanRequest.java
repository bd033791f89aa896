package com.netease.mpay.ps.codescanner.model;

/**
 * The request a finished scan sends: the data is posted to the url.
 */
public class ScanRequest {
    public String url;
    public String data;

    public ScanRequest(String url, String data) {
        this.url = url;
        this.data = data;
    }
}
