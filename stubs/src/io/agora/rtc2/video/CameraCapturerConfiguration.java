/*
 * Holds a capture format of width, height and fps, plus a ratio flag.
 */
package io.agora.rtc2.video;

/** Stand-in for the Agora RTC SDK's CameraCapturerConfiguration: the camera's capture format. */
public class CameraCapturerConfiguration {
    public CaptureFormat captureFormat;
    public Boolean followEncodeDimensionRatio;

    public CameraCapturerConfiguration(CaptureFormat captureFormat) {
        this.captureFormat = captureFormat;
    }

    public static class CaptureFormat {
        public int width;
        public int height;
        public int fps;

        public CaptureFormat(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }
}
