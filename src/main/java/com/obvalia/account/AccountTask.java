/*
 * Declares the account network operations that AccountImpl drives through the instance
 * AccountTaskProducer builds: login, registration, verification codes, session clearing and
 * profile edits. Results arrive through the callback or listener passed with a request rather than
 * as return values. isLoggedIn is the one method that returns a value, and
 * AccountImpl.saveToStorage checks it before keeping the record.
 */
package com.obvalia.account;

import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.account.callback.OnVerifyCodeCheckListener;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.account.tasks.BaseAccountTask;

public interface AccountTask {
    void bindPhone(String phone, String code, String gUid, String token, AccountTaskCallbackBase callback);

    void register(UserRegisterFields registerFields, AccountTaskCallbackExpanded callback);

    void registerV2(UserRegisterFieldsV2 registerFields, AccountTaskCallbackExpanded callback);

    void updateField(String value, int field, AccountTaskCallbackBase callback);

    void loginRegister(UserRegisterFields registerFields, AccountTaskCallbackExpanded callback);

    void loginByPhone(String phone, String code, String password,
                      boolean register, AccountTaskCallbackExpanded callback);

    /**
     * AccountImpl.refreshLogin passes the stored password, and a null loginIdentify for guest
     * accounts.
     */
    void loginByUid(long uid, String password, String loginIdentify, AccountTaskCallbackBase callback);

    /**
     * AccountImpl passes a null callback here, both on logout and when refreshLogin finds uid 0.
     */
    void clearSession(AccountTaskCallbackExpanded callback);

    void checkEmailExist(String email, AccountTaskCallbackBase callback);

    void updateAccountInfo(int field, String value, String name, String signature, AccountTaskCallbackExpanded callback);

    /**
     * Signs in with a QQ (1), WeChat (2) or Weibo (3) account; appId is sent only for QQ.
     */
    void thirdPartyLogin(int type, String appId, String openId, String accessToken, AccountTaskCallbackExpanded callback);

    void modifyName(String name, AccountTaskCallbackBase callback);

    void setAvatar(String url, AccountTaskCallbackBase callback);
    abstract void fetchMemberInfo(long uid, AccountTaskCallbackBase callback);

    abstract void fetchUserInfo(int timeoutSeconds, AccountTaskCallbackBase callback);

    void loginWithCode(String code, AccountTaskCallbackExpanded callback);
    /**
     * @return whether the user is currently logged in
     */
    boolean isLoggedIn();

    void requestVerifyCode(String phone, String ccCode, KVerifyCodeType code, long extCode,
                           String gUid, OnVerifyCodeGetListener codeGet);

    void executeTask(BaseAccountTask task);

    void verifyCodeByAccount(String phone, String verifyCode, String ccCode, String gUid, OnVerifyCodeCheckListener codeCheck);

    void checkVerifyCode(String phone, String verifyCode, String gUid, KVerifyCodeType codeType,
                         OnVerifyCodeCheckListener check);
    void modifyPassword(String oldPassword, String newPassword, String gUid, String token,
                        AccountTaskCallbackBase callback);
}
