/*
 * Stand-in for the FishPay payment SDK (com.obvalia.fishpay: WeChat Pay and Alipay behind one call),
 * which no registry serves. No pay app is installed here: every payment ends unpaid, reported through
 * PayResultCallback.onFailed, unless a test sets the outcome with FishPay.setNextResult.
 */
package com.obvalia.fishpay.pays;

/** The order a payment is made for. */
public class PayOrderInput {
    public int payMethod;
    public int amount;
    public int paySrc;
    public String appId;
    public long receiver;
    public int channel;
    public int payType;
    public String payExtra;
    public String orderId;
    public String ip;
    public String note;
    public String currency;
    public String foreignCurrAmount;
}
