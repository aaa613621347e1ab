/*
 * Declares a listener notified with the cause when the camera fails to open.
 */
package com.rendavel.video.callback;

public interface OpenCameraFailureCallback {

    /**
     * 摄像头打开失败
     */
    void onOpenCameraFailure(final Throwable throwable);
}
