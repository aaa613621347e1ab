/*
 * Tracks whether local video was explicitly disabled and uses that flag to gate caller-supplied
 * camera on and off runnables. updateVideoState switches local or remote video on the RTC engine,
 * optionally pauses or resumes the camera source, and sets the flag only for non-immediate local
 * changes. The window keep-screen-on flag is changed whatever the gate says. The class is an
 * instance rather than static helpers because this flag persists between calls.
 */
package com.rendavel.classroom.newroom.controller;

import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.videosource.BaseVideoSource;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.utils.LogEx;

public final class BaseVideoStateController {
    /**
     * Starts false. Non-immediate local enable and disable set it to false and true; immediate
     * updates and remote updates leave it unchanged.
     */
    private boolean localVideoDisabled;

    /**
     * FLAG_KEEP_SCREEN_ON is set even while local video is disabled; only the runnable and its
     * logging are skipped.
     */
    public void turnOnLocalVideo(@Nullable Window window, @Nullable Runnable turnOnRunnable) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (!localVideoDisabled && turnOnRunnable != null) {
            Param info = new Param();
            info.put("statusMsg", "打开本地摄像头");
            info.put("position", "classroom");
            info.put("action", "client_set_video_status");
            TKLog.logEvent("classroom", info);
            LogEx.log("打开本地摄像头: " + this.localVideoDisabled);
            turnOnRunnable.run();
        }
    }

    /**
     * The window flag is cleared unconditionally. As in turnOnLocalVideo, the runnable and its log
     * are skipped while local video is disabled.
     */
    public void turnOffLocalVideo(@Nullable Window window, @Nullable Runnable turnOffRunnable) {
        if (window != null) {
            window.clearFlags(128);
        }
        if (!localVideoDisabled && turnOffRunnable != null) {
            Param info = new Param();
            info.put("statusMsg", "关闭本地摄像头");
            info.put("position", "classroom");
            info.put("action", "client_set_video_status");
            TKLog.logEvent("classroom", info);
            LogEx.log("关闭本地摄像头: " + this.localVideoDisabled);
            turnOffRunnable.run();
        }
    }

    /**
     * Returns -1 with no engine. Otherwise it returns the engine's result, for local video when
     * targetUid matches localRendavelId and for remote video when it does not.
     */
    public int updateVideoState(long localRendavelId,
                                long targetUid,
                                boolean enabled,
                                boolean immediately,
                                @Nullable RTCEngine rtcEngine,
                                @Nullable BaseVideoSource videoSource,
                                boolean useExoPlayer,
                                @Nullable Runnable runnable) {
        if (rtcEngine == null) {
            return -1;
        }
        // The local path is chosen when the target equals the local id; any other id goes to
        // enableRemoteVideo.
        if (localRendavelId == targetUid) {
            if (enabled) {
                // An immediate enable leaves the flag as it was, so turnOn and turnOff gating is
                // not affected by temporary changes.
                if (!immediately) {
                    localVideoDisabled = false;
                }
                // The camera is resumed only when a source exists and ExoPlayer is in use. The
                // runnable runs only when the resume reports failure.
                if (videoSource != null && useExoPlayer) {
                    videoSource.resumeCamera(result -> {
                        LogEx.log("resumeCameraEngine " + result);
                        if (!result && runnable != null) {
                            runnable.run();
                        }
                    });
                }
            } else {
                if (!immediately) {
                    localVideoDisabled = true;
                }
                if (videoSource != null && useExoPlayer) {
                    // The pause result is only logged, with no failure handling.
                    videoSource.pauseCamera(result -> LogEx.log("pauseCameraEngine " + result));
                }
            }
            // The engine call is made after the asynchronous camera request is issued, and its
            // return value is passed back to the caller.
            return rtcEngine.enableLocalVideo(enabled);
        }

        return rtcEngine.enableRemoteVideo(targetUid, enabled);
    }
}
