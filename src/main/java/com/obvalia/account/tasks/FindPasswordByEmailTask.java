/*
 * Handles the email password-recovery response. A reply with a user id is saved as the current
 * login with last-login type 4 and reported as a success. Otherwise the callback gets false with
 * either a fixed message or the server's message.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class FindPasswordByEmailTask implements HttpTask.Listener {
    String email;
    AccountTaskCallbackBase callback;

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result r = httpTask.result;
        if (r.success) {
            JSONObject data = r.data;
            boolean hasUid = AccountUtil.hasUserId(data);
            if (hasUid) {
                AccountUtil.saveLoginInfo(data);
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
                callback.onTaskFinished(false, r.getErrorMessage());
            }
        }

        // Dropping the callback after the first result means a repeated onTaskFinish reports
        // nothing.
        callback = null;
    }
}
