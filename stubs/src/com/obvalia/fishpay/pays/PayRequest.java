/*
 * Stand-in for the FishPay payment SDK (com.obvalia.fishpay: WeChat Pay and Alipay behind one call),
 * which no registry serves. No pay app is installed here: every payment ends unpaid, reported through
 * PayResultCallback.onFailed, unless a test sets the outcome with FishPay.setNextResult.
 */
package com.obvalia.fishpay.pays;

import android.app.Activity;

/** One payment through one pay app. */
public abstract class PayRequest {
    public final Activity activity;
    public final PayOrderInput input;

    protected PayRequest(Activity activity, PayOrderInput input) {
        this.activity = activity;
        this.input = input;
    }
}
