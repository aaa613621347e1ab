/*
 * Handles the bind-phone response. On success it saves the login record nested under "logininfo"
 * when that record has a user id, records login type 1, and passes the whole reply on; a failure
 * goes straight to the callback.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class BindPhoneTask implements HttpTask.Listener {
    /**
     * Set by the caller before the result arrives, and nulled after the first result so the
     * callback fires at most once.
     */
    AccountTaskCallbackExpanded callback;

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result r = httpTask.result;
        if (!r.success) {
            if (null != callback) {
                callback.onTaskFinished(false, r.code, r.getErrorMessage(),
                        new JSONObject());
                callback = null;
            }
            return;
        }
        JSONObject data = r.data;

        // A missing or id-less "logininfo" skips saving, but the call is still reported as a
        // success with an empty message.
        JSONObject loginInfo = data.optJSONObject("logininfo");
        if (AccountUtil.hasUserId(loginInfo)) {
            AccountUtil.saveLoginInfo(loginInfo);
            AccountImpl.getImpl().saveLastLoginType(1);
        }

        if (null != callback) {
            callback.onTaskFinished(true, 0, "", data);
        }

        callback = null;
    }
}
