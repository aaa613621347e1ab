/*
 * Forwards the reply to a phone-existence query for a logged-in user to a callback. The caller
 * assigns that callback directly to the package-visible field, and it is cleared after one report.
 * Nothing in the account is changed, and the server's data is passed through as it is.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.LogEx;

import org.json.JSONObject;

class PhoneExistLoginTask implements HttpTask.Listener {
    AccountTaskCallbackExpanded callback;
    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            JSONObject objRes = result.data;
            // A success without a data object is turned into a failure carrying the HTTP result
            // code and a fixed message.
            if (objRes!=null) {
                LogEx.log("User Phone Exist res data is not null");
                if (callback != null) {
                    callback.onTaskFinished(true, 0,"",objRes);
                }
            }else{
                LogEx.log("User Phone Exist res data is null");
                if (null != callback) {
                    callback.onTaskFinished(false,  httpTask.result.code, "数据获取失败", new JSONObject());
                }
            }
        } else {
            if (null != callback) {
                callback.onTaskFinished(false, result.code,result.getErrorMessage(), new JSONObject());
            }
        }
        callback = null;
    }

}
