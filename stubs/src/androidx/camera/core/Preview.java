/*
 * Stand-in for CameraX (androidx.camera), which is not served by Maven Central: this build has no
 * camera, so binding a camera fails, a still capture reports an error and a recording finalizes at
 * once with an error, the way CameraX behaves on a device without a usable camera.
 */
package androidx.camera.core;

/** Camera preview; the surface provider is kept for the bound camera. */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
