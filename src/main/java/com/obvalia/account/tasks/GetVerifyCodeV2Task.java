/*
 * Reads the reply to a verification-code request and reports it to an OnVerifyCode2GetListener,
 * adding the server's vtype string to the captcha fields. The callback field is set by code in the
 * same package. onTaskFinish clears it on every path, so the listener hears at most one result.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.callback.OnVerifyCode2GetListener;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.LogEx;

import org.json.JSONObject;

/// 获取验证码
class GetVerifyCodeV2Task implements HttpTask.Listener  {
    OnVerifyCode2GetListener callback;

    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            if ( null != json) {
                JSONObject ent = json.optJSONObject("ent");
                // A status of 1 means a picture code is needed; the result is logged before being
                // passed on.
                boolean showPictureCode = ent.optInt("status") == 1;
                LogEx.log("need picture code: " + showPictureCode);
                long captchaId = ent.optLong("captchaid");
                String captchaUrl = ent.optString("captchaurl");
                // The opt getters give 0 or "" for a missing captchaid, captchaurl or vtype.
                String verificationType = ent.optString("vtype");
                if (null != callback) {
                    callback.onVerifyCode2Get(true, verificationType, showPictureCode, captchaId, captchaUrl, false, null);
                }
            }
        } else {
            // Error code -4 sets the sixth argument to true, while other failures set it to false;
            // both send an empty type and zeroed captcha fields.
            if (task.result.errorCode == -4) {
                if (null != callback) {
                    callback.onVerifyCode2Get(false, "", false, 0, "", true, task.result.errorMessage());
                }
            } else {
                if (null != callback) {
                    callback.onVerifyCode2Get(false, "",false, 0, "", false, task.result.errorMessage());
                }
            }
        }
        callback = null;
    }
}
