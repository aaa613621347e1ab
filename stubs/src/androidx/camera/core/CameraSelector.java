/*
 * Stand-in for CameraX (androidx.camera), which is not served by Maven Central: this build has no
 * camera, so binding a camera fails, a still capture reports an error and a recording finalizes at
 * once with an error, the way CameraX behaves on a device without a usable camera.
 */
package androidx.camera.core;

/** Chooses the front or the back camera. */
public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public Integer getLensFacing() {
        return lensFacing;
    }
}
