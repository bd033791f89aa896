// Stand-in for the FY channel SDK's signed-in user (com.game.sdk.domain.LogincallBack).
package com.game.sdk.domain;

public class LogincallBack {
    public String userId;
    public String username;
    public String sign;
    public long logintime;
}
