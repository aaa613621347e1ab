/*
 * Stand-in for CameraX (androidx.camera), which is not served by Maven Central: this build has no
 * camera, so binding a camera fails, a still capture reports an error and a recording finalizes at
 * once with an error, the way CameraX behaves on a device without a usable camera.
 */
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

/** A recording about to start. With no camera it starts and finalizes at once with an error. */
public final class PendingRecording {
    private final FileOutputOptions outputOptions;
    private boolean audioEnabled;

    PendingRecording(FileOutputOptions outputOptions) {
        this.outputOptions = outputOptions;
    }

    public PendingRecording withAudioEnabled() {
        audioEnabled = true;
        return this;
    }

    public Recording start(Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
        Recording recording = new Recording();
        listenerExecutor.execute(() -> {
            listener.accept(new VideoRecordEvent.Start());
            listener.accept(new VideoRecordEvent.Finalize(VideoRecordEvent.ERROR_SOURCE_INACTIVE,
                    new IllegalStateException("No camera is bound")));
        });
        return recording;
    }
}
