package com.obvalia.account.callback;

import org.json.JSONObject;

/**
 * Result of an account task with the server's error code, message and reply data.
 */
public interface AccountTaskCallbackExpanded {
    void onTaskFinished(boolean success, int errorCode, String errorMsg, JSONObject data);
}
