/*
 * Logs in through a third-party identity. sendRequest posts the current uid as "mid" together with
 * the open type, open id, open key and access token. onTaskFinish stores the login when the reply
 * carries a user id, records a last-login type derived from openType, and hands the full reply to
 * the callback. Unlike the other tasks in this package that hold a callback, it does not clear it
 * after reporting.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class OpenLoginTask implements HttpTask.Listener {
    private final int openType;
    HttpTask httpTask;
    String openId;
    String openKey;
    String accessToken;
    AccountTaskCallbackExpanded callback;

    OpenLoginTask(int openType, String openKey, String openId, String accessToken, AccountTaskCallbackExpanded callback) {
        this.openType = openType;
        this.openKey = openKey;
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public void sendRequest() {
        JSONObject params = new JSONObject();

        try {
            params.put("mid", AccountImpl.getImpl().getUid());
            params.put("opentype", openType);
            params.put("openid", openId);
            params.put("openkey", openKey);
            params.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kOpenLogin.getUrlPath(), params, this);
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            // A successful HTTP result without a user id is still reported as a failure, with code
            // 0, a fixed message and an empty object.
            if (AccountUtil.hasUserId(objRes)) {
                AccountUtil.saveLoginInfo(objRes);
                // openType 1 is saved as login type 2 and openType 2 as type 3. Any other openType
                // leaves the saved type unchanged but is still reported as a success.
                if (openType == 1) {
                    AccountImpl.getImpl().saveLastLoginType(2);
                } else if (openType == 2) {
                    AccountImpl.getImpl().saveLastLoginType(3);
                }
                if (callback != null) {
                    callback.onTaskFinished(true, 0, null,objRes);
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
    }
}
