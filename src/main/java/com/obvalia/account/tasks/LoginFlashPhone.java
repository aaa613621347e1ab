/*
 * Handles the reply of a phone login whose account data sits under "logininfo". A failed request
 * is reported and ends there. A successful one stores the login info and type 1 only if logininfo
 * has a user id, but it reports success with the full reply either way.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class LoginFlashPhone implements HttpTask.Listener {
    AccountTaskCallbackExpanded callback;

    @Override
    public void onTaskFinish(HttpTask task) {
        if (!task.result.success) {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(), new JSONObject());
                callback = null;
            }
            return;
        }

        JSONObject json = task.result.data;
        // optJSONObject gives null when "logininfo" is absent, and that null is passed to
        // hasUserId.
        JSONObject loginInfo = json.optJSONObject("logininfo");
        if (AccountUtil.hasUserId(loginInfo)) {
            AccountUtil.saveLoginInfo(loginInfo);
            AccountImpl.getImpl().saveLastLoginType(1);
        }
        // This is reached even when nothing was saved above, so callers get the raw reply to
        // inspect.
        if (null != callback) {
            callback.onTaskFinished(true, 0, "", json);
            callback = null;
        }
        callback = null;
    }
}
