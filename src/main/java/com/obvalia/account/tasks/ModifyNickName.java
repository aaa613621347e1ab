/*
 * Sends a nickname change for the current account and applies the server's reply locally. The
 * caller builds the task with the new name and an optional callback, then calls sendRequest, which
 * posts the current token and the name with this object as listener. When the request finishes,
 * onTaskFinish merges the returned member data into the account, saves it, and reports the
 * outcome.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyNickName implements HttpTask.Listener {
    private HttpTask httpTask;
    private AccountTaskCallbackBase callback;
    private final String nickName;

    ModifyNickName(String nickName, AccountTaskCallbackBase callback) {
        this.nickName = nickName;
        this.callback = callback;
    }

    public void cancel() {
        httpTask.cancel();
    }

    public void sendRequest() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", AccountImpl.getImpl().getToken());
            params.put("name", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // cancel uses the task kept here, so sendRequest must run before cancel.
        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kModifyNickName.getUrlPath(), params, this);
    }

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
        // Cleared after the first report so a repeated finish notification on this object reaches
        // no callback.
        callback  = null;
    }
}
