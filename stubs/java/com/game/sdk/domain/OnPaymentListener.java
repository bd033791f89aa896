// Stand-in for the FY channel SDK's payment listener (com.game.sdk.domain.OnPaymentListener).
package com.game.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo);

    void paymentError(PaymentErrorMsg paymentErrorMsg);
}
