/*
 * Stand-in for the FishPay payment SDK (com.obvalia.fishpay: WeChat Pay and Alipay behind one call),
 * which no registry serves. No pay app is installed here: every payment ends unpaid, reported through
 * PayResultCallback.onFailed, unless a test sets the outcome with FishPay.setNextResult.
 */
package com.obvalia.fishpay;

import android.content.Intent;

import com.obvalia.fishpay.pays.PayRequest;

public final class FishPay {
    /** Error code the stand-in reports: the pay app is not installed. */
    public static final int ERR_NOT_INSTALLED = -5;

    private static final FishPay INSTANCE = new FishPay();

    private PayResult nextResult;
    private PayRequest lastRequest;

    public static FishPay getInstance() {
        return INSTANCE;
    }

    /** Makes the next payment succeed with this result (tests only); null restores "unpaid". */
    public void setNextResult(PayResult result) {
        nextResult = result;
    }

    public PayRequest getLastRequest() {
        return lastRequest;
    }

    public void pay(PayRequest request, PayResultCallback callback) {
        lastRequest = request;
        PayResult result = nextResult;
        nextResult = null;
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(ERR_NOT_INSTALLED, "pay app not installed");
        }
    }

    /** The WeChat callback intent: nothing is pending here, so it is ignored. */
    public void handleIntent(Intent intent) {
    }
}
