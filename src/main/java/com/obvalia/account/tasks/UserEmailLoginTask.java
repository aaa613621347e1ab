/*
 * Completes an email login whose request is sent elsewhere, with the callback and email assigned
 * through package-visible fields. A successful reply that carries a user id is saved as the login,
 * last login type 4 is recorded, and the whole reply is handed to the callback. A reply with no
 * user id is reported as a failure with code 0 and a fixed message.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class UserEmailLoginTask implements HttpTask.Listener {
    String email;
    AccountTaskCallbackExpanded callback;

    @Override
    public void onTaskFinish(HttpTask httpTask) {

        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            if (AccountUtil.hasUserId(objRes)) {
                AccountUtil.saveLoginInfo(objRes);
                AccountImpl.getImpl().saveLastLoginType(4);
                if (null != callback) {
                    callback.onTaskFinished(true, 0, null,objRes);
                }
            } else {
                if (null != callback) {
                    callback.onTaskFinished(false, 0, "解析数据失败", new JSONObject());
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
