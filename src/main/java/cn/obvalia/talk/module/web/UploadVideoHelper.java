/*
 * Lets a web page pick one local media file and upload it. The result is sent back through the JS
 * callback that started the request. registerUploadHandler stores that callback and opens the
 * picker with request code 1002. The host must then pass the picker's result to handleUploadVideo,
 * which takes the first item, uploads it with the loading dialog showing progress, and answers
 * with the uploaded URI. onNewPage drops the stored callback, and release cancels a running
 * upload.
 */
package cn.obvalia.talk.module.web;

import android.app.Activity;
import android.content.Intent;

import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.webview.JsBridge;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.model.PictureSelectOptions;
import cn.obvalia.talk.common.AppInstances;

import com.obvalia.utils.toast.ToastUtil;

import common.talk.app.R;
import common.web.kit.WebViewUtils;

import lib.util.json.JsonResult;
import lib.util.net.upload.UploadManager;
import lib.util.net.upload.UploadResult;
import lib.util.net.upload.UploadTask;
import lib.util.ui.kit.model.media.MediaItem;

import java.util.ArrayList;

public class UploadVideoHelper {

    /**
     * 1024 * 1024 bytes. Used to turn byte counts into whole megabytes, rounding down.
     */
    private static final long MB_TO_B = 1024 * 1024;
    private WebViewUtils.CouponCallback mUploadVideoCallBack;
    private UploadTask mVideoUploadTask;

    public void onNewPage(){
        mUploadVideoCallBack = null;
    }

    /**
     * Only a non-OK result or a missing intent or activity sends onCancel to the page. A payload
     * without a MediaItem returns without telling the page anything.
     */
    void handleUploadVideo(final Activity activity, int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK ||
                data == null ||
                activity == null) {
            if (mUploadVideoCallBack != null) {
                mUploadVideoCallBack.onCancel(null);
            }
            return;
        }

        // The picker returns its choices as a serializable "pics" list. Only element 0 is used,
        // which matches the single-item options set when it was launched.
        Object pics = data.getSerializableExtra("pics");
        if (!(pics instanceof ArrayList<?>)) {
            return;
        }

        ArrayList<?> array = (ArrayList<?>) pics;
        if (array.isEmpty()) {
            return;
        }

        Object o = array.get(0);
        if (!(o instanceof MediaItem)) {
            return;
        }

        MediaItem item = (MediaItem) o;

        LoadingDialogUtil.show(activity);
        mVideoUploadTask = AppInstances.uploadManager().upload(item.getPath(), item.getMimeType(),
                new UploadManager.Listener() {
                    @Override
                    public void onSuccess(UploadResult result) {
                        JsonResult res = new JsonResult();
                        res.put("uri", result.getUrl());
                        mUploadVideoCallBack.onResult(res);
                        LoadingDialogUtil.dismiss(activity);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LoadingDialogUtil.dismiss(activity);
                        if (e instanceof UploadManager.FileTooLargeException) {
                            // The size limit is shown in whole MB. For example, a 10485760-byte
                            // maximum shows as 10.
                            ToastUtil.show(activity.getString(R.string.file_too_large, ((UploadManager.FileTooLargeException) e).getMaxSize() / MB_TO_B));
                        } else {
                            ToastUtil.show(e.getMessage());
                        }
                    }

                    @Override
                    public void onProgress(int current, int total) {
                        // Both counts are reduced to whole MB before formatting. For example,
                        // 1572864 bytes shows as 1, and a file under 1 MB shows 0 of 0.
                        current /= MB_TO_B;
                        total /= MB_TO_B;
                        String tip = activity.getString(R.string.file_upload_format, total, current);
                        LoadingDialogUtil.showProgress(activity, tip);
                    }

                });
    }

    public void registerUploadHandler(final Activity activity, JsBridge bridge) {

        // Each "video.upload" call replaces the stored callback, so only the most recent request
        // gets the result. Returning true marks the call as handled.
        bridge.registerHandler("video", "upload", (params, callback) -> {
            mUploadVideoCallBack = callback;

            PictureSelectOptions options = new PictureSelectOptions();
            options.multiple = false;
            options.maxCount = 1;
            SelectLocalPicturesActivity.launch(activity, options, 1002);
            return true;
        });
    }

    public void release() {
        if (mVideoUploadTask != null) {
            mVideoUploadTask.cancel();
        }
    }

}
