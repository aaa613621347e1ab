package com.rendavel.web.callback;

/**
 * Told how a payment ended. systemError tells a failure of the pay flow from a refusal.
 */
public interface PayListener {
    void onPaySucc();

    void onPayFail(boolean systemError, String message);
}
