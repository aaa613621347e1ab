/*
 * Handles a login response. A reply with a user id is saved as the current login with last-login
 * type 6 and reported as a success. A reply without one, or a failed request, is reported as a
 * failure.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class FacebookLoginTask implements HttpTask.Listener {

    private AccountTaskCallbackExpanded callback;

    /**
     * With no callback the login is still saved, but nobody is notified.
     */
    FacebookLoginTask() {
    }

    FacebookLoginTask(AccountTaskCallbackExpanded callback) {
        this.callback = callback;
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject data = result.data;
            boolean hasUserId = AccountUtil.hasUserId(data);
            if (hasUserId) {
                AccountUtil.saveLoginInfo(data);
                AccountImpl.getImpl().saveLastLoginType(6);
                if (null != callback) {
                    callback.onTaskFinished(true, 0, null, data);
                }
            } else {
                if (null != callback) {
                    // Error code 0, a fixed parse-failure message and the raw reply set this case
                    // apart from a server error, which carries the server's code and an empty
                    // JSONObject.
                    callback.onTaskFinished(false, 0, "解析数据失败", data);
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.code, result.getErrorMessage(), new JSONObject());
            }
        }
    }
}
