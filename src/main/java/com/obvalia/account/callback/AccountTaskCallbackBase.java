package com.obvalia.account.callback;

/**
 * Result of an account task that only reports success and a message.
 */
public interface AccountTaskCallbackBase {
    void onTaskFinished(boolean success, String msg);
}
