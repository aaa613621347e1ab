/*
 * Applies the reply to an age-level update whose request is sent elsewhere. A success merges the
 * returned member fields into the account and saves it. Either outcome goes to the callback the
 * caller assigned, which is then cleared so it fires only once.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class UpdateAgeLevelTask implements HttpTask.Listener {
    AccountTaskCallbackBase callback;

    @Override
    public void onTaskFinish(HttpTask httpTask) {

        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            AccountImpl.getImpl().updateMemberInfo(objRes);
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                callback.onTaskFinished(true, null);
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.getErrorMessage());
            }
        }

        callback = null;
    }
}
