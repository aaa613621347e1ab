/*
 * Finishes a Google sign-in request. A successful reply that carries a user id is saved as login
 * info, login type 5 is recorded, and the reply JSON is passed to the callback. A successful reply
 * without a user id and a failed request are both reported as failures with an empty JSONObject.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class GoogleLoginTask implements HttpTask.Listener {
    private AccountTaskCallbackExpanded callback;

    GoogleLoginTask(AccountTaskCallbackExpanded callback) {
        this.callback = callback;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            // The success flag alone is not enough; the reply must also hold a user id before
            // anything is stored.
            if (AccountUtil.hasUserId(json)) {
                AccountUtil.saveLoginInfo(json);
                AccountImpl.getImpl().saveLastLoginType(5);
                if (null != callback) {
                    callback.onTaskFinished(true, 0, null, json);
                }
            } else {
                if (null != callback) {
                    // This case is reported with error code 0 and a fixed message, because the
                    // request itself succeeded.
                    callback.onTaskFinished(false, 0, "解析数据失败", new JSONObject());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(), new JSONObject());
            }
        }
    }
}
