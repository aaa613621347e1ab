/*
 * Handles the reply to a password change whose request is sent elsewhere. On success it stores the
 * password string the server returns and saves the account. It then reports success or the
 * server's error message to the optional callback, which is dropped afterward.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class ModifyPassWordTask implements HttpTask.Listener {

    private AccountTaskCallbackBase callback;

    ModifyPassWordTask(AccountTaskCallbackBase callback) {
        this.callback = callback;
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            // optString with a null fallback stores null if the reply has no "pw" key.
            AccountImpl.getImpl().setPassword(objRes.optString("pw",null));
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                callback.onTaskFinished(true, null);
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.getErrorMessage());
            }
        }
        callback  = null;
    }
}
