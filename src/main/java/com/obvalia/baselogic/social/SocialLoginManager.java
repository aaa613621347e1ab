/*
 * Runs a third-party login and reports the result to one caller-supplied callback. login stores
 * the start listener and callback, then starts QQ auth through TencentHelper or WeChat auth
 * through WeiXinHelper. The QQ result arrives in an IUiListener, while the WeChat result must be
 * passed in through onWeChatAuthResponse, which exchanges the code for a token. Both paths end in
 * requestLogin, whose account-task result goes through onTaskComplete. Auth or token failures go
 * through finishTask instead.
 */
package com.obvalia.baselogic.social;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.LogEx;

import org.json.JSONObject;

public class SocialLoginManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile SocialLoginManager instance;

    //登录过程是否正在进行
    private boolean loginInProgress;

    //当前正在执行的获取微信token任务
    private HttpTask task;

    private SocialType loginType;

    /**
     * Set by login; onTaskComplete clears it, but finishTask leaves it in place.
     */
    private AccountTaskCallbackExpanded callback;

    /**
     * Fired at most once per login call, then cleared by fireStartListener.
     */
    private LoginStartListener loginStartListener;

    private SocialLoginManager() {
    }

    public static SocialLoginManager getInstance(){
        if (instance == null){
            synchronized (SocialLoginManager.class){
                if (instance == null){
                    instance = new SocialLoginManager();
                }
            }
        }
        return instance;
    }



    /**
     * While a token request is pending, a second code is dropped. Both listener branches reset
     * task before continuing, so the next code can start a new request. The start listener fires
     * here, before the network call, whereas on the QQ path it fires only after valid credentials
     * arrive.
     */
    private void fetchWeChatToken(String code) {
        if (task != null) { //已有获取token的请求在进行
            return;
        }

        LogEx.d("getWXTokenInfo");

        fireStartListener();
        task = WeiXinHelper.getInstance().getAccessToken(code, new WeiXinHelper.AccessTokenGetListner() {
            @Override
            public void onAccessTokenGetFail(String errMsg) {
                task = null;
                finishTask(false, 0, errMsg);
            }

            @Override
            public void onAccessTokenGetSucc(String openId, String accessToken) {
                // An empty openId or accessToken is reported as a parse failure instead of being
                // sent to the account task.
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                    task = null;
                    requestLogin(SocialType.kWeiXin, openId, accessToken);
                } else {
                    task = null;
                    finishTask(false, 0, "解析授权信息失败");
                }
            }
        });
    }

    /**
     * Without a callback there is no one to receive the result, so nothing is sent.
     * loginInProgress blocks a second concurrent account request. The type maps to QQ 1, Weibo 3,
     * WeChat 2 and anything else 0, and every branch overwrites the initial 3. Only QQ passes an
     * app id; the rest pass null.
     */
    private void requestLogin(SocialType type, String openId, String accessToken) {
        if (callback == null) {
            return;
        }

        if (loginInProgress) {
            return;
        }

        //账号类型：1 QQ，2 微信，3 微博
        int accountType = 3;
        String appId = null;
        switch (type) {
            case kQQ: {
                accountType = 1;
                appId = SocialConfig.getQqAppId();
            }
            break;
            case kSina: {
                accountType = 3;
            }
            break;
            case kWeiXin: {
                accountType = 2;
            }
            break;
            default: {
                accountType = 0;
            }
            break;
        }
        // Set before the request and cleared in onTaskComplete, so a login is blocked only between
        // those two points.
        loginInProgress = true;
        AccountHelper.INSTANCE.getAccountTask().thirdPartyLogin(
                accountType, appId,
                openId, accessToken,
                (isSuccess, code, msg, resultData) -> onTaskComplete(isSuccess, code, msg, resultData));
    }

    /**
     * The type parameter carries the code returned by the account task.
     */
    private void onTaskComplete(boolean isSuccess, int type, String msg, JSONObject resultData) {
        loginInProgress = false;

        if (callback != null) {
            AccountTaskCallbackExpanded cb = callback;
            // Cleared before its one use, so a later result does not reach an old caller.
            callback = null;
            cb.onTaskFinished(isSuccess, type, msg, resultData);
        }
    }

    private void fireStartListener() {
        if (loginStartListener != null) {
            loginStartListener.onLoginStart();
            loginStartListener = null;
        }
    }

    /**
     * Reports a failure with an empty JSON object. It does not clear the callback or
     * loginInProgress, so the same callback can receive a later result.
     */
    private void finishTask(boolean isSuccess, int type, String msg) {
        if (callback != null) {
            callback.onTaskFinished(isSuccess, type, msg, new JSONObject());
        }
    }

    /**
     * Only a JSONObject containing both openid and access_token continues to requestLogin;
     * anything else fails with a message. A cancel reports a null message, and an SDK error passes
     * its errorCode as the type.
     */
    private void loginWithQQ(Activity activity, SocialType loginType) {
        TencentHelper.getInstance().login(activity, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogEx.d("onComplete");

                if (o instanceof JSONObject) {
                    JSONObject value = (JSONObject) o;
                    String openID = value.optString("openid");
                    String accessToken = value.optString("access_token");

                    if (!TextUtils.isEmpty(openID) && !TextUtils.isEmpty(accessToken)) {
                        fireStartListener();
                        requestLogin(loginType, openID, accessToken);
                    } else {
                        finishTask(false, 0, "QQ返回数据不合法");
                    }
                } else {
                    finishTask(false, 0, "QQ返回数据格式错误");
                }
            }

            @Override
            public void onError(UiError uiError) {
                LogEx.error("onError: " + uiError);
                finishTask(false, uiError.errorCode, "授权失败");
            }

            @Override
            public void onCancel() {
                finishTask(false, 0, null);
            }

            // Warnings from the QQ SDK are ignored.
            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * Entry point for the WeChat auth result. Success exchanges the code for a token; a user
     * cancel reports a null message; every other error code reports a generic auth failure.
     */
    public void onWeChatAuthResponse(SendAuth.Resp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                fetchWeChatToken(resp.code);
            }
            break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                finishTask(false, 0, null);
            }
            break;
            default: {
                finishTask(false, 0, "授权失败");
            }
        }
    }

    public interface LoginStartListener {
        void onLoginStart();
    }

    /**
     * Each call replaces the previous listener and callback. Types other than QQ and WeChat start
     * no auth, so nothing reports to the callback.
     */
    public void login(
            Activity activity,
            SocialType loginType,
            LoginStartListener listener,
            AccountTaskCallbackExpanded cb) {

        LogEx.d("loginType: " + loginType);
        this.loginType = loginType;
        this.loginStartListener = listener;
        this.callback = cb;

        switch (loginType) {
            case kQQ: {
                loginWithQQ(activity, loginType);
            }
            break;

            case kWeiXin: {
                WeiXinHelper.getInstance().requestAuth("login", null);
            }
            break;
        }
    }
}
