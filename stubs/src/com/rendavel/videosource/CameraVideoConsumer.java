package com.rendavel.videosource;

import com.rendavel.video.capture.PixelFormat;

/**
 * Stand-in for the video-source library's CameraVideoConsumer (the in-house camera capture
 * library, not served anywhere): what takes the camera's raw frames. No camera runs here, so
 * nothing calls it; engines implement it.
 */
public interface CameraVideoConsumer {
    void onDataReceived(byte[] data, int size, int fps, PixelFormat format);

    void setVideoRotation(int degree);
}
