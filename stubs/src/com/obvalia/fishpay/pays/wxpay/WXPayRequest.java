/*
 * Stand-in for the FishPay payment SDK (com.obvalia.fishpay: WeChat Pay and Alipay behind one call),
 * which no registry serves. No pay app is installed here: every payment ends unpaid, reported through
 * PayResultCallback.onFailed, unless a test sets the outcome with FishPay.setNextResult.
 */
package com.obvalia.fishpay.pays.wxpay;

import android.app.Activity;

import com.obvalia.fishpay.pays.PayOrderInput;
import com.obvalia.fishpay.pays.PayRequest;

public class WXPayRequest extends PayRequest {
    public final String wxAppId;

    private WXPayRequest(Activity activity, String wxAppId, PayOrderInput input) {
        super(activity, input);
        this.wxAppId = wxAppId;
    }

    public static WXPayRequest create(Activity activity, String wxAppId, PayOrderInput input) {
        return new WXPayRequest(activity, wxAppId, input);
    }
}
