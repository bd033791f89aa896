// Stand-in for the FY channel SDK's paid result (com.game.sdk.domain.PaymentCallbackInfo); the
// stand-in never pays, so nothing reads or makes one.
package com.game.sdk.domain;

public class PaymentCallbackInfo {
}
