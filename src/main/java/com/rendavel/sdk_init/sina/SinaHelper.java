/*
 * Wraps the Weibo SDK behind a lazily created singleton that registers the app with credentials
 * from SocialConfig. The share methods build a WeiboMultiMessage and send it through the SDK,
 * keeping the caller's callback. The host activity's result must then be passed to
 * handleActivityResult. That method routes the result by the current action, translates SDK share
 * events into PWbShareCallback calls, and resets the action to NONE. openWeiboApp separately
 * launches the installed Weibo client when one is found.
 */
package com.rendavel.sdk_init.sina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.social.SocialConfig;
import com.obvalia.utils.AndroidPlatformUtil;

import org.json.JSONException;

public class SinaHelper {

    private final IWBAPI wbApi;

    /**
     * Only the most recent share's callback is kept, so a new share replaces the listener of an
     * earlier one.
     */
    private PWbShareCallback shareCallback;

    /**
     * Decides how handleActivityResult routes a result; it starts as NONE and is reset to NONE
     * after each handled result.
     */
    private Action action;

    private static SinaHelper instance;

    private enum Action {
        SHARE, AUTH, NONE
    }

    private SinaHelper() {
        // Built from the application context, so the long-lived singleton holds no Activity.
        AuthInfo authInfo = new AuthInfo(BaseApp.getApplication(), SocialConfig.getWeiboAppId()
                , SocialConfig.getWeiboRedirectUrl(), SocialConfig.getWeiboAppSecret());
        action = Action.NONE;
        wbApi = WBAPIFactory.createWBAPI(BaseApp.getApplication());
        wbApi.registerApp(BaseApp.getApplication(), authInfo);
    }

    private ImageObject buildImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        return imageObject;
    }

    private ImageObject buildImageObjectFromPath(String filePath) {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = filePath;
        return imageObject;
    }

    private TextObject buildTextObject(String wiboShareinfo) {
        TextObject textObject = new TextObject();
        textObject.text = wiboShareinfo;
        return textObject;
    }

    /**
     * The first call constructs and registers the SDK instance; later calls reuse it.
     */
    public static SinaHelper getInstance() {
        if (instance == null) {
            instance = new SinaHelper();
        }
        return instance;
    }

    /**
     * 唤醒微博客户端
     */
    public static boolean openWeiboApp(Context context) {
        Intent intent = new Intent();
        // Targets the Weibo app's splash activity explicitly by package and class name.
        ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.SplashActivity");
        intent.setComponent(comp);
        // Starts the activity only when the lookup finds at least one match; otherwise it returns
        // false without launching anything.
        if (!AndroidPlatformUtil.queryIntentActivities(context.getPackageManager(),
                intent).isEmpty()) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private void sendShare(Activity activity, String content, Bitmap bitmap, String bitmapPth, PWbShareCallback shareCallback) {
        this.shareCallback = shareCallback;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Null or empty text leaves the message without a text part.
        if (!TextUtils.isEmpty(content)) {
            weiboMessage.textObject = buildTextObject(content);
        }
        // A file path takes precedence over a bitmap: if both are given, the path is used; if
        // neither is given, the message carries text only.
        if (!TextUtils.isEmpty(bitmapPth)) {
            weiboMessage.imageObject = buildImageObjectFromPath(bitmapPth);
        } else if (bitmap != null) {
            weiboMessage.imageObject = buildImageObject(bitmap);
        }
        wbApi.shareMessage(activity, weiboMessage, false);
    }

    /**
     * @see Activity#onActivityResult
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
            throws JSONException {
        if (wbApi == null || action == null) {
            return;
        }
        // Only AUTH goes to the authorization handler; SHARE and NONE are both treated as share
        // results.
        if (action == Action.AUTH) {
            wbApi.authorizeCallback(activity, requestCode, resultCode, data);
        } else {
            wbApi.doResultIntent(data, new WbShareCallback() {
                @Override
                public void onCancel() {
                    if (shareCallback != null) {
                        shareCallback.onCancel();
                    }
                }

                @Override
                public void onComplete() {
                    if (shareCallback != null) {
                        shareCallback.onComplete();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    if (shareCallback != null) {
                        // The SDK error's code, message and detail are copied into the app's own
                        // error type before reaching the caller.
                        shareCallback.onError(new PUiError(uiError.errorCode, uiError.errorMessage, uiError.errorDetail));
                    }
                }
            });
        }
        // Runs after either branch, so each result is handled under the action that was current
        // when it arrived.
        action = Action.NONE;
    }

    /**
     * 文本和图片分享，图片为Bitmap
     *
     * @param activity            上下文
     * @param wiboShareinfo       文本分享内容
     * @param bitmap              分享图片
     * @param pWbWbShareCallback 微博分享回调
     */
    public void shareWithBitmap(Activity activity, String wiboShareinfo, Bitmap bitmap, PWbShareCallback pWbWbShareCallback) {
        sendShare(activity, wiboShareinfo, bitmap, null, pWbWbShareCallback);
    }

    /**
     * 分享图片和标题，图片从Path中获取。
     *
     * @param activity            上下文
     * @param title               分享标题
     * @param imagePath           分享图片路径
     * @param pWbWbShareCallback 微博分享回调
     */
    public void shareWithImagePath(Activity activity, String title, String imagePath, PWbShareCallback pWbWbShareCallback) {
        sendShare(activity, title, null, imagePath, pWbWbShareCallback);
    }
}
