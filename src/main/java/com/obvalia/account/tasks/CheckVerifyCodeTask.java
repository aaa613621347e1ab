/*
 * Sends a phone verification code to the server and reports the verdict to an
 * OnVerifyCodeCheckListener. One constructor targets the default check path with a code type, the
 * other a caller-given path with none. requestVerifyCode builds the body and keeps the HttpTask so
 * AccountTaskImp can cancel it, and onTaskFinish parses the reply.
 */
package com.obvalia.account.tasks;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.account.callback.OnVerifyCodeCheckListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class CheckVerifyCodeTask implements HttpTask.Listener {
    private final String phone;
    private final String area;
    private final OnVerifyCodeCheckListener listener;
    /**
     * Package-visible so AccountTaskImp can cancel the request; it is null until requestVerifyCode
     * runs.
     */
    HttpTask httpTask;
    private String customUrlSuffix;
    private KVerifyCodeType verifyCodeType;
    private String code;

    CheckVerifyCodeTask(String area, String phone,
                        String code, KVerifyCodeType verifyCodeType,
                        OnVerifyCodeCheckListener listener) {
        this.phone = phone;
        this.verifyCodeType = verifyCodeType;
        this.code = code;
        this.area = area;
        this.listener = listener;
    }

    /**
     * Leaves verifyCodeType null, so no "vtype" is sent, and the given suffix replaces the default
     * path when it is non-empty.
     */
    CheckVerifyCodeTask(String area, String phone, String code, String customSuffix,
                        OnVerifyCodeCheckListener listener) {
        this.phone = phone;
        this.customUrlSuffix = customSuffix;
        this.code = code;
        this.area = area;
        this.listener = listener;
    }

    public void requestVerifyCode() {
        JSONObject postData = new JSONObject();
        // A JSONException is only printed; the request still goes out with the fields added before
        // it.
        try {
            postData.put("phone", phone);
            postData.put("area", area);
            if (null != verifyCodeType) {
                postData.put("vtype", verifyCodeType.toString());
            }

            postData.put("version", 1);

            postData.put("code", this.code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null or empty custom suffix keeps the default check path.
        String suffix = AccountUrlSuffix.kCheckVerifyCode.getUrlPath();
        if (!TextUtils.isEmpty(customUrlSuffix)) {
            suffix = customUrlSuffix;
        }
        httpTask =
                AccountImpl.getTaskHelper().request(suffix, postData, this);
    }

    /**
     * The listener's second argument is the submitted code, not a value from the reply. When
     * ent.ok is true the result is a success. A reply without ok or without data gives false with
     * no message. A failure passes the server message and sets the captcha flag only for code -4.
     * ext holds the reply's "ext" keys when they are present.
     */
    @Override
    public void onTaskFinish(HttpTask httpTask) {
        HashMap<String, Object> ext = new HashMap<>();
        HttpEngine.Result r = httpTask.result;
        if (r.success) {
            JSONObject data = r.data;
            if (null != data) {
                JSONObject entity = data.optJSONObject("ent");
                boolean ok = entity.optBoolean("ok");
                JSONObject object = data.optJSONObject("ext");
                if (null != object) {
                    Iterator<String> it = object.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        ext.put(key, object.opt(key));
                    }
                }

                if (ok) {
                    listener.onResult(true, code, false, null, ext);
                    return;
                }
            }
            listener.onResult(false, code, false, null, ext);

        } else {
            if (r.code == -4) {
                listener.onResult(false, code, true, r.getErrorMessage(), ext);
            } else {
                listener.onResult(false, code, false, r.getErrorMessage(), ext);
            }
        }
    }
}
