package com.rendavel.video.capture.interfaces;

/** A camera that delivers its frames and events to the callback set on it. */
public interface CameraEngine {
    void setCallback(CameraEngineCallback callback);
}
