/*
 * Binds the user's WeChat account in three async steps. bindWx sends a WeChat auth request. The
 * auth response must then be passed to handleWXAuthResp, which trades its code for an openid and
 * access token. doBindTask posts those to the bind endpoint. A successful bind posts a BindSucc
 * event on the shared dispatcher and notifies the listener. The listener is cleared after success,
 * bind failure or auth failure, so each one is told at most once.
 */
package cn.obvalia.talk.module.web;

import cn.obvalia.talk.common.HttpRequester;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvalia.talk.baseui.utils.wechat.WeChatHelper;
import com.obvalia.utils.EventMessage;

import common.web.kit.BaseBindOperator;

import events.bus.dispatch.EventDispatcher;

import lib.util.net.DownloadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WXBindOperator extends BaseBindOperator {

    private DownloadCallback mGetWxTokenTask;
    private DownloadCallback mDoBindTask;
    private BaseBindOperator.BindListener mListener;

    public enum BindEvent {
        BindSucc
    }

    /**
     * Stops any token or bind request still running and tells the current listener that the bind
     * failed with "cancelled ". This lets a new bindWx call take over.
     */
    private void cancel() {
        if (mGetWxTokenTask != null) {
            mGetWxTokenTask.cancel();
        }

        if (mDoBindTask != null) {
            mDoBindTask.cancel();
        }

        if (mListener != null) {
            mListener.onBindFail("cancelled ");
        }
    }

    /**
     * Creates the operator on first use in the inherited instance field and returns the same
     * object afterwards.
     */
    public static WXBindOperator instance() {
        if (null == instance) {
            instance = new WXBindOperator();
        }
        return (WXBindOperator) instance;
    }

    @Override
    public void bindWx(BaseBindOperator.BindListener listener) {
        cancel();
        mListener = listener;
        // "bind" is passed with the auth request. The WeChat response must come back through
        // handleWXAuthResp for the bind to go ahead.
        WeChatHelper.instance().sendAuthRequest("bind", null);
    }

    public void handleWXAuthResp(SendAuth.Resp resp) {
        mGetWxTokenTask = WeChatHelper.instance().requestAccessToken(resp.code,
                new WeChatHelper.AccessTokenListener() {
                    @Override
                    public void onAccessTokenGetSucc(String openid, String accessToken) {
                        // The finished token task is nulled so that a later cancel() does not
                        // cancel it.
                        mGetWxTokenTask = null;
                        doBindTask(openid, accessToken);
                    }

                    @Override
                    public void onAccessTokenGetFail(String errMsg) {
                        mGetWxTokenTask = null;
                        if (mListener != null) {
                            mListener.onAuthFail();
                            mListener = null;
                        }
                    }
                });
    }

    private void doBindTask(String openId, String accessToken) {
        // The bind body has two fields: access_token and openid.
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("access_token", accessToken);
            jsonPost.put("openid", openId);

        } catch (JSONException e) {

        }
        mDoBindTask = HttpRequester.postRequest(
                "/account/wechat/bind",
                jsonPost,
                encoded -> {
                    mDoBindTask = null;
                    if (encoded.response.success) {
                        EventDispatcher.getDefault().post(new EventMessage(BindEvent.BindSucc));
                        if (mListener != null) {
                            mListener.onBindSuccess();
                            mListener = null;
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onBindFail(encoded.response.errorMessage());
                            mListener = null;
                        }
                    }
                });
    }
}
