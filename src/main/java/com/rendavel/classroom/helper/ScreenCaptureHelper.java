package com.rendavel.classroom.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.obvalia.utils.file.MediaFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The classroom's screen capture: asks the system for leave to record the screen; the result comes
 * back to the activity under the request code.
 */
public final class ScreenCaptureHelper {
    private ScreenCaptureHelper() {
    }

    /** Called once a capture ends: whether it worked, and a message. */
    public interface ScreenCaptureCompletionCallback {
        void onComplete(boolean success, String msg);
    }

    /** False when the system offers no screen capture or its request screen can't be opened. */
    public static boolean requestScreenCapture(Activity activity, int requestCode) {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            return false;
        }
        Intent intent = manager.createScreenCaptureIntent();
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Draws the page and the user tiles laid over it into one picture, saved as a JPEG in the
     * image cache; reports its path, or failure when the page has no size or the file can't be
     * written.
     */
    public static void capture(View page, Map<Long, ? extends View> tiles, ScreenCaptureCompletionCallback callback) {
        if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0) {
            callback.onComplete(false, "");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        page.draw(canvas);
        if (tiles != null) {
            for (View tile : tiles.values()) {
                if (tile == null || tile.getVisibility() != View.VISIBLE) {
                    continue;
                }
                canvas.save();
                canvas.translate(tile.getX() - page.getX(), tile.getY() - page.getY());
                tile.draw(canvas);
                canvas.restore();
            }
        }
        save(bitmap, callback);
    }

    /**
     * Takes one frame of the screen through the capture leave the system granted (data is the
     * result of {@link #requestScreenCapture}), saves it like {@link #capture} and stops capturing.
     */
    public static void handleCaptureResult(Activity activity, Intent data, ScreenCaptureCompletionCallback callback) {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = manager == null ? null : manager.getMediaProjection(Activity.RESULT_OK, data);
        if (projection == null) {
            callback.onComplete(false, "");
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        VirtualDisplay display = projection.createVirtualDisplay("classroom_capture", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            image.close();
            r.setOnImageAvailableListener(null, null);
            display.release();
            projection.stop();
            reader.close();
            save(Bitmap.createBitmap(padded, 0, 0, width, height), callback);
        }, new Handler(Looper.getMainLooper()));
    }

    private static void save(Bitmap bitmap, ScreenCaptureCompletionCallback callback) {
        File file = new File(AppStoragePaths.imageCacheDir() + "capture_" + System.currentTimeMillis() + ".jpg");
        boolean written = MediaFiles.writeBitmapAsJpeg(bitmap, file);
        callback.onComplete(written, written ? file.getAbsolutePath() : "");
    }
}
