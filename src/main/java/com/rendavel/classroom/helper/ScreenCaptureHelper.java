package com.rendavel.classroom.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * The classroom's screen capture: asks the system for leave to record the screen; the result comes
 * back to the activity under the request code.
 */
public final class ScreenCaptureHelper {
    private ScreenCaptureHelper() {
    }

    /** Called once a capture ends: whether it worked, and a message. */
    public interface ScreenCaptureCompletionCallback {
        void onComplete(boolean success, String msg);
    }

    /** False when the system offers no screen capture or its request screen can't be opened. */
    public static boolean requestScreenCapture(Activity activity, int requestCode) {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            return false;
        }
        Intent intent = manager.createScreenCaptureIntent();
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
