/*
 * Requests a verification code for a phone number and area, optionally with a captcha id and
 * answer, and turns the server reply into a single OnVerifyCodeGetListener call. The caller builds
 * the task with the request fields and calls sendRequest. That method posts a JSON body through
 * the shared task helper and keeps the returned HttpTask for getTask. onTaskFinish then reports
 * success, whether a picture code must be shown, or an error, and drops the listener so it hears
 * at most one result.
 */
package com.obvalia.account.tasks;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

/// 获取验证码
class GetVerifyCodeTask implements HttpTask.Listener {
    private final String phone;
    private final long captchaId;
    private final String captchaCode;
    private final String area;
    /**
     * When non-empty, this path replaces the default kVerifyCode path in sendRequest.
     */
    private String customUrl;
    private KVerifyCodeType verifyCodeType;
    private OnVerifyCodeGetListener callback;
    HttpTask task;

    GetVerifyCodeTask(String area, String phone, KVerifyCodeType verifyCodeType, long captchaId, String captchaCode, OnVerifyCodeGetListener callback) {
        this.phone = phone;
        this.verifyCodeType  = verifyCodeType;
        this.area = area;
        this.captchaId = captchaId;
        this.captchaCode = captchaCode;
        this.callback = callback;
    }

    public void sendRequest() {
        JSONObject getVCodeJson = new JSONObject();
        try {
            getVCodeJson.put("phone", phone);
            getVCodeJson.put("area", area);
            // vtype is sent only when a type was given, and as the type's toString form.
            if (null != verifyCodeType) {
                getVCodeJson.put("vtype", verifyCodeType.toString());
            }
            // A captchaId of 0 means no captcha answer is attached. Any other id, such as 42,
            // sends both captchaid and captchacode.
            if (0 != captchaId) {
                getVCodeJson.put("captchaid", captchaId);
                getVCodeJson.put("captchacode", captchaCode);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with the keys put
            // before it.
            e.printStackTrace();
        }
        // The HttpTask is kept so getTask can return it; getTask returns null until this line
        // runs.
        task = AccountImpl.getTaskHelper().request(TextUtils.isEmpty(customUrl) ? AccountUrlSuffix.kVerifyCode.getUrlPath() : customUrl, getVCodeJson, this);
    }

    public HttpTask getTask() {
        return task;
    }


    @Override
    public void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            JSONObject json = task.result.data;
            if ( null != json) {
                JSONObject ent = json.optJSONObject("ent");
                // Only a status of exactly 1 asks for a picture code. A missing status reads as 0
                // through optInt, and a missing captchaid or captchaurl reads as 0 or "" through
                // the opt getters.
                boolean showPictureCode = ent.optInt("status") == 1;
                long captchaId = ent.optLong("captchaid");
                String captchaUrl = ent.optString("captchaurl");
                if (null != callback) {
                    callback.onVerifyCodeGet(true, showPictureCode, captchaId, captchaUrl, false, null);
                }
            }
        } else {
            // Error code -4 is reported with the fifth argument true; every other failure passes
            // false. Both pass zeroed captcha fields and the error message.
            if (task.result.errorCode == -4) {
                if (null != callback) {
                    callback.onVerifyCodeGet(false, false, 0, "", true, task.result.errorMessage());
                }
            } else {
                if (null != callback) {
                    callback.onVerifyCodeGet(false, false, 0, "", false, task.result.errorMessage());
                }
            }
        }
        // Clearing the listener makes any later finish silent and releases the caller's reference.
        callback = null;
    }
}
