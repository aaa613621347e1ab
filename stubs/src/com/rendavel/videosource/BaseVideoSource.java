// Stands in for the video-source library's camera source (com.rendavel.videosource, not served):
// no camera runs here, so the camera never opens: pausing and resuming change only its state and answer
// whether the camera is open (false).
package com.rendavel.videosource;

import com.rendavel.video.capture.interfaces.Result;

public class BaseVideoSource {
    protected boolean cameraOpened;
    protected boolean paused;

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void pauseCamera(Result result) {
        paused = true;
        if (result != null) {
            result.onResult(cameraOpened);
        }
    }

    public void resumeCamera(Result result) {
        paused = false;
        if (result != null) {
            result.onResult(cameraOpened);
        }
    }
}
