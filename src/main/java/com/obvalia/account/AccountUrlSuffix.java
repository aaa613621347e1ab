/*
 * Names the account endpoints and turns each one into a request path. getUrlPath asks the task
 * helper for an override first and uses the built-in table only when the helper returns null. The
 * helper comes from AccountImpl.getTaskHelper, so Account.getInstance must have run before any
 * path is resolved.
 */
package com.obvalia.account;

public enum AccountUrlSuffix {
    kLogin, kRegister, kLoginRegister, kNonce, kAuth, kGuestRegister, kOpenLogin, kVerifyCode,
    kCheckVerifyCode, kFindPassword, kModifyPhone, kModifyPassword, kModifyNickName, kModifyEnglishName,
    kSetAvatar, kModifyGender, kModifyBirthDay, kModifySign, kModifyAudioBrief, kAreaCodes,
    kWeixinLogin, kPhoneLoginExist, kPhoneUnLoginExist, kVerifyCodeV2, kLoginRegisterV2,
    kLoginCode, kWeixinLoginV2, kBindFlashPhone, kBindMessage, kLoginUID, kLoginFlash, kQQLogin, kLineLogin,
    kFacebookLogin, kGoogleLogin, kCheckPhoneExist, kCheckEmailExist, kResetPasswordByEmail, kEmailLogin,
    kEmailRegister, kCheckEmailVerifyCode, kEmailVerifyCode,KUpdateAgeLevel;

    public String getUrlPath() {
        // Any non-null override wins, including an empty string. A helper can therefore repoint
        // single endpoints and leave the rest on the table.
        String path = AccountImpl.getTaskHelper().getCustomUrlPath(this);
        if (path != null) {
            return path;
        }
        // The table holds two main families of paths: older ones directly under /account and newer
        // ones under /baseapi/base/account, with a few under /base/account.
        switch (this) {
            case kLogin:
                return "/account/login";
            case kRegister:
                return "/account/register";
            case kLoginRegister:
                return "/account/login/register";
            case kNonce:
                return "/account/nonce_uptoken";
            case kAuth:
                return "/account/uptoken";
            case kGuestRegister:
                return "/account/register_guest";
            case kOpenLogin:
                return "/account/thirdparty";
            // The verification-code request uses the /base/account prefix, while checking the code
            // uses plain /account.
            case kVerifyCode:
                return "/base/account/vcode/get";
            case kCheckVerifyCode:
                return "/account/vcode/check";
            case kFindPassword:
                return "/account/reset_password";
            case kModifyPhone:
                return "/account/update_phone";
            case kModifyPassword:
                return "/account/up_password";
            case kModifyNickName:
                return "/account/update_name";
            case kSetAvatar:
                return "/account/set_avatar";
            case kModifyGender:
                return "/account/update_gender";
            case kModifyBirthDay:
                return "/account/update_birthday";
            // Sign updates go to a /v2 path, while the other field updates under /account have no
            // version segment.
            case kModifySign:
                return "/account/update_sign/v2";
            case kModifyAudioBrief:
                return "/account/set_audio_brief";
            case kAreaCodes:
                return "/account/areacodes";
            case kModifyEnglishName:
                return "/account/update_enname";
            case kWeixinLogin:
                return "/base/account/thirdparty/weixin/login";
            // kCheckPhoneExist and kPhoneUnLoginExist map to the same path; kPhoneLoginExist
            // differs only by its /user segment.
            case kCheckPhoneExist:
                return "/baseapi/base/account/phone/exist";
            case kPhoneLoginExist:
                return "/baseapi/base/account/user/phone/exist";
            case kPhoneUnLoginExist:
                return "/baseapi/base/account/phone/exist";
            case kVerifyCodeV2:
                return "/baseapi/base/account/vcode/login/regist/get";
            case kLoginRegisterV2:
                return "/baseapi/base/account/v2/login";
            case kLoginCode:
                return "/baseapi/base/account/code/login";
            case kWeixinLoginV2:
                return "/baseapi/base/account/thirdparty/v2/weixin/login";
            case kBindFlashPhone:
                return "/baseapi/base/account/thirdparty/flash/phone/loginbind";
            case kBindMessage:
                return "/baseapi/base/account/thirdparty/phone/loginbind";
            case kLoginUID:
                return "/baseapi/base/account/login/uidcode";
            case kLoginFlash:
                return "/baseapi/base/account/thirdparty/flash/phone/login";
            case kQQLogin:
                return "/baseapi/base/account/thirdparty/v2/qq/login";
            case kLineLogin:
                return "/baseapi/base/account/thirdparty/line/atk/login";
            case kFacebookLogin:
                return "/baseapi/base/account/thirdparty/facebook/atk/login";
            case kGoogleLogin:
                return "/baseapi/base/account/thirdparty/google/jwt/login";
            case kCheckEmailExist:
                return "/baseapi/base/account/email/exist";
            case kResetPasswordByEmail:
                return "/baseapi/base/account/email/reset_password";
            case kEmailLogin:
                return "/baseapi/base/account/email/login";
            case kEmailRegister:
                return "/baseapi/base/account/email/register";
            case kCheckEmailVerifyCode:
                return "/baseapi/base/account/email/vcode/check";
            case kEmailVerifyCode:
                return "/baseapi/base/account/email/vcode/get";
            case KUpdateAgeLevel:
                return "/account/update_agelevel";
            // Every declared constant has a case above, so null comes back only for a constant
            // that has no case and no helper override.
            default:
                return null;
        }
    }
}
