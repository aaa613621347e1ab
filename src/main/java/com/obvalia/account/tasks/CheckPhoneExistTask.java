/*
 * Turns a phone-existence response into one AccountTaskCallbackBase call whose boolean is the
 * server's "exist" flag.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class CheckPhoneExistTask implements HttpTask.Listener {
    private AccountTaskCallbackBase callback;

    CheckPhoneExistTask(AccountTaskCallbackBase callback) {
        this.callback = callback;
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result r = httpTask.result;
        // A reply saying the phone is absent and a failed request both report false, differing
        // only in the message. A reply without data reports nothing. Nulling the callback
        // afterwards keeps a repeated finish from notifying twice.
        if (r.success) {
            JSONObject object = r.data;
            if (null != object) {
                JSONObject entity = object.optJSONObject("ent");
                boolean exist = entity.optBoolean("exist");
                if (null != callback) {
                    callback.onTaskFinished(exist, httpTask.result.getErrorMessage());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, r.getErrorMessage());
            }
        }
        callback = null;
    }
}
