package com.yl.sdk.standard.beans;

/**
 * status 1 is success and -1 failure; errorMsg tells the outcome; code carries a raw server value.
 */
public class ResponseHead {
    private int status;
    private String errorMsg;
    private String code;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
