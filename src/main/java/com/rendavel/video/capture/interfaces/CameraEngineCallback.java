/*
 * Declares how a camera engine reports back to its owner: when capture has started, when an error
 * occurs, and when each captured frame arrives. Each frame is delivered as raw bytes with its
 * size, pixel format and timestamp.
 */
package com.rendavel.video.capture.interfaces;

import com.rendavel.video.capture.PixelFormat;

public interface CameraEngineCallback {

    /**
     * 摄像头开启机制
     */
    void onCameraStarted();

    /**
     * 相机错误回调
     */
    boolean onCameraError(Throwable throwable);

    /**
     * 相机帧回调
     */
    void onFrameAvailable(byte[] data, final int width, final int height,
                          final PixelFormat pixelFormat, final long timestamp);
}
