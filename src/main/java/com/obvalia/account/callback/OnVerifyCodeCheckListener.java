package com.obvalia.account.callback;

import java.util.HashMap;

/**
 * Result of checking a verify code: the code checked, whether a captcha is needed, the server
 * message and the reply's "ext" entries.
 */
public interface OnVerifyCodeCheckListener {
    void onResult(boolean isSuitable, String code, boolean needCaptcha, String msg, HashMap<String, Object> ext);
}
