package com.netease.mpay.ps.codescanner;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.ps.codescanner.http.ApacheHttpTransport;
import com.netease.mpay.ps.codescanner.http.HttpTransport;

/**
 * The scanner's screen: a finished scan's request is sent with its transport, and an error ends it
 * with the message as its result.
 */
public class CodeScannerActivity extends Activity {
    public static final String EXTRA_ERROR = "error";

    HttpTransport httpTransport = new ApacheHttpTransport();

    void finishError(String errMsg) {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, errMsg));
        finish();
    }
}
