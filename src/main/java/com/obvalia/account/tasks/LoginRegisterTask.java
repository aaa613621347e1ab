/*
 * Registers or logs in by phone and code using UserRegisterFields, and turns the reply into one
 * callback. sendRequest adds optional fields only when they are set, sends the password only in
 * digested form, and keeps the HttpTask for getTask. When the reply holds a user id, onTaskFinish
 * saves the login info and records login type 1. Every outcome clears the callback.
 */
package com.obvalia.account.tasks;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.UserRegisterFields;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/// 手机号注册、登陆
class LoginRegisterTask implements HttpTask.Listener {
    UserRegisterFields fields;
    AccountTaskCallbackExpanded callback;
    HttpTask task;

    LoginRegisterTask(UserRegisterFields fields, AccountTaskCallbackExpanded callback) {
        this.fields = fields;
        this.callback = callback;
    }

    public void sendRequest() {
        JSONObject registerJson = new JSONObject();
        try {
            long mid = AccountImpl.getImpl().getUid();
            // The current uid is sent as mid only when it is above 0; 0 or below leaves the key
            // out.
            if (mid > 0) {
                registerJson.put("mid", mid);
            }
            registerJson.put("phone", fields.phone);
            registerJson.put("area", fields.area);
            registerJson.put("code", fields.code);
            // TextUtils.isEmpty is true for null or "", so pw is omitted in those cases; otherwise
            // only the StringUtil.digest of the password is sent.
            if (!TextUtils.isEmpty(fields.password)) {
                registerJson.put("pw", StringUtil.digest(fields.password));
            }
            if (!TextUtils.isEmpty(fields.name)) {
                registerJson.put("name", fields.name);
            }
            // Sentinel rules apply: version and gender are sent only when above 0, and birthday
            // whenever it is not -1. For example, gender 0 is omitted, gender 2 is sent, and
            // birthday 0 is sent.
            if (fields.version > 0) {
                registerJson.put("version", fields.version);
            }
            if (fields.gender > 0) {
                registerJson.put("gender", fields.gender);
            }
            if (fields.birthday != -1) {
                registerJson.put("birthday", fields.birthday);
            }

        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with the keys put so
            // far.
            e.printStackTrace();
        }
        // The HttpTask is kept for getTask, which returns null before this line runs.
        task = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kLoginRegister.getUrlPath(), registerJson, this);
    }

    public HttpTask getTask() {
        return task;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            if (AccountUtil.hasUserId(json)) {
                AccountUtil.saveLoginInfo(json);
                AccountImpl.getImpl().saveLastLoginType(1);
                if (null != callback) {
                    callback.onTaskFinished(true, 0, null, json);
                }
            } else {
                if (null != callback) {
                    // A successful request whose reply lacks a user id is still reported as a
                    // failure, with a fixed message.
                    callback.onTaskFinished(false, task.result.errorCode, "解析数据失败", new JSONObject());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(), new JSONObject());
            }
        }
        callback = null;
    }
}
