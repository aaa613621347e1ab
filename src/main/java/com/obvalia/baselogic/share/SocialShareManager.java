/*
 * Sends shares to WeChat, QQ and Qzone, Sina, Twitter, Facebook and Messenger, WeCom and the
 * system share sheet, and turns each platform's response into a toast plus a single onShareReturn
 * call. The single lazily created instance holds the pending listener, the chosen SocialType and a
 * start timestamp. Each platform share entry point overwrites all three before dispatching, and
 * each result path reads them and then clears the listener, so only the latest share gets a
 * result. WeChat results arrive through onWeiXinResp, QQ results through this class's IUiListener
 * methods, and Sina results through a router result handled by resultCallback. On non-parent
 * builds a successful WeChat share is confirmed by a server check before it is reported.
 */
package com.obvalia.baselogic.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.rendavel.web.callback.OnShareReturnListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.BaseSPConstants;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.social.TencentHelper;
import com.obvalia.baselogic.social.WeComHelper;
import com.obvalia.baselogic.social.WeiXinHelper;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.LogEx;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class SocialShareManager implements IUiListener {

    /**
     * Written once under the class lock in getInstance; volatile lets the unlocked first check see
     * a fully built instance.
     */
    private static volatile SocialShareManager instance = null;

    /**
     * Platform of the share in flight, set by each platform share method and read by every result
     * path to report its numeric value; the system share methods leave it unchanged.
     */
    private SocialType socialType;

    /**
     * Built by the field initializer, which runs before the constructor body, so initShareSdk can
     * already read it.
     */
    private ShareConfig config = new ShareConfig();

    /**
     * Pending receiver of onShareClick and onShareReturn. Each result path clears it after
     * reporting, so a repeated or late platform callback reports nothing once a result has gone
     * out.
     */
    private OnShareReturnListener listener;

    /**
     * 记录用户分享起始时间点
     */
    private long startTime;


    /**
     * Receives the delayed result of a Sina router call. True shows the long success toast and
     * reports success, false shows the short failure toast and reports failure; the JSONObject is
     * not read. Returning Unit.INSTANCE satisfies the Kotlin Function2 return type.
     */
    private final Function2 resultCallback = new Function2<Boolean, JSONObject, Unit>() {
        @Override
        public Unit invoke(Boolean aBoolean, JSONObject object) {
            if(aBoolean) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(BaseApp.getApplication().getString(R.string.i0));
                if (listener != null) {
                    listener.onShareReturn(true, socialType.getValue());
                    listener = null;
                }
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(BaseApp.getApplication().getString(R.string.h0));
                if (listener != null) {
                    listener.onShareReturn(false, socialType.getValue());
                    listener = null;
                }
            }
            return Unit.INSTANCE;
        }
    };

    /**
     * Private so instances come only from getInstance; the Twitter SDK setup therefore runs once
     * per process.
     */
    private SocialShareManager() {
        initShareSdk();
    }

    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only at construction, so Twitter is initialized only if config reports it enabled at
     * that moment.
     */
    private void initShareSdk() {
        if (config.isTwitterEnabled()) {
            config.getTwitterShare().init();
        }
    }

    /**
     * Decides the outcome of a WeChat share on non-parent builds. It counts as success when the
     * check request itself did not succeed, or when it did and data.ent.success is true; otherwise
     * the same short toast as the too-fast case is shown and failure is reported.
     */
    private void handleShareCheckResult(HttpTask task) {
        try {
            if (task.result.success ? task.result.data.optJSONObject("ent").optBoolean("success") : true) {
                RendavelToastUtils.INSTANCE
                        .showLENGTH_LONG(BaseApp.getApplication().getString(R.string.i0));
                if (listener != null) {
                    listener.onShareReturn(true, socialType.getValue());
                    listener = null;
                }
            } else {
                RendavelToastUtils.INSTANCE
                        .showLENGTH_SHORT(BaseApp.getApplication().getString(R.string.j0));
                if (listener != null) {
                    listener.onShareReturn(false, socialType.getValue());
                    listener = null;
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Posts an empty Param to the share check endpoint; the task comes back asynchronously, so the
     * WeChat result reaches the caller only after this round trip.
     */
    private void requestShareCheck() {
        Param param = new Param();
        new HttpTaskBuilder("/kidapi/kidstudentother/user/share/check")
                .setParams(param.toJson())
                .setListener(task -> SocialShareManager.this.handleShareCheckResult(task))
                .execute();
    }

    public ShareConfig getConfig() {
        return config;
    }

    public void onWeiXinResp(SendMessageToWX.Resp resp) {
        boolean success = true;
        long nowTime = System.nanoTime();
        // Time since the last share entry point, from nanoseconds to milliseconds: startTime
        // 1_000_000_000 and nowTime 3_500_000_000 give 2500. It is logged as an analytics event,
        // and on non-parent builds a value below the configured share use time marks the share as
        // not counting.
        long shareUseTime = (nowTime - startTime) / 1000000;
        UMAnalyticsHelper
                .onEvent(BaseApp.getApplication(), "Wx_Share", "微信分享总用时" + shareUseTime);

        //分享太快,默认不计数
        if (shareUseTime < BaseSPConstants.INSTANCE.getShareUseTime() &&
                !BaseApp.isParentBuild()) {
            success = false;
            LogEx.log("本次微信分享操作无效");
        }
        // A WeChat OK that came too fast is reported as failure. A valid OK on a non-parent build
        // returns early and leaves the report to handleShareCheckResult; on a parent build success
        // is reported at once.
        if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
            if (!success) { //微信有效用时不够
                RendavelToastUtils.INSTANCE
                        .showLENGTH_SHORT(BaseApp.getApplication().getString(R.string.j0));
                if (listener != null) {
                    listener.onShareReturn(false, socialType.getValue());
                    listener = null;
                }
            } else {
                if (!BaseApp.isParentBuild()) {
                    requestShareCheck();
                    return;
                }
                RendavelToastUtils.INSTANCE
                        .showLENGTH_LONG(BaseApp.getApplication().getString(R.string.i0));
                if (listener != null) {
                    listener.onShareReturn(true, socialType.getValue());
                    listener = null;
                }
            }

        } else if (BaseResp.ErrCode.ERR_USER_CANCEL != resp.errCode) {
            // Any error other than OK or user cancel is reported as failure. A user cancel shows
            // nothing and keeps the listener pending until the next share replaces it.
            RendavelToastUtils.INSTANCE
                    .showLENGTH_SHORT(BaseApp.getApplication().getString(R.string.h0));
            if (listener != null) {
                listener.onShareReturn(false, socialType.getValue());
                listener = null;
            }
        }
    }

    /**
     * Forwards every activity result, unfiltered by request code, to the QQ helper and, with the
     * raw request code, result code and Intent under method onActivityResult, to the Sina route.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        Param param = new Param();
        param.put("requestCode", requestCode);
        param.put("resultCode", resultCode);
        param.put("data", data);
        param.put("method", "onActivityResult");
        RouterConstants.INSTANCE.openUrl(activity, "/sdk_init/init/sina", param);
    }

    /**
     * Listener, socialType and startTime must be stored before dispatching, because platform
     * callbacks read them. kRendavel, kAll, and a disabled Twitter or Facebook send nothing, so the
     * listener receives onShareClick but never onShareReturn.
     */
    void shareToPlatform(SocialType socialType, Activity activity, boolean sendTitle,
                         String title, String content, String url, Bitmap bitmapLogo, String path,
                         OnShareReturnListener listener) {
        this.listener = listener;
        this.socialType = socialType;
        startTime = System.nanoTime();
        if (null != this.listener) {
            this.listener.onShareClick(socialType.getValue());
        }
        switch (socialType) {
            case kRendavel:
                break;
            case kWeiXin:
                // The boolean picks the target, false for kWeiXin and true for kWeiXinCircle; the
                // outcome comes back through onWeiXinResp.
                WeiXinHelper.getInstance().shareImage(activity, false, bitmapLogo, path);
                break;
            case kWeiXinCircle:
                WeiXinHelper.getInstance().shareImage(activity, true, bitmapLogo, path);
                break;
            case kSina: {
                String finalContent = "";
                if (sendTitle) {
                    finalContent = title + " — ";
                }
                // Sina text is the optional title and dash, the content, a space, the url and a
                // fixed suffix: with sendTitle true, title "A", content "B" and url "u" it becomes
                // "A — B u" plus the suffix.
                finalContent = finalContent + content + " " + url + "（分享自@示例应用）";
                Param param = new Param();
                param.put("text", finalContent);
                param.put("cachePath", path);
                param.put("method", "shareImageText");
                RouteResult result =
                        RouterConstants.INSTANCE.openUrl(activity, "/sdk_init/init/sina", param);
                // resultCallback is attached only when the route reports a delayed return; in that
                // case the toast and onShareReturn come from resultCallback rather than from this
                // method.
                if (result.getDelayReturn()) {
                    result.setOnResult(resultCallback);
                }
                break;
            }
            case kTwitter: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);
                if (config.isTwitterEnabled()) {
                    // Twitter receives the optional title plus content, but no url, along with the
                    // image path and bitmap.
                    config.getTwitterShare().shareImage(activity, strContent, path, bitmapLogo);
                }
            }
            break;
            case kQQ:
                // Passing this as the IUiListener routes the QQ outcome to onComplete, onCancel or
                // onError; true selects Qzone.
                TencentHelper.getInstance().shareImageToQQ(activity, false, path, this);
                break;
            case kQzone:
                TencentHelper.getInstance().shareImageToQQ(activity, true, path, this);
                break;
            case kAll:
                break;
            case kFaceBook:
            case kMessenger: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);
                if (config.isFacebookEnabled()) {
                    config.getFacebookShare().shareImage(socialType, activity, strContent, path,
                            bitmapLogo);
                }
                break;
            }
            case kWeCom: {
                // WeCom gets only the image path, and nothing in this class reports a WeCom
                // result.
                WeComHelper.INSTANCE.shareImage(activity, path);
                break;
            }
            default:
        }
    }

    /**
     * 微信小程序分享
     */
    public void shareMiniProgram(SocialType socialType, Activity activity, String title,
                                 String content, String url, Bitmap bitmapLogo, String imgUrl,
                                 Bitmap bmp, WXMiniProgramObject miniProgramObj, boolean sendTitle, OnShareReturnListener l) {
        // startTime is reset for every type. Only kWeiXin is sent as a mini program, with the
        // preview taken from bmp, else bitmapLogo, else the resource from appShareLogoRectResId.
        // Any other type falls back to shareWebPage with imgUrl as the logo link; bmp and
        // miniProgramObj are then unused, and shareWebPage stores the listener and platform
        // itself.
        startTime = System.nanoTime();
        if (socialType == SocialType.kWeiXin) {
            listener = l;
            this.socialType = socialType;

            Bitmap share = bmp;
            if (share == null) {
                if (bitmapLogo == null) {
                    share = BitmapFactory
                            .decodeResource(activity.getResources(),
                                    BaseApp.getInstance().appShareLogoRectResId());

                } else {
                    share = bitmapLogo;
                }
            }

            if (null != listener) {
                listener.onShareClick(socialType.getValue());
            }
            WeiXinHelper.getInstance().shareMiniProgram(title, content, share, miniProgramObj);
        } else {
            shareWebPage(socialType, activity, title, content, url, bitmapLogo, imgUrl, sendTitle, l);
        }
    }

    /**
     * Shares a link with an image preview. Without a bitmap the R.mipmap.b resource is decoded;
     * without a logo link kBounesShareLogoUrl is used, and only the QQ and Qzone branches read
     * that link. Sina gets the decoded bitmap instead of a file path, Twitter and Facebook get the
     * url apart from the text, and kWeCom sends nothing although onShareClick has fired.
     */
    void shareImageLink(SocialType socialType, Activity activity, String title, String content,
                        String description, String url, Bitmap bitmapLogo, String logoLink,
                        boolean sendTitle, OnShareReturnListener listener) {
        this.listener = listener;
        this.socialType = socialType;
        startTime = System.nanoTime();

        Bitmap share = bitmapLogo;
        if (bitmapLogo == null) {
            share = BitmapFactory
                    .decodeResource(activity.getResources(), R.mipmap.b);

        }

        String logo = logoLink;
        if (logoLink == null) {
            logo = RendaVelShareUrlSuffix.kBounesShareLogoUrl.getValue();
        }

        if (null != this.listener) {
            this.listener.onShareClick(socialType.getValue());
        }
        switch (socialType) {
            case kRendavel:
                break;
            case kWeiXin:
                WeiXinHelper.getInstance().shareImageLink(false, title, content, description, url, share);
                break;
            case kWeiXinCircle:
                WeiXinHelper.getInstance().shareImageLink(true, title, content, description, url, share);
                break;
            case kSina: {
                String finalContent = "";
                if (sendTitle) {
                    finalContent = title + " — ";
                }
                finalContent = finalContent + content + " " + url + "（分享自@示例应用）";
                Param param = new Param();
                param.put("text", finalContent);
                param.put("bitmap", share);
                param.put("method", "shareImageText");
                RouteResult result =
                        RouterConstants.INSTANCE.openUrl(activity, "/sdk_init/init/sina", param);
                if (result.getDelayReturn()) {
                    result.setOnResult(resultCallback);
                }
                break;
            }
            case kTwitter: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);

                if (config.isTwitterEnabled()) {
                    config.getTwitterShare().shareImageLink(activity, strContent, url);
                }
                break;
            }
            case kQQ:
                TencentHelper.getInstance()
                        .shareLinkToQQ(activity, false, title, content, url, logo, this);
                break;
            case kQzone:
                TencentHelper.getInstance()
                        .shareLinkToQQ(activity, true, title, content, url, logo, this);
                break;
            case kAll:
                break;
            case kFaceBook:
            case kMessenger: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);

                if (config.isFacebookEnabled()) {
                    config.getFacebookShare().shareImageLink(socialType, activity, strContent, url);
                }
                break;
            }
            case kWeCom: {
                break;
            }
            default:
        }
    }

    /**
     * Same defaults and branch layout as shareImageLink, but the WeChat, Twitter and Facebook
     * branches call their shareLinkWithDefaultLogo variants.
     */
    void shareLinkWithDefaultLogo(SocialType socialType, Activity activity, String title,
                                  String content, String description, String url, Bitmap bitmapLogo,
                                  String logoLink, boolean sendTitle, OnShareReturnListener listener) {
        this.listener = listener;
        this.socialType = socialType;
        startTime = System.nanoTime();

        Bitmap share = bitmapLogo;
        if (bitmapLogo == null) {
            share = BitmapFactory
                    .decodeResource(activity.getResources(), R.mipmap.b);

        }

        String logo = logoLink;
        if (logoLink == null) {
            logo = RendaVelShareUrlSuffix.kBounesShareLogoUrl.getValue();
        }

        if (null != this.listener) {
            this.listener.onShareClick(socialType.getValue());
        }
        switch (socialType) {
            case kRendavel:
                break;
            case kWeiXin:
                WeiXinHelper.getInstance().shareLinkWithDefaultLogo(false, title, content, description, url, share);
                break;
            case kWeiXinCircle:
                WeiXinHelper.getInstance().shareLinkWithDefaultLogo(true, title, content, description, url, share);
                break;
            case kSina: {
                String finalContent = "";
                if (sendTitle) {
                    finalContent = title + " — ";
                }
                finalContent = finalContent + content + " " + url + "（分享自@示例应用）";
                Param param = new Param();
                param.put("text", finalContent);
                param.put("bitmap", share);
                param.put("method", "shareImageText");
                RouteResult result =
                        RouterConstants.INSTANCE.openUrl(activity, "/sdk_init/init/sina", param);
                if (result.getDelayReturn()) {
                    result.setOnResult(resultCallback);
                }
                break;
            }
            case kTwitter: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);

                if (config.isTwitterEnabled()) {
                    config.getTwitterShare().shareLinkWithDefaultLogo(activity, strContent, url);
                }
                break;
            }
            case kQQ:
                TencentHelper.getInstance()
                        .shareLinkToQQ(activity, false, title, content, url, logo, this);
                break;
            case kQzone:
                TencentHelper.getInstance()
                        .shareLinkToQQ(activity, true, title, content, url, logo, this);
                break;
            case kAll:
                break;
            case kFaceBook:
            case kMessenger: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);

                if (config.isFacebookEnabled()) {
                    config.getFacebookShare().shareLinkWithDefaultLogo(socialType, activity, strContent, url);
                }
                break;
            }
            case kWeCom: {
                break;
            }
            default:
        }
    }

    /**
     * Without a bitmap it decodes the app share logo resource from BaseApp, and without a logo
     * link it uses kShareLogoUrl. WeChat receives sendTitle instead of a prepended title, and this
     * is the only link method whose kWeCom branch sends something, passing the logo link.
     */
    void shareWebPage(SocialType socialType, Activity activity, String title, String content,
                      String url, Bitmap bitmapLogo, String logoLink, boolean sendTitle,
                      OnShareReturnListener listener) {
        this.listener = listener;
        this.socialType = socialType;
        startTime = System.nanoTime();

        Bitmap share = bitmapLogo;
        if (bitmapLogo == null) {
            share = BitmapFactory
                    .decodeResource(activity.getResources(),
                            BaseApp.getInstance().appShareLogoRectResId());

        }

        String logo = logoLink;
        if (logoLink == null) {
            logo = RendaVelShareUrlSuffix.kShareLogoUrl.getValue();
        }

        if (null != this.listener) {
            this.listener.onShareClick(socialType.getValue());
        }

        switch (socialType) {
            case kRendavel:
                break;
            case kWeiXin:
                WeiXinHelper.getInstance().shareWebPage(false, title, content, url, share, sendTitle);
                break;
            case kWeiXinCircle:
                WeiXinHelper.getInstance().shareWebPage(true, title, content, url, share, sendTitle);
                break;
            case kSina: {
                String finalContent = "";
                if (sendTitle) {
                    finalContent = title + " — ";
                }
                finalContent = finalContent + content + " " + url + "（分享自@示例应用）";
                Param param = new Param();
                param.put("text", finalContent);
                param.put("bitmap", share);
                param.put("method", "shareImageText");
                RouteResult result =
                        RouterConstants.INSTANCE.openUrl(activity, "/sdk_init/init/sina", param);
                if (result.getDelayReturn()) {
                    result.setOnResult(resultCallback);
                }
                break;
            }
            case kTwitter: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);

                if (config.isTwitterEnabled()) {
                    config.getTwitterShare().shareWebPage(activity, strContent, url);
                }
                break;
            }
            case kQQ:
                TencentHelper.getInstance()
                        .shareLinkToQQ(activity, false, title, content, url, logo, this);
                break;
            case kQzone:
                TencentHelper.getInstance()
                        .shareLinkToQQ(activity, true, title, content, url, logo, this);
                break;
            case kAll:
                break;
            case kFaceBook:
            case kMessenger: {
                String strContent = "";
                if ((sendTitle)) {
                    strContent += (title + " — ");
                }
                strContent += (content);

                if (config.isFacebookEnabled()) {
                    config.getFacebookShare().shareWebPage(socialType, activity, strContent, url);
                }
                break;
            }
            case kWeCom: {
                WeComHelper.INSTANCE.shareWebPage(activity, title, content, url, logo);
                break;
            }
            default:
        }
    }


    /**
     * Cancel is reported as success for every platform except kSina, which reports failure; no
     * toast is shown.
     */
    @Override
    public void onCancel() {
        if (null != listener) {
            listener.onShareReturn(socialType != SocialType.kSina, socialType.getValue());
        }
        listener = null;
    }

    /**
     * Reports success, then shows the same long success toast that resultCallback uses.
     */
    @Override
    public void onComplete(Object o) {
        if (null != listener) {
            listener.onShareReturn(true, socialType.getValue());
        }
        listener = null;
        RendavelToastUtils.INSTANCE
                .showLENGTH_LONG(BaseApp.getApplication().getString(R.string.i0));
    }

    /**
     * Reports failure and shows the same short error toast as a failed WeChat or Sina share.
     */
    @Override
    public void onError(UiError uiError) {
        if (null != listener) {
            listener.onShareReturn(false, socialType.getValue());
        }
        listener = null;
        RendavelToastUtils.INSTANCE
                .showLENGTH_SHORT(BaseApp.getApplication().getString(R.string.h0));
    }

    @Override
    public void onWarning(int i) {

    }

    /**
     * Wraps the file in a content Uri whose authority is the package name plus .fileProvider,
     * which has to match a provider declared for the app; getUriForFile throws
     * IllegalArgumentException for a file outside that provider's configured paths. socialType and
     * startTime stay unchanged, and nothing in this class reports a system share result.
     */
    void shareImageBySystem(Activity activity, String imagePath, OnShareReturnListener listener) {
        Uri imageUri =
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(imagePath));
        new SystemShareHelper.Builder(activity)
                .setContentType("image/*")
                .setShareFileUri(imageUri)
                .build()
                .shareBySystem();
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onShareClick(SocialType.kSystem.getValue());
        }
    }

    /**
     * Text counterpart of shareImageBySystem with type text/plain; it too reports only
     * onShareClick with kSystem's value.
     */
    void shareTextBySystem(Activity activity, String content, OnShareReturnListener listener) {
        new SystemShareHelper.Builder(activity)
                .setContentType("text/plain")
                .setTextContent(content)
                .build()
                .shareBySystem();
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onShareClick(SocialType.kSystem.getValue());
        }
    }

}
