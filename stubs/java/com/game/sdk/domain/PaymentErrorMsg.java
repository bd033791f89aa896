// Stand-in for the FY channel SDK's payment error (com.game.sdk.domain.PaymentErrorMsg).
package com.game.sdk.domain;

public class PaymentErrorMsg {
    public final String msg;

    public PaymentErrorMsg(String msg) {
        this.msg = msg;
    }
}
