// Stand-in for the FY channel SDK's login listener (com.game.sdk.domain.OnLoginListener).
package com.game.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg errorMsg);
}
