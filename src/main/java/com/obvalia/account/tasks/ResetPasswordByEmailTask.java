/*
 * Completes an email-based password reset whose request is sent elsewhere, with the callback
 * assigned by the caller to the package-visible field. A successful reply that carries a user id
 * is saved as a login and recorded as last login type 4. A reply without a user id fails with a
 * fixed message, and the callback is cleared after it fires.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class ResetPasswordByEmailTask implements HttpTask.Listener {
    String email;
    AccountTaskCallbackBase callback;

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            if (AccountUtil.hasUserId(objRes)) {
                AccountUtil.saveLoginInfo(objRes);
                AccountImpl.getImpl().saveLastLoginType(4);
                if (null != callback) {
                    callback.onTaskFinished(true, null);
                }
            } else {
                if (null != callback) {
                    callback.onTaskFinished(false, "解析数据失败");
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.getErrorMessage());
            }
        }

        callback = null;
    }
}
