/*
 * Sends a new birthday along with the current token. On success, the reply is merged into the
 * stored member info and saved, and the callback is then cleared. sendRequest keeps the HttpTask,
 * and cancel calls it directly, so cancel relies on sendRequest having run first.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyBirthDayTask implements HttpTask.Listener {
    private final long birthday;
    private AccountTaskCallbackBase callback;
    private HttpTask task;

    ModifyBirthDayTask(long birthday, AccountTaskCallbackBase callback) {
        this.birthday = birthday;
        this.callback = callback;
    }

    public void cancel() {
        task.cancel();
    }

    public void sendRequest() {
        JSONObject json = new JSONObject();
        try {
            // The token is read from AccountImpl when the request is built, so the session current
            // at send time is used.
            json.put("token", AccountImpl.getImpl().getToken());
            json.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kModifyBirthDay.getUrlPath(),
                json,
                this);
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            // Merging comes before saving so the stored member info includes the new birthday data
            // from the reply.
            AccountImpl.getImpl().updateMemberInfo(json);
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                callback.onTaskFinished(true, task.result.errorMessage());
            }
        } else {
            if (null != callback) {
                // On failure only the error message reaches the callback; stored member info is
                // left unchanged.
                callback.onTaskFinished(false, task.result.errorMessage());
            }
        }
        callback = null;
    }
}
