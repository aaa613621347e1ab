/*
 * Reports the result of a verification-code request to an OnVerifyCodeGetListener set through
 * setCallback. It passes the send status and the captcha details from the reply's "ent" object.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

class GetEmailVerifyCodeTask implements HttpTask.Listener {

    private OnVerifyCodeGetListener callback;

    /**
     * Must be set before the result arrives; results that come without it are dropped.
     */
    void setCallback(OnVerifyCodeGetListener callback) {
        this.callback = callback;
    }

    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HttpEngine.Result r = httpTask.result;
        if (r.success) {
            JSONObject data = r.data;
            if (null != data) {
                JSONObject entity = data.optJSONObject("ent");
                // Only status 1 counts as true, and a missing status reads as 0. A missing
                // captchaid or captchaurl becomes 0 or an empty string. A successful reply without
                // data reports nothing.
                boolean exist = entity.optInt("status") == 1;
                long captchaid = entity.optLong("captchaid");
                String captchaurl = entity.optString("captchaurl");
                if (null != callback) {
                    callback.onVerifyCodeGet(true, exist, captchaid, captchaurl,
                            false, null);
                }
            }
        } else {
            // A failed request reports captcha id 0 and an empty url. The fifth argument is true
            // only for error code -4.
            if (r.code == -4) {
                if (null != callback) {
                    callback.onVerifyCodeGet(false, false, 0, "",
                            true, r.getErrorMessage());
                }
            } else {
                if (null != callback) {
                    callback.onVerifyCodeGet(false, false, 0, "",
                            false, r.getErrorMessage());
                }
            }
        }
        callback = null;
    }
}
