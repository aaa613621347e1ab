// Stands in for the video-source library's camera engine factory (com.rendavel.videosource, not
// served): there is no camera here, so no engine is made (null).
package com.rendavel.videosource.capture;

import android.content.Context;

import com.rendavel.video.capture.interfaces.CameraEngine;

public final class CameraFactory {
    private CameraFactory() {
    }

    public static CameraEngine createCameraEngine(Context context, boolean front) {
        return null;
    }
}
