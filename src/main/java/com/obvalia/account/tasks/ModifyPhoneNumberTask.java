/*
 * Changes the phone number bound to the logged-in account. sendRequest posts the token with the
 * new phone, area, verification code and password. onTaskFinish takes the phone echoed by the
 * server, keeps the submitted password locally when one was given, and saves the account before
 * notifying the callback. sendRequest must run before cancel, because cancel uses the task it
 * stores.
 */
package com.obvalia.account.tasks;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class ModifyPhoneNumberTask implements HttpTask.Listener {
    private HttpTask httpTask;
    private AccountTaskCallbackBase callback;
    private final String phone;
    private final String code;
    private final String area;
    private final String password;

    ModifyPhoneNumberTask(String area, String phone, String password, String code, AccountTaskCallbackBase callback) {
        this.phone = phone;
        this.code = code;
        this.area = area;
        this.password = password;
        this.callback = callback;
    }

        public void cancel() {
        httpTask.cancel();
    }

    public void sendRequest() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", AccountImpl.getImpl().getToken());
            params.put("phone", phone);
            params.put("area", area);
            params.put("code", code);
            params.put("pw", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kModifyPhone.getUrlPath(), params, this);
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            // The stored phone comes from the reply, not from the constructor argument, and if the
            // reply has no "phone" key, null is stored.
            String phone = objRes.optString("phone", null);
            // A null or empty password leaves the saved password as it was.
            if (!TextUtils.isEmpty(password)) {
                AccountImpl.getImpl().setPassword(password);
            }
            AccountImpl.getImpl().setPhone(phone);
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                callback.onTaskFinished(true, null);
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.getErrorMessage());
            }
        }
        // Dropped after one report so later notifications do nothing.
        callback  = null;
    }
}
