package com.yl.sdk.standard.beans;

/**
 * One answer of the core: a head with the status, and a body with the user or order data.
 */
public class SDKKitResponse {
    private ResponseHead head;
    private ResponseBody body;

    public ResponseHead getHead() {
        return head;
    }

    public void setHead(ResponseHead head) {
        this.head = head;
    }

    public ResponseBody getBody() {
        return body;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }
}
