// Stands in for the capture parameters of the maker's video-capture library (com.rendavel.video.capture,
// not served): which camera API to use and the display's rotation.
package com.rendavel.video.capture;

public final class CaptureParams {
    private final CameraVern cameraVersion;
    private final int displayRotation;

    private CaptureParams(Builder builder) {
        this.cameraVersion = builder.cameraVersion;
        this.displayRotation = builder.displayRotation;
    }

    public CameraVern getCameraVersion() {
        return cameraVersion;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public static final class Builder {
        private CameraVern cameraVersion = CameraVern.ALL;
        private int displayRotation;

        public Builder setCameraVersion(CameraVern cameraVersion) {
            this.cameraVersion = cameraVersion;
            return this;
        }

        public Builder setDisplayRotation(int displayRotation) {
            this.displayRotation = displayRotation;
            return this;
        }

        public CaptureParams build() {
            return new CaptureParams(this);
        }
    }
}
