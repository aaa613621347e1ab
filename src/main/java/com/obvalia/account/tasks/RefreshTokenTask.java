/*
 * Renews the session token in two requests. requestNonce asks the server for a nonce for userId,
 * and handleNonceResult passes it to sendAuth, which sends a digest built from the secret.
 * handleAuthResult then stores the new token and member data. The httpTask field holds whichever
 * request is in flight, so cancel can stop either stage, and finish reports the outcome once and
 * drops the callback.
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

class RefreshTokenTask {

    private AccountTaskCallbackBase callback;
    private final long userId;
    private final String loginIdent;
    private final String secret;

    private HttpTask httpTask;


    RefreshTokenTask(long userId, String secret, String loginIdent, AccountTaskCallbackBase callback) {
        this.userId = userId;
        this.secret = secret;
        this.loginIdent = loginIdent;
        this.callback = callback;
    }

    private void sendAuth(String nonce) {
        // The digest input is the secret, the nonce and the user id joined as text. For example,
        // secret "s", nonce "n9" and userId 42 give "sn942".
        String password = secret + nonce + userId;
        String key = StringUtil.digest(password);

        JSONObject params = new JSONObject();
        try {
            params.put("mid", userId);
            params.put("key", key);
            params.put("nonce", nonce);
            params.put("loginident", loginIdent);
        } catch (JSONException e) {
        }

        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kAuth.getUrlPath(), params, httpTask -> handleAuthResult(httpTask));
    }

    private void handleAuthResult(HttpTask httpTask) {
        // Cleared first so a later cancel does not act on a request that has already finished.
        this.httpTask = null;

        //the mid had changed when HttpTask is running.
        if (AccountImpl.getImpl().getUid() != userId) {
            return;
        }

        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            AccountImpl.getImpl().setToken(objRes.optString("token"));
            AccountImpl.getImpl().updateMemberInfo(objRes);
            AccountImpl.getImpl().saveToStorage();
            finish(true, null);
        } else {
            // Any error code other than -1 logs the account out with the server's message before
            // the failure is reported. An error code of -1 reports the failure without logging
            // out.
            if(result.getErrorCode() !=-1){
                AccountImpl.getImpl().logoutWithListeners(true,httpTask.result.getErrorMessage());
            }
            finish(false, httpTask.result.getErrorMessage());
        }
    }

    private void handleNonceResult(HttpTask httpTask) {
        this.httpTask = null;

        HttpEngine.Result result = httpTask.result;
        // Only a successful nonce reply moves on to the auth request. A failure ends the task here
        // with the server's message.
        if (result.success) {
            JSONObject objRes = result.data;
            sendAuth(objRes.optString("nonce"));
        } else {
            finish(false, result.getErrorMessage());
        }
    }

    private void finish(boolean success, String errmsg) {
        if (null != callback) {
            callback.onTaskFinished(success, errmsg);
        }
        callback = null;
    }

    public void cancel() {
        if (null != httpTask) {
            httpTask.cancel();
            httpTask = null;
        }
    }


    public void requestNonce() {
        JSONObject params = new JSONObject();
        try {
            params.put("mid", userId);
        } catch (JSONException e) {
        }

        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kNonce.getUrlPath(), params, httpTask -> handleNonceResult(httpTask));
    }
}
