package start;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's camera (-Dstart.camera=DIR, else the pictures' folder -Dstart.pictures=DIR): the phone's camera
 * app answers a capture request (MediaStore.ACTION_IMAGE_CAPTURE) and a step shoot:FILE takes that file of DIR as the
 * photo. As the camera app does, it writes the photo to the request's output URI (EXTRA_OUTPUT, e.g. the app's
 * FileProvider) and returns no data; a request without an output gets a small bitmap in the "data" extra.
 */
final class PhoneCamera {
    private PhoneCamera() {
    }

    /** The folder whose files the camera takes, or null: the phone then has no camera app. */
    static File folder() {
        String dir = System.getProperty("start.camera", "");
        if (dir.isEmpty()) {
            dir = System.getProperty("start.pictures", "");
        }
        return dir.isEmpty() ? null : new File(dir).getAbsoluteFile();
    }

    /** The camera app, found by a capture request as on a phone (does nothing when there is no folder). */
    static void install() {
        if (folder() == null) {
            return;
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(camera);
        packages.addIntentFilterForActivity(camera, capture);
    }

    /** Whether the camera app opens for that request. */
    static boolean opens(Intent intent) {
        return folder() != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }

    /** The photo taken: the file of the folder written to the request's output; returns the camera's result data. */
    static Intent shoot(String name, Intent asked) {
        File photo = new File(folder(), name.trim());
        if (!photo.isFile()) {
            throw new IllegalArgumentException("no picture " + name + " in " + folder());
        }
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        if (output == null) {
            System.out.println("== the camera returns " + photo.getName() + " as a bitmap");
            return new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath()));
        }
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            if (out == null) {
                throw new IOException("the camera can't write " + output);
            }
            out.write(Files.readAllBytes(photo.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("== the camera wrote " + photo.getName() + " (" + photo.length() + " bytes) to " + output);
        return null;
    }
}
