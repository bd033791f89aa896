/*
 * Only the user id and the order id can be read back; name, token and openid have setters alone,
 * and every field stays null until set.
 */
package com.yl.sdk.standard.beans;

/**
 * The signed-in user (id, name, token, openid) and the order id of a payment.
 */
public class ResponseBody {
    private String loginUserId;
    private String loginUserName;
    private String loginAuthToken;
    private String openId;
    private String payKitOrderId;

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    public void setLoginAuthToken(String loginAuthToken) {
        this.loginAuthToken = loginAuthToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPayKitOrderId() {
        return payKitOrderId;
    }

    public void setPayKitOrderId(String payKitOrderId) {
        this.payKitOrderId = payKitOrderId;
    }
}
