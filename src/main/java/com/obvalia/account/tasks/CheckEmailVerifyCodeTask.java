/*
 * Parses the response of an email code check into one OnCheckFinished call. The call echoes the
 * email given at construction and carries a map of every key from the reply's "ext" object.
 */
package com.obvalia.account.tasks;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

class CheckEmailVerifyCodeTask implements HttpTask.Listener {

    public interface OnCheckFinished {
        /**
         * 验证完成时候的回调
         *
         * @param isSuitable 验证结果是否符合要求
         * @param email      验证的邮箱地址
         * @param needCaptcha    是否需要验证码
         * @param msg        服务接口所返回的错误消息
         * @param ext        接口所带的额外信息
         */
        void onResult(boolean isSuitable, String email, boolean needCaptcha, String msg,
                      HashMap<String, Object> ext);
    }

    private String email;
    private OnCheckFinished onCheckFinishedListener;

    CheckEmailVerifyCodeTask(String email, OnCheckFinished onCheckFinishedListener) {
        this.email = email;
        this.onCheckFinishedListener = onCheckFinishedListener;
    }

    /**
     * When ent.ok is true the result is positive with no message. A successful reply without ok,
     * or with no data, gives false with no message. A failed request gives false with the server
     * message, and only error code -4 sets needCaptcha. The ext map stays empty unless a
     * successful reply carried "ext".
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
                // Values are copied as opt returns them, so nested JSON objects and arrays stay
                // JSON types in the map.
                JSONObject object = data.optJSONObject("ext");
                if (null != object) {
                    Iterator<String> it = object.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        ext.put(key, object.opt(key));
                    }
                }

                if (ok) {
                    onCheckFinishedListener.onResult(true, email, false, null, ext);
                    return;
                }
            }
            onCheckFinishedListener.onResult(false, email, false, null, ext);

        } else {
            if (r.code == -4) {
                onCheckFinishedListener.onResult(false, email, true, r.getErrorMessage(), ext);
            } else {
                onCheckFinishedListener.onResult(false, email, false, r.getErrorMessage(), ext);
            }
        }
    }
}
