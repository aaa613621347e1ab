/*
 * Stateless static facade used by the classroom screen. Share requests are forwarded unchanged to
 * the SharePanelHelper singleton. The offline-package download is adapted from
 * OfflinePackageHelper's callback into the web Callback contract. RTC engine lookups return -1
 * when there is no engine. Separate helpers toggle the progress HUD and decide whether ExoPlayer
 * should be used. The methods share no state, so they can be called in any order.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.helper.OfflinePackageHelper;
import com.rendavel.classroom.helper.SharePanelHelper;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.OnShareReturnListener;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.DeviceUtils;
import com.obvalia.log.Param;
import com.obvalia.utils.RomUtil;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.web.WebViewShareParams;

public final class BaseShareAndOfflineController {

    /**
     * Pure pass-through; imagePath and coverPath may be null and go to the share panel as given.
     */
    public static void shareMedia(@NonNull Activity activity,
                                  @NonNull String linkUrl,
                                  @NonNull String title,
                                  @NonNull String imageUrl,
                                  @Nullable String imagePath,
                                  @Nullable String coverPath,
                                  @NonNull ViewModuleShare.WXMediaType mediaType,
                                  @NonNull OnShareReturnListener listener) {
        SharePanelHelper.getInstance()
                .shareMedia(
                        activity,
                        linkUrl,
                        title,
                        imageUrl,
                        imagePath,
                        coverPath,
                        mediaType,
                        listener
                );
    }

    /**
     * Pure pass-through; the bitmap and mini-program object may be null, and the argument order
     * here differs from the helper only in where the media type sits relative to the listener.
     */
    public static void shareWebViewContent(@NonNull Activity activity,
                                           @NonNull WebViewShareParams shareParams,
                                           @Nullable Bitmap shareBitmap,
                                           @Nullable WXMiniProgramObject miniProgramObject,
                                           @NonNull String webPageUrl,
                                           @NonNull OnShareReturnListener shareReturnListener,
                                           @NonNull ViewModuleShare.WXMediaType mediaType) {
        SharePanelHelper.getInstance().shareWebView(activity, shareParams, shareBitmap, miniProgramObject, webPageUrl, shareReturnListener, mediaType);
    }

    /**
     * On failure, the callback gets an Error with domain "offline_package", the failure text and
     * code -1. On success, it gets a Param holding the "projectPath" and "projectName" entries.
     */
    public static void downloadOfflinePackage(int userId, @NonNull Callback callback) {
        OfflinePackageHelper.loadOfflinePackage(userId, new OfflinePackageHelper.OfflinePkgCallback() {
            @Override
            public void onFailure(String error) {
                callback.onError(new com.rendavel.web.bridge.Error("offline_package", error, -1));
            }

            @Override
            public void onSuccess(String projectPath, String projectName) {
                Param result = new Param();
                result.put("projectPath", projectPath);
                result.put("projectName", projectName);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Returns -1 without touching the engine when the engine is null or the stream is negative.
     * For example, stream -1 gives -1, while stream 0 with an engine returns whatever
     * setCameraIndex yields.
     */
    public static int getRemoteStreamState(@Nullable RTCEngine rtcEngine, int stream) {
        int viewIndex = -1;
        if (rtcEngine != null && stream >= 0) {
            viewIndex = NewClassRoomHelper.setCameraIndex(rtcEngine, stream);
        }

        return viewIndex;
    }

    /**
     * Returns the engine's remote uid, or -1 when there is no engine.
     */
    public static long getEngineStreamId(@Nullable RTCEngine rtcEngine) {
        return rtcEngine == null ? -1L : NewClassRoomHelper.getRemoteUid(rtcEngine);
    }

    /**
     * Returns the engine's local uid, or -1 when there is no engine.
     */
    public static long getEngineSessionId(@Nullable RTCEngine rtcEngine) {
        return rtcEngine == null ? -1L : NewClassRoomHelper.getLocalUid(rtcEngine);
    }

    /**
     * Shows or dismisses the HUD bound to this activity.
     */
    public static void toggleProgressHud(@NonNull Activity activity, boolean visible) {
        if (visible) {
            XCProgressHUD.show(activity);
        } else {
            XCProgressHUD.dismiss(activity);
        }
    }

    /**
     * A stored "play_media_use_exoplayer" value takes precedence. Without one, the default is true
     * only when the ROM is not special and the device check is false; a special ROM with nothing
     * stored gives false.
     */
    public static boolean shouldUseExoPlayer() {
        return AppKeyValueStore.getBoolean(
                "play_media_use_exoplayer",
                !RomUtil.isSpecialRom() && !DeviceUtils.INSTANCE.isBuBuGaoDevice()
        );
    }
}
