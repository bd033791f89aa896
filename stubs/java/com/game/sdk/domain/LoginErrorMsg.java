// Stand-in for the FY channel SDK's login error (com.game.sdk.domain.LoginErrorMsg).
package com.game.sdk.domain;

public class LoginErrorMsg {
    public final String msg;

    public LoginErrorMsg(String msg) {
        this.msg = msg;
    }
}
