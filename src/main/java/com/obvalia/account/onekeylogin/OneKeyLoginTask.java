/*
 * Handles the reply to a phone-binding request. On a successful reply it reads the phone number
 * from the "ent" object, stores it on the shared account and persists it, then reports success.
 * Every other outcome reports failure with a short reason to the listener given at construction.
 */
package com.obvalia.account.onekeylogin;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

public class OneKeyLoginTask implements HttpTask.Listener {

    public interface FlashBindListener {
        void onBindSuc();

        void onBindFail(String err);
    }

    private FlashBindListener flashBindListener;

    /**
     * The listener is called without a null check on every path, so it must not be null.
     */
    public OneKeyLoginTask(FlashBindListener flashBindListener) {
        this.flashBindListener = flashBindListener;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            JSONObject ent = result.json.optJSONObject("ent");
            if (ent == null) {
                flashBindListener.onBindFail("ent == null");
            } else {
                String phone = ent.optString("phone");
                if (!TextUtils.isEmpty(phone)) {
                    // The phone is set and saved before onBindSuc, so the callback already sees
                    // the stored number.
                    AccountImpl.getImpl().setPhone(phone);
                    AccountImpl.getImpl().saveToStorage();

                    flashBindListener.onBindSuc();
                } else {
                    flashBindListener.onBindFail(" phone is empty ");
                }
            }
        } else {
            flashBindListener.onBindFail(result.getErrorMessage());
        }
    }
}
