package com.obvalia.account.callback;

/**
 * Result of asking for a verify code: whether a picture code must be shown first (with its id and
 * url), and whether the server asked for a captcha (error -4).
 */
public interface OnVerifyCodeGetListener {
    void onVerifyCodeGet(boolean success, boolean showPictureCode, long captchaId, String captchaUrl,
                         boolean needCaptcha, String msg);
}
