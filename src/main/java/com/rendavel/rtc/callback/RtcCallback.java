package com.rendavel.rtc.callback;

/**
 * Result of an engine operation: onSuccess with an optional result, or onFailure with the module
 * that failed, a message and a code.
 */
public interface RtcCallback {
    void onSuccess(Object result);

    void onFailure(String module, String message, int code);
}
