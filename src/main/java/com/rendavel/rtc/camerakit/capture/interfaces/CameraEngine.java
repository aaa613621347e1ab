package com.rendavel.rtc.camerakit.capture.interfaces;

import com.rendavel.rtc.camerakit.capture.CaptureParams;
import com.rendavel.rtc.camerakit.capture.PixelFormat;

/**
 * 摄像头引擎接口，负责摄像头的启停、释放
 */
public interface CameraEngine {

    /**
     * Receives what the engine reports once passed to setCallback: a successful start, each frame
     * with its size and pixel format, and errors.
     */
    public interface CameraEngineCallback {
        /**
         * 摄像头开启成功
         */
        void onStarted();

        /**
         * 新的摄像头数据
         * @param buffer        原始摄像头buffer
         * @param width         图像宽度
         * @param height        图像高度
         * @param pixelFormat   像素格式
         */
        void onFrameAvailable(final byte[] buffer, int width, int height, final PixelFormat pixelFormat);

        /**
         * 错误处理入口
         * @param e     需要自行处理的异常
         * @return 如果可以尝试处理这个错误，那么返回true
         */
        boolean handleError(final Throwable e);
    }

    /**
     * Completion callback shared by stopCapture and release, so callers learn whether stopping or
     * releasing succeeded.
     */
    public interface Result {
        void onResult(boolean success);
    }

    /**
     * 设置摄像头回调
     * @param callback      摄像头回调
     */
    void setCallback(CameraEngineCallback callback);

    /**
     * 开启摄像头采集
     */
    void startCapture(CaptureParams captureParams);

    /**
     * 关闭摄像头采集
     */
    void stopCapture(Result result);

    /**
     * 释放摄像头
     */
    void release(Result result);
}
