/*
 * Stand-in for the FishPay payment SDK (com.obvalia.fishpay: WeChat Pay and Alipay behind one call),
 * which no registry serves. No pay app is installed here: every payment ends unpaid, reported through
 * PayResultCallback.onFailed, unless a test sets the outcome with FishPay.setNextResult.
 */
package com.obvalia.fishpay.pays.alipay;

import android.app.Activity;

import com.obvalia.fishpay.pays.PayOrderInput;
import com.obvalia.fishpay.pays.PayRequest;

public class AliPayRequest extends PayRequest {
    private AliPayRequest(Activity activity, PayOrderInput input) {
        super(activity, input);
    }

    public static AliPayRequest create(Activity activity, PayOrderInput input) {
        return new AliPayRequest(activity, input);
    }
}
