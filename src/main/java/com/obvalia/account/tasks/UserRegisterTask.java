/*
 * Sends one phone registration and turns a good reply into a saved login. sendRequest builds the
 * body from UserRegisterFields, posts it to the register path through the account task helper and
 * keeps the running task. onTaskFinish saves the login info when the reply carries a user id, then
 * reports to the callback once.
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

/// 手机号注册
class UserRegisterTask implements HttpTask.Listener {
    UserRegisterFields fields;
    AccountTaskCallbackExpanded callback;
    HttpTask task;

    UserRegisterTask(UserRegisterFields fields, AccountTaskCallbackExpanded callback) {
        this.fields = fields;
        this.callback = callback;
    }

    public void sendRequest() {
        JSONObject registerJson = new JSONObject();
        try {
            registerJson.put("phone", fields.phone);
            registerJson.put("area", fields.area);
            registerJson.put("code", fields.code);
            // Only the password's digest is sent, under "pw"; a null or empty password leaves the
            // key out.
            if (!TextUtils.isEmpty(fields.password)) {
                registerJson.put("pw", StringUtil.digest(fields.password));
            }
            if (!TextUtils.isEmpty(fields.name)) {
                registerJson.put("name", fields.name);
            }
            // Gender 0 or less and birthday -1 count as not given and stay out of the body.
            if (fields.gender > 0) {
                registerJson.put("gender", fields.gender);
            }
            if (fields.birthday != -1) {
                registerJson.put("birthday", fields.birthday);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kRegister.getUrlPath(), registerJson, this);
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
            } else if (null != callback) {
                // A successful reply with no user id still fails, with error code 0 and an empty
                // object.
                callback.onTaskFinished(false, 0, "解析数据失败", new JSONObject());
            }
        } else if (null != callback) {
            callback.onTaskFinished(false, task.result.code, task.result.getErrorMessage(), new JSONObject());
        }
        // Clearing the callback keeps any later call from reporting twice.
        callback = null;
    }
}
