/*
 * Stand-in for CameraX (androidx.camera), which is not served by Maven Central: this build has no
 * camera, so binding a camera fails, a still capture reports an error and a recording finalizes at
 * once with an error, the way CameraX behaves on a device without a usable camera.
 */
package androidx.camera.video;

/** A recording's events. */
public abstract class VideoRecordEvent {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SOURCE_INACTIVE = 4;

    VideoRecordEvent() {
    }

    /** The recording started. */
    public static final class Start extends VideoRecordEvent {
    }

    /** The recording ended, with or without an error. */
    public static final class Finalize extends VideoRecordEvent {
        private final int error;
        private final Throwable cause;

        Finalize(int error, Throwable cause) {
            this.error = error;
            this.cause = cause;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }
    }
}
