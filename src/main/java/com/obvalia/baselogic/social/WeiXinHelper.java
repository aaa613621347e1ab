package com.obvalia.baselogic.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.GetTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat through its open SDK, with the app id of SocialConfig: whether WeChat is there, shares
 * of pictures, links and mini programs to a chat or to Moments, and sign-in (an auth request whose
 * answer comes back through onAuthResp, then the code exchanged for an access token).
 */
public class WeiXinHelper {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final int THUMB_SIZE = 150;
    private static WeiXinHelper instance;

    public interface AuthReqListener {
        void onAuthReqGetFailed(String message);

        void onAuthReqGetSuccess(String code, String appId);
    }

    public interface AccessTokenGetListner {
        void onAccessTokenGetFail(String errMsg);

        void onAccessTokenGetSucc(String openId, String accessToken);
    }

    private final IWXAPI api;
    private AuthReqListener authReqListener;

    private WeiXinHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, SocialConfig.getWeChatAppId(), true);
        api.registerApp(SocialConfig.getWeChatAppId());
    }

    public static synchronized WeiXinHelper getInstance() {
        if (instance == null) {
            instance = new WeiXinHelper(SocialConfig.getContext());
        }
        return instance;
    }

    public static boolean isWeiXinInstalled(Context context) {
        return getInstance().api.isWXAppInstalled();
    }

    public static boolean isWeChatInstalled(Context context) {
        return isWeiXinInstalled(context);
    }

    /** Installed and new enough to take the SDK's requests. */
    public static boolean isWeiXinAvailable(Context context) {
        return isWeiXinInstalled(context) && getInstance().api.getWXAppSupportAPI() > 0;
    }

    /** Opens WeChat; false when it is not installed. */
    public static boolean openWeChat(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    public boolean sendReq(BaseReq req) {
        return api.sendReq(req);
    }

    private boolean send(WXMediaMessage message, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    private static void setThumb(WXMediaMessage message, Bitmap bitmap) {
        if (bitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
    }

    /** The picture at path (or the bitmap when there is no path). */
    public boolean shareImage(Activity activity, boolean timeline, Bitmap bitmap, String path) {
        WXImageObject image;
        if (!TextUtils.isEmpty(path)) {
            image = new WXImageObject();
            image.setImagePath(path);
        } else if (bitmap != null) {
            image = new WXImageObject(bitmap);
        } else {
            return false;
        }
        WXMediaMessage message = new WXMediaMessage(image);
        setThumb(message, bitmap != null ? bitmap : BitmapFactory.decodeFile(path));
        return send(message, timeline);
    }

    /** A mini program card (always to a chat). */
    public boolean shareMiniProgram(String title, String content, Bitmap thumb, WXMiniProgramObject miniProgram) {
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = title;
        message.description = content;
        setThumb(message, thumb);
        return send(message, false);
    }

    /** A link with the given picture; Moments shows the description as its title. */
    public boolean shareImageLink(boolean timeline, String title, String content, String description,
                                  String url, Bitmap bitmap) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = timeline && !TextUtils.isEmpty(description) ? description : title;
        message.description = content;
        setThumb(message, bitmap);
        return send(message, timeline);
    }

    /** A link with the given picture, or the app's share logo when there is none. */
    public boolean shareLinkWithDefaultLogo(boolean timeline, String title, String content, String description,
                                            String url, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(SocialConfig.getContext().getResources(),
                    BaseApp.getInstance().appShareLogoResId());
        }
        return shareImageLink(timeline, title, content, description, url, bitmap);
    }

    /** A web page; without sendTitle the page goes with its text only. */
    public boolean shareWebPage(boolean timeline, String title, String content, String url, Bitmap bitmap,
                                boolean sendTitle) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = sendTitle ? title : content;
        message.description = content;
        setThumb(message, bitmap);
        return send(message, timeline);
    }

    /**
     * Asks WeChat for a sign-in code; the state is sent along and comes back with the answer. The
     * listener hears at once when the request cannot be sent.
     */
    public void requestAuth(String state, AuthReqListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        authReqListener = listener;
        if (!api.sendReq(req)) {
            authReqListener = null;
            if (listener != null) {
                listener.onAuthReqGetFailed("WeChat is not available");
            }
        }
    }

    /** WeChat's answer to requestAuth (from the app's WeChat entry activity). */
    public void onAuthResp(SendAuth.Resp resp) {
        AuthReqListener listener = authReqListener;
        authReqListener = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(resp.code)) {
            listener.onAuthReqGetSuccess(resp.code, SocialConfig.getWeChatAppId());
        } else {
            listener.onAuthReqGetFailed(resp.errStr == null ? "" : resp.errStr);
        }
    }

    /** Exchanges a sign-in code for the user's open id and access token. */
    public HttpTask getAccessToken(String code, AccessTokenGetListner listener) {
        String url = ACCESS_TOKEN_URL + "?appid=" + SocialConfig.getWeChatAppId()
                + "&secret=" + SocialConfig.getWeChatSecret()
                + "&code=" + code + "&grant_type=authorization_code";
        HttpTask task = new GetTask(url, false, HttpEngine.getInstance(), false, t -> {
            JSONObject data = t.result.data;
            String openId = data == null ? "" : data.optString("openid");
            String token = data == null ? "" : data.optString("access_token");
            if (t.result.success && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
                listener.onAccessTokenGetSucc(openId, token);
            } else {
                listener.onAccessTokenGetFail(data == null ? t.result.errorMessage() : data.optString("errmsg"));
            }
        });
        return task.execute();
    }
}
