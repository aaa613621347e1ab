package com.rendavel.web.callback;

/**
 * Starts a payment that a web page asks for; the outcome goes to the PayListener.
 */
public interface Pay {
    void pay(int paymethod, int channel, int paytype, int amount, String paycontext, String saleOrderId);

    void setPayListener(PayListener payListener);
}
