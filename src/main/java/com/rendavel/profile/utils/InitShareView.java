/*
 * Builds a picture-type share payload from a picture message, serialized as JSON and marked
 * enabled. It then opens the share panel of the share service that ARouter resolves by path,
 * passing the image media type, a title string and the given url in two argument slots.
 */
package com.rendavel.profile.utils;

import android.app.Activity;
import android.content.Context;

import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.picture.PictureMessageContent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.R;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;

public class InitShareView {
    /**
     * The context must be an Activity because it is cast before reaching the panel; any other
     * context throws ClassCastException.
     */
    public static void shareImage(Context context, PictureMessageContent messageContent, String url) {
        RendaVelShareContent shareContent = new RendaVelShareContent(ChatMessageType.kPicture,
                messageContent.toJson().toString());
        shareContent.setEnabled(true);
        ((ShareService) ARouter.getInstance().build(
                "/app_common/service/share").navigation()).openSharePanel(
                (Activity) context,
                ViewModuleShare.WXMediaType.kImage,
                context.getString(R.string.O),
                "",
                "",
                url,
                url,
                shareContent,
                null, null, null, true);

    }
}
