/*
 * Handles the reply of a login by uid. It checks three things in order: the request succeeded, the
 * reply's islogin is true, and logininfo holds a user id. Only when all three pass are the login
 * info and type 1 saved and success reported, with an empty JSONObject. Each earlier stop reports
 * the result's error code and message and clears the callback.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

/// uid登陆
class LoginUidTask implements HttpTask.Listener {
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
        // optBoolean gives false when islogin is missing, so such a reply counts as not logged in.
        if (!json.optBoolean("islogin")) {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(),
                        new JSONObject());
                callback = null;
            }
            return;
        }

        JSONObject loginInfo = json.optJSONObject("logininfo");
        if (AccountUtil.hasUserId(loginInfo)) {
            AccountUtil.saveLoginInfo(loginInfo);
            AccountImpl.getImpl().saveLastLoginType(1);
            if (null != callback) {
                // Success passes an empty JSONObject rather than the reply.
                callback.onTaskFinished(true, 0, null, new JSONObject());
            }
        } else if (null != callback) {
            callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(),
                    new JSONObject());
        }
        callback = null;
    }
}
