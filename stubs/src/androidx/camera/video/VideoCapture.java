/*
 * Stand-in for CameraX (androidx.camera), which is not served by Maven Central: this build has no
 * camera, so binding a camera fails, a still capture reports an error and a recording finalizes at
 * once with an error, the way CameraX behaves on a device without a usable camera.
 */
package androidx.camera.video;

import androidx.camera.core.UseCase;

/** Video capture into its output. */
public final class VideoCapture<T extends VideoOutput> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public static <T extends VideoOutput> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return output;
    }
}
