/*
 * Handles the reply to a phone-plus-verification-code login. When the reply holds a user id, the
 * login info is saved and login type 1 recorded. Otherwise a failure with a fixed message or the
 * server's error is reported. The callback is cleared afterwards in every case.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

/// 手机+验证码登录
class LoginCodeTask implements HttpTask.Listener {
    AccountTaskCallbackExpanded callback;

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            if (AccountUtil.hasUserId(json)) {
                AccountUtil.saveLoginInfo(json);
                AccountImpl.getImpl().saveLastLoginType(1);
                if (null != callback) {
                    // Success is reported with the result's error code and an empty JSONObject,
                    // not with the reply data.
                    callback.onTaskFinished(true, task.result.errorCode, null, new JSONObject());
                }
            } else {
                if (null != callback) {
                    callback.onTaskFinished(false, task.result.errorCode, "解析数据失败", new JSONObject());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(), new JSONObject());
            }
        }
        callback = null;
    }
}
