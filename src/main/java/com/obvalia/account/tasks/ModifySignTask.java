/*
 * Updates the account's sign text and reports the result through the four-argument expanded
 * callback. sendRequest sends the token and the sign. On success, onTaskFinish merges the returned
 * member fields, saves, and reports success with code 0, an empty message and an empty JSON
 * object. Failures also report code 0, so callers can tell outcomes apart only by the flag,
 * message and data.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class ModifySignTask implements HttpTask.Listener {
    private HttpTask httpTask;
    private AccountTaskCallbackExpanded callback;
    private final String sign;

    ModifySignTask(String sign, AccountTaskCallbackExpanded callback) {
        this.sign = sign;
        this.callback = callback;
    }

    public void cancel() {
        httpTask.cancel();
    }

    public void sendRequest() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", AccountImpl.getImpl().getToken());
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpTask = AccountImpl.getTaskHelper().request(AccountUrlSuffix.kModifySign.getUrlPath(), params, this);
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            AccountImpl.getImpl().updateMemberInfo(objRes);
            AccountImpl.getImpl().saveToStorage();
            if (null != callback) {
                callback.onTaskFinished(true, 0, "",new JSONObject());
            }
        }
        else {
            // Failure code 2 is the only case that forwards the server's data object to the caller
            // along with the error message. Every other failure gets a new empty object.
            if(result.code == 2){
                if(callback!=null) {
                    JSONObject data  = result.data;
                    String error = result.getErrorMessage();
                    callback.onTaskFinished(false, 0, error, data);
                }
            }
            else {
                if (null != callback) {
                    callback.onTaskFinished(false, 0, result.getErrorMessage(), new JSONObject());
                }
            }
        }
        // Cleared so the callback runs at most once.
        callback  = null;
    }
}
