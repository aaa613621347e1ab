/*
 * Logs in with an area code, phone and password. The constructor can digest the password, and
 * sendRequest posts the login fields and keeps the HttpTask for getHttpTask. onTaskFinish saves
 * the login together with the password as it was sent, records last login type 1, and passes the
 * reply to the callback.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

class UserLoginTask implements HttpTask.Listener {
    HttpTask httpTask;
    String area;
    String phone;
    int category;

    String password;
    AccountTaskCallbackExpanded callback;

    UserLoginTask(String area, String phone, String password, boolean encrypt, AccountTaskCallbackExpanded callback) {
        this.area = area;
        this.phone = phone;
        // When encrypt is true, the digest replaces the plain password at once, so the request and
        // the saved login both use the digested value.
        this.password = encrypt ? StringUtil.digest(password) : password;
        this.callback = callback;
    }

    public void sendRequest() {
        JSONObject params = new JSONObject();

        try {
            // With a null phone, no fields are added and an empty parameter object is sent.
            if (phone != null) {
                params.put("area", area);
                params.put("phone", phone);
                params.put("pw", password);
                // The constructor does not set category, so it is 0 unless assigned through the
                // package-visible field before sendRequest.
                params.put("cate", category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kLogin.getUrlPath(), params, this);
    }

    public HttpTask getHttpTask() {
        return httpTask;
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {

        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            if (AccountUtil.hasUserId(objRes)) {
                AccountUtil.saveLoginInfoWithPassword(objRes, password);
                AccountImpl.getImpl().saveLastLoginType(1);
                if (null != callback) {
                    callback.onTaskFinished(true, 0, null, objRes);
                }
            } else {
                if (null != callback) {
                    callback.onTaskFinished(false, 0, "解析数据失败", new JSONObject());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.code, result.getErrorMessage(), new JSONObject());
            }
        }

        callback = null;
    }
}
