/*
 * Sends a new gender value with the current token. On success, the reply is merged into the stored
 * member info and saved. sendRequest keeps the HttpTask, and cancel calls it directly, so cancel
 * relies on sendRequest having run first. The callback hears success or the error message and is
 * then cleared.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyGenderTask implements HttpTask.Listener {
    private final int gender;
    private AccountTaskCallbackBase callback;
    private HttpTask task;

    ModifyGenderTask(int gender, AccountTaskCallbackBase callback) {
        this.gender = gender;
        this.callback = callback;
    }

    public void cancel() {
        task.cancel();
    }

    public void sendRequest() {
        JSONObject json = new JSONObject();
        try {
            // The gender is sent as the raw int, and the token is read when the request is built.
            json.put("token", AccountImpl.getImpl().getToken());
            json.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kModifyGender.getUrlPath(),
                json,
                this);
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            // Merging comes before saving so the stored member info reflects the reply.
            AccountImpl.getImpl().updateMemberInfo(json);
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                // Here success passes a null message rather than the result's error message.
                callback.onTaskFinished(true, null);
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorMessage());
            }
        }
        callback = null;
    }
}
