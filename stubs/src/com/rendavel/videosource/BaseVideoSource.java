// Stands in for the video-source library's camera source (com.rendavel.videosource, not served):
// no camera runs here, so the camera never opens: a start or restart reports failure to its result
// and to the open-failure callback, no frame ever arrives, and pausing and resuming change only its
// state and answer whether the camera is open (false). What callers set on it is kept and read back.
package com.rendavel.videosource;

import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.video.callback.OnFirstLocalVideoFrameCallback;
import com.rendavel.video.callback.OpenCameraFailureCallback;
import com.rendavel.video.capture.CaptureParams;
import com.rendavel.video.capture.interfaces.Result;
import com.rendavel.videosource.render.FISORenderView;

public class BaseVideoSource {
    protected boolean cameraOpened;
    protected boolean paused;
    protected RTCEngine rtcEngine;
    protected IFaceRender faceRender;
    protected CaptureParams captureParams;
    protected OpenCameraFailureCallback openCameraFailureCallback;
    protected OnFirstLocalVideoFrameCallback firstLocalVideoFrameCallback;
    protected FISORenderView renderView;
    protected int rotation;

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void startCamera(Result result) {
        cameraOpened = false;
        if (openCameraFailureCallback != null) {
            openCameraFailureCallback.onOpenCameraFailure(new IllegalStateException("no camera"));
        }
        if (result != null) {
            result.onResult(false);
        }
    }

    public void restartCamera(Result result) {
        startCamera(result);
    }

    public void stopCamera(Result result) {
        cameraOpened = false;
        if (result != null) {
            result.onResult(true);
        }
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

    /** The engine the camera's frames go to. */
    public void attachRtcEngine(RTCEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    public void setOpenCameraFailureCallback(OpenCameraFailureCallback callback) {
        this.openCameraFailureCallback = callback;
    }

    public void setFirstLocalVideoFrameCallback(OnFirstLocalVideoFrameCallback callback) {
        this.firstLocalVideoFrameCallback = callback;
    }

    public void setCaptureParams(CaptureParams captureParams) {
        this.captureParams = captureParams;
    }

    public CaptureParams getCaptureParams() {
        return captureParams;
    }

    public void setFaceRender(IFaceRender faceRender) {
        this.faceRender = faceRender;
    }

    public IFaceRender getFaceRender() {
        return faceRender;
    }

    public void setRenderView(FISORenderView renderView) {
        this.renderView = renderView;
    }

    public void updateRotation(boolean useExo, int rotation) {
        this.rotation = rotation;
    }
}
