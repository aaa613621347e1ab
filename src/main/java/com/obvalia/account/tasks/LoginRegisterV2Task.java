/*
 * Sends the second-version phone register-or-login request built from UserRegisterFieldsV2 and
 * reports its outcome to an AccountTaskCallbackExpanded. sendRequest always puts area, cate,
 * atype, phone, code and vtype, adds optional keys only when set, and keeps the HttpTask so cancel
 * can stop it. The reply's account data sits under "logininfo". When that data holds a user id, it
 * is saved with login type 1 before the callback receives the full reply.
 */
package com.obvalia.account.tasks;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.UserRegisterFieldsV2;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/// 手机号注册、登陆
class LoginRegisterV2Task implements HttpTask.Listener {
    UserRegisterFieldsV2 fields;
    AccountTaskCallbackExpanded callback;
    HttpTask task;

    LoginRegisterV2Task(UserRegisterFieldsV2 fields, AccountTaskCallbackExpanded callback) {
        this.fields = fields;
        this.callback = callback;
    }

    /**
     * The null check makes cancel do nothing before sendRequest. Clearing task makes a second call
     * do nothing as well.
     */
    public void cancel() {
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    public void sendRequest() {
        JSONObject registerJson = new JSONObject();
        try {
            registerJson.put("area", fields.area);
            registerJson.put("cate", fields.category);
            registerJson.put("atype", fields.accountType);
            registerJson.put("phone", fields.phone);
            registerJson.put("code", fields.code);
            registerJson.put("vtype", fields.verifyType);
            if (!TextUtils.isEmpty(fields.password)) {
                // Only the StringUtil.digest of the password is sent, and only when the password
                // is non-empty.
                registerJson.put("pw", StringUtil.digest(fields.password));
            }

            // The refer code and register source are sent under refer_code and srcreg, and only
            // when non-empty.
            if (!TextUtils.isEmpty(fields.referCode)) {
                registerJson.put("refer_code", fields.referCode);
            }

            if (!TextUtils.isEmpty(fields.registerSource)) {
                registerJson.put("srcreg", fields.registerSource);
            }

            // Gender is sent only when above 0. Birthday is sent unless it is -1, so 0 is sent.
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
        task = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kLoginRegisterV2.getUrlPath(), registerJson, this);
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // A failed request is reported with the server's code and message, and the method returns
        // before any login data is read.
        if (!task.result.success) {
            if (null != callback) {
                callback.onTaskFinished(false, task.result.errorCode, task.result.errorMessage(), new JSONObject());
                callback = null;
            }
            return;
        }
        JSONObject json = task.result.data;
        // optJSONObject returns null when "logininfo" is missing, and hasUserId receives that
        // value as is.
        JSONObject loginJson = json.optJSONObject("logininfo");
        if (AccountUtil.hasUserId(loginJson)) {
            AccountUtil.saveLoginInfo(loginJson);
            AccountImpl.getImpl().saveLastLoginType(1);
            if (null != callback) {
                callback.onTaskFinished(true, 0, null, json);
            }
        } else {
            if (null != callback) {
                // A successful request without a user id in logininfo is reported as a failure,
                // with a fixed message.
                callback.onTaskFinished(false, task.result.errorCode, "解析数据失败", new JSONObject());
            }
        }
        callback = null;
    }
}
