/*
 * Asks the server for a badge's share image by the badge key. On success it opens the share panel
 * for that image and reports the result through a callback. The request body is a JSON object
 * holding the key, and the listener reads the image and QR code URLs from the response's "ent"
 * object. On a failed result only the failure callback runs. On success the share panel opens
 * before the success callback is called.
 */
package cn.obvalia.badge.operation;

import android.app.Activity;
import android.text.TextUtils;

import cn.weldalor.im.picture.PictureMessageContent;
import cn.obvalia.badge.share.InitShareView;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeOperation {

    /**
     * 分享徽章图片
     * @param activity activity
     * @param badgeKey 徽章key
     * @param onGetBadgeShareImage onGetBadgeShareImage
     */
    public static void shareBadgeImage(final Activity activity, long badgeKey,
                                       final OnGetBadgeShareImage onGetBadgeShareImage) {
        JSONObject object = new JSONObject();

        try {
            object.put("key", badgeKey);
        } catch (JSONException e) {
        }

        new HttpTaskBuilder("/honour/badge/info/share/img/v2")
                .setParams(object)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    if (task.result.success) {
                        JSONObject enterprise = task.result.data.optJSONObject("ent");
                        // A missing "ent" object gives empty strings for both URLs, so the branch
                        // below is skipped.
                        String imageUrl = enterprise != null ? enterprise.optString("img") : "";
                        String qrcodeUrl = enterprise != null ? enterprise.optString("qrcode") : "";

                        // If the image URL is empty, then even on a successful result neither
                        // callback is called and no panel opens.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            PictureMessageContent pictureMessageContent = new PictureMessageContent()
                                    .withUrl(imageUrl);
                            // The local path is read straight after the URL is set, and it is
                            // passed both to the share panel and to the callback.
                            String localPath = pictureMessageContent.getLocalPath();

                            if (activity != null) {
                                InitShareView.shareImage(activity, pictureMessageContent, localPath);
                            }

                            if (onGetBadgeShareImage != null) {
                                // The QR code URL goes into the callback's parameter named
                                // sceneId.
                                onGetBadgeShareImage.onGetBadgeShareImage(qrcodeUrl, localPath,
                                        pictureMessageContent);
                                return;
                            }
                        }
                    } else {
                        if (onGetBadgeShareImage != null) {
                            onGetBadgeShareImage.onGetBadgeShareImageFailed(task.result.errorMessage());
                        }
                    }
                })
                .execute();
    }

    public interface  OnGetBadgeShareImage {
        /**
         * 获取徽章分享图片成功
         * @param sceneId 二维码
         * @param localPath localpath
         * @param pictureMessageContent pictureMessageContent
         */
        void onGetBadgeShareImage(String sceneId, String localPath,
                                  PictureMessageContent pictureMessageContent);

        /**
         * 获取徽章分享图片失败
         * @param errorMessage 错误信息
         */
        void onGetBadgeShareImageFailed(String errorMessage);
    }
}
