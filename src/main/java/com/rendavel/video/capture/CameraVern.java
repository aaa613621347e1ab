package com.rendavel.video.capture;

/**
 * Which camera API the capture uses: camera1, camera2, or both (camera2 with camera1 as fallback).
 */
public enum CameraVern {
    ONE, TWO, ALL
}
