/*
 * Bridges a scan callback to its activity: completion sends the request's URL and data through the
 * activity's HTTP transport, and an error finishes the activity with the error message.
 */
package com.netease.mpay.ps.codescanner;

import com.netease.mpay.ps.codescanner.callback.ScanCallback;
import com.netease.mpay.ps.codescanner.model.ScanRequest;

class ScanCallbackAdapter implements ScanCallback {
    final CodeScannerActivity scanActivity;
    final ScanRequest scanRequest;

    ScanCallbackAdapter(CodeScannerActivity scanActivity, ScanRequest scanRequest) {
        this.scanActivity = scanActivity;
        this.scanRequest = scanRequest;
    }

    @Override
    public void onComplete() {
        scanActivity.httpTransport.request(scanRequest.url, scanRequest.data);
    }

    @Override
    public void onError(String errMsg) {
        scanActivity.finishError(errMsg);
    }
}
