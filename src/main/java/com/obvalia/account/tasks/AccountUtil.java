/*
 * Static helpers that copy a server login record into AccountImpl and persist it, and that test
 * whether a record carries a user id.
 */
package com.obvalia.account.tasks;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;

import org.json.JSONObject;

class AccountUtil {
    protected static void saveLoginInfo(JSONObject info) {
        saveLoginInfoWithPassword(info, "");
    }

    /**
     * A non-empty pwd overrides the record's "pw". The uid comes from "mid" and the nonce from
     * "token", and saveToStorage runs last so it writes both updates.
     */
    protected static void saveLoginInfoWithPassword(JSONObject info, String pwd) {
        long uid = info.optLong("mid");
        String password = TextUtils.isEmpty(pwd) ? info.optString("pw") : pwd;
        String nonce = info.optString("token");
        AccountImpl impl = AccountImpl.getImpl();
        impl.updateLoginState(false, uid, password, nonce);
        impl.updateMemberInfo(info);
        impl.saveToStorage();
    }

    /**
     * False for a null record, for a missing "mid" (optLong gives 0), or for any value at or below
     * 0.
     */
    protected static boolean hasUserId(JSONObject info) {
        return null != info && info.optLong("mid") > 0;
    }
}
