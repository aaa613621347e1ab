/*
 * Wraps one Tencent SDK instance, created with the QQ app id and application context from
 * SocialConfig, for QQ login and sharing. Every operation first checks that the QQ app is
 * installed; if it is not, nothing runs and the supplied listener is never called. The listener
 * passed to login is kept, so onActivityResult can route the SDK's returned data to it.
 */
package com.obvalia.baselogic.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class TencentHelper {
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static TencentHelper instance;
    /**
     * Built once in the constructor, so the QQ app id is the one SocialConfig reports at first
     * use.
     */
    private final Tencent tencent;
    /**
     * Set only by login; share calls do not store their listeners, so onActivityResult always
     * delivers to the most recent login listener.
     */
    private IUiListener uiListener;

    private TencentHelper() {
        tencent = Tencent.createInstance(SocialConfig.getQqAppId(), SocialConfig.getContext());
    }

    public static TencentHelper getInstance() {
        if (instance == null) {
            instance = new TencentHelper();
        }
        return instance;
    }

    /**
     * 在Activity.onActivityResult()中调用，将QQ登录结果回调给登录监听
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult, or the login listener never
        // receives the result.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    public void login(Activity activity, IUiListener uiListener) {
        if (AndroidPlatformUtil.isAppInstalled(activity, "com.tencent.mobileqq")){
            this.uiListener = uiListener;
            tencent.login(activity, "get_simple_userinfo", uiListener);
        }
    }

    //分享图片消息
    public void shareImageToQQ(Activity activity, boolean isShareWithQzone, String imageUrl, IUiListener uiListener) {
        // Sends a local image path; cflag is 1 when sharing to Qzone and 0 otherwise.
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", imageUrl);
        bundle.putInt("req_type", 5);
        bundle.putInt("cflag", isShareWithQzone ? 1 : 0);

        if (AndroidPlatformUtil.isAppInstalled(activity, "com.tencent.mobileqq")){
            tencent.shareToQQ(activity, bundle, uiListener);
        }
    }

    //分享标题、描述、跳转、图片消息
    public void shareLinkToQQ(Activity activity, boolean isShareWithQzone, String title, String desc, String targetUrl, String imageUrl, IUiListener uiListener) {
        Bundle bundle = new Bundle();
        // With an empty title, the description becomes the title and a fixed text becomes the
        // summary. For example, title "" and desc "Hi" give title "Hi" plus the fixed summary.
        if (TextUtils.isEmpty(title)) {
            title = desc;
            desc = "分享自示例应用";
        }
        bundle.putString("title", title);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("summary", desc);

        // Qzone takes the image as a one-item list, while a QQ chat share takes a single string;
        // both use the same req_type.
        if (isShareWithQzone) {
            ArrayList<String> imageUrlArr = new ArrayList<>();
            imageUrlArr.add(imageUrl);
            bundle.putStringArrayList("imageUrl", imageUrlArr);
            bundle.putInt("req_type", 1);
            if (AndroidPlatformUtil.isAppInstalled(activity, "com.tencent.mobileqq")){
                tencent.shareToQzone(activity, bundle, uiListener);
            }
        } else{
            bundle.putString("imageUrl", imageUrl);
            bundle.putInt("req_type", 1);
            if (AndroidPlatformUtil.isAppInstalled(activity, "com.tencent.mobileqq")){
                tencent.shareToQQ(activity, bundle, uiListener);
            }
        }
    }
}
