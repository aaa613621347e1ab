package com.rendavel.video.capture;

/** Layout of the raw camera frames that the camera engine hands on. */
public enum PixelFormat {
    I420,
    NV21
}
