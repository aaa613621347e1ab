/*
 * Resets a password using a phone and verification code, then logs in with the result. The
 * constructor digests the new password once. requestPasswordReset posts phone, area, code and that
 * digest to the find-password path and keeps the HttpTask for cancel. onTaskFinish saves the
 * returned login record with the digest as its password.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FindPasswordTask implements HttpTask.Listener {
    AccountTaskCallbackBase callback;
    String phone;
    String area;
    String code;
    String encodedPassword;
    HttpTask httpTask;

    FindPasswordTask(String area, String phone, String verifyCode, String pwd,
                     AccountTaskCallbackBase modifyPwdCallback) {
        this.phone = phone;
        this.area = area;
        this.code = verifyCode;
        callback = modifyPwdCallback;
        // Digesting here means the raw password is not kept in the task, and the same digest is
        // both sent and stored.
        encodedPassword = StringUtil.digest(pwd);
    }

    public void requestPasswordReset() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("phone", phone);
            postData.put("area", area);
            postData.put("code", code);
            postData.put("pw", encodedPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        httpTask =
                AccountImpl.getTaskHelper().request(AccountUrlSuffix.kFindPassword.getUrlPath(), postData, this);
    }

    /**
     * Null until requestPasswordReset has run.
     */
    public HttpTask getHttpTask() {
        return httpTask;
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result r = httpTask.result;
        if (r.success) {
            JSONObject data = r.data;
            boolean hasUid = AccountUtil.hasUserId(data);
            if (hasUid) {
                // Passing encodedPassword makes the stored password the digest that was sent,
                // which takes precedence over any "pw" in the reply when the digest is non-empty.
                // Last-login type 1 is then recorded.
                AccountUtil.saveLoginInfoWithPassword(data, encodedPassword);
                AccountImpl.getImpl().saveLastLoginType(1);
                if (null != callback) {
                    callback.onTaskFinished(true, null);
                }
            } else {
                if (null != callback) {
                    callback.onTaskFinished(false, "解析数据失败");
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
