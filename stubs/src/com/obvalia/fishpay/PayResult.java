/*
 * Stand-in for the FishPay payment SDK (com.obvalia.fishpay: WeChat Pay and Alipay behind one call),
 * which no registry serves. No pay app is installed here: every payment ends unpaid, reported through
 * PayResultCallback.onFailed, unless a test sets the outcome with FishPay.setNextResult.
 */
package com.obvalia.fishpay;

public class PayResult {
    public final String orderId;

    public PayResult(String orderId) {
        this.orderId = orderId;
    }
}
