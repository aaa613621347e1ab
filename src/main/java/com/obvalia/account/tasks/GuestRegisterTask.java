/*
 * Registers a guest account by posting an empty JSON body. On success, onTaskFinish stores the
 * returned mid, pw and token only when no uid is held yet, then hands the reply to the callback.
 * The callback is cleared after either outcome.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class GuestRegisterTask implements HttpTask.Listener {
    AccountTaskCallbackExpanded callback;

    GuestRegisterTask(AccountTaskCallbackExpanded callback) {
        this.callback = callback;
    }

    public void sendRequest() {
        JSONObject regJson = new JSONObject();
        // The returned HttpTask is not kept by this class.
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kGuestRegister.getUrlPath(), regJson, this);
    }

    /**
     * The mid, pw and token are read with opt getters, so missing keys give 0 or "". The login
     * state is marked as logged in and then written to storage.
     */
    private void saveLoginInfo(JSONObject memberInfo) {
        long mid = memberInfo.optLong("mid");
        String pw = memberInfo.optString("pw");
        String token = memberInfo.optString("token");
        AccountImpl.getImpl().updateLoginState(true, mid, pw, token);
        AccountImpl.getImpl().saveToStorage();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            // A uid of 0 counts as "no account yet". With any other uid the reply is still
            // reported as success, but it does not replace the stored login.
            if (0 == AccountImpl.getImpl().getUid()) {
                saveLoginInfo(task.result.data);
            }
            if (null != callback) {
                callback.onTaskFinished(true, 0, null, task.result.data);
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(), new JSONObject());
            }
        }
        callback = null;
    }
}
