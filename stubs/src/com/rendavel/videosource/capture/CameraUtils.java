// Stands in for the camera helpers of the maker's video-source capture library
// (com.rendavel.videosource, not in the project nor served): the orientation is read from the
// system's camera info, 0 when the device has no camera of that facing.
package com.rendavel.videosource.capture;

import android.app.Activity;
import android.content.Context;
import com.rendavel.video.capture.CameraSize;
import android.hardware.Camera;

public final class CameraUtils {
    private CameraUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getCameraOrientation(Context context, int facing) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return info.orientation;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The capture size the stand-in camera offers: 640x480. */
    public static CameraSize getCameraSize(Activity activity) {
        return new CameraSize(640, 480);
    }

    /** The display's rotation in degrees (0, 90, 180, 270). */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case android.view.Surface.ROTATION_90:
                return 90;
            case android.view.Surface.ROTATION_180:
                return 180;
            case android.view.Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
