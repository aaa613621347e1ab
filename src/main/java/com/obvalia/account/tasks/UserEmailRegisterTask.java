/*
 * Completes an email registration whose request is sent elsewhere. When the reply has a user id,
 * the new user is saved as logged in and last login type 1 is recorded.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class UserEmailRegisterTask implements HttpTask.Listener {
    AccountTaskCallbackExpanded callback;

    @Override
    public void onTaskFinish(HttpTask httpTask) {

        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            if (AccountUtil.hasUserId(objRes)) {
                AccountUtil.saveLoginInfo(objRes);
                AccountImpl.getImpl().saveLastLoginType(1);
                if (null != callback) {
                    // Success passes a new empty JSON object rather than the reply, so the
                    // callback does not receive the server's data.
                    callback.onTaskFinished(true, 0, null,new JSONObject());
                }
            } else {
                if (null != callback) {
                    // A missing user id reports the HTTP result code here, while the email and
                    // phone login tasks pass 0 in the same case.
                    callback.onTaskFinished(false, httpTask.result.code, "解析数据失败", new JSONObject());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.code, result.getErrorMessage(), new JSONObject());
            }
        }

        callback = null;
    }
}
