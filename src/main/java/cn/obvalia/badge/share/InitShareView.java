/*
 * Opens the app's share panel for a picture message. The picture content is serialized to JSON
 * inside a picture-type share content, and the share service is looked up through ARouter by its
 * route path. The panel is then opened for an image, with the title taken from resources. The same
 * local path fills the two slots that follow the two empty strings.
 */
package cn.obvalia.badge.share;

import android.app.Activity;
import android.content.Context;

import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.picture.PictureMessageContent;
import cn.obvalia.badge.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;

public class InitShareView {

    /**
     * 分享图片
     * @param context context
     * @param pictureMessageContent pictureMessageContent
     * @param localPath localPath
     */
    public static void shareImage(Context context, PictureMessageContent pictureMessageContent,
                                  String localPath) {
        RendaVelShareContent content = new RendaVelShareContent(ChatMessageType.kPicture,
                pictureMessageContent.toJson().toString());
        content.setEnabled(true);

        ShareService shareService = (ShareService) ARouter.getInstance()
                .build("/app_common/service/share")
                .navigation();

        // The context is cast to Activity here, so callers must pass an Activity or a
        // ClassCastException is thrown.
        shareService.openSharePanel(
                (Activity) context,
                ViewModuleShare.WXMediaType.kImage,
                context.getString(R.string.shareTitle),
                "",
                "",
                localPath,
                localPath,
                content,
                null,
                null,
                null,
                true
        );
    }
}
