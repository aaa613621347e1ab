/*
 * Stand-in for CameraX (androidx.camera), which is not served by Maven Central: this build has no
 * camera, so binding a camera fails, a still capture reports an error and a recording finalizes at
 * once with an error, the way CameraX behaves on a device without a usable camera.
 */
package androidx.camera.video;

import java.io.File;

/** Where a recording is written. */
public final class FileOutputOptions {
    private final File file;

    FileOutputOptions(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public static final class Builder {
        private final File file;

        public Builder(File file) {
            this.file = file;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
