package com.obvalia.account.callback;

/**
 * Like {@link OnVerifyCodeGetListener}, with the verify type ("vtype") the server answered.
 */
public interface OnVerifyCode2GetListener {
    void onVerifyCode2Get(boolean success, String verificationType, boolean showPictureCode, long captchaId,
                          String captchaUrl, boolean needCaptcha, String msg);
}
