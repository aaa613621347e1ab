/*
 * Image helpers built on BitmapFactory, Canvas and BitmapShader. Decoding reads the bounds first,
 * then picks a power-of-two sample with sampleSize so the decoded image stays at or above the
 * target, and then scales exactly to it. compress follows the same path on the longer side and
 * writes a JPEG at JPEG_QUALITY through saveBitmap. The shape helpers draw the source through a
 * BitmapShader into a new ARGB_8888 bitmap. The remaining methods forward to these or wrap
 * ContextCompat, FileProvider and the media store.
 */
package com.obvalia.utils.bitmap;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, scaling, compressing, rounding and tinting images. "Compress" writes a JPEG whose
 * longer side is at most the given size in pixels.
 */
public final class BitmapUtil {
    /** Longer side, in pixels, of pictures compressed for sending. */
    public static final int DEFAULT_COMPRESS_SIZE = 1280;
    /**
     * Holds the same 1280 as DEFAULT_COMPRESS_SIZE and DEFAULT_SIZE.
     */
    public static final int COMPRESS_SIZE = 1280;
    public static final int DEFAULT_SIZE = 1280;
    /**
     * JPEG quality, on the 0 to 100 scale, that compress passes to saveBitmap.
     */
    static final int JPEG_QUALITY = 80;

    private BitmapUtil() {
    }

    // ---- decoding ----

    /** The sample size that brings [width] down to at most [maxWidth] (1 when maxWidth <= 0). */
    static int sampleSize(int width, int maxWidth) {
        int sample = 1;
        if (maxWidth > 0) {
            // The sample doubles only while halving once more still leaves at least maxWidth, so
            // the decoded width never drops below the target. Example: width 4000 and maxWidth
            // 1280. 4000/2 = 2000 >= 1280 gives 2, then 4000/4 = 1000 < 1280 stops, so 2 is
            // returned and the caller does the exact scale.
            while (width / (sample * 2) >= maxWidth) {
                sample *= 2;
            }
        }
        return sample;
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return path == null ? null : BitmapFactory.decodeFile(path, options);
    }

    /** The image at [path], scaled down so its width is at most [maxWidth] (0 for full size). */
    public static Bitmap decodeFile(String path, int maxWidth) {
        // A missing file returns null before BitmapFactory is touched.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This bounds-only pass reads outWidth and outHeight from the header without allocating
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // BitmapFactory leaves outWidth at -1 when the file is not a decodable image, so such a
        // file ends here with null.
        if (bounds.outWidth <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, maxWidth);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            // Keeps the aspect ratio after sampling: a 2000x1500 decode with maxWidth 1280 scales
            // by 0.64 to 1280x960. Math.max(1, ...) keeps a very wide, thin image from rounding to
            // a zero height, which createScaledBitmap rejects.
            int height = Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(1, height), true);
            // createScaledBitmap may hand back the same object when no scaling is needed, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    public static Bitmap decodeBitmap(String path, int maxWidth) {
        return decodeFile(path, maxWidth);
    }

    public static Bitmap loadBitmap(String path, int maxWidth) {
        return decodeFile(path, maxWidth);
    }

    public static Bitmap loadScaledBitmap(String path, int maxWidth) {
        return decodeFile(path, maxWidth);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmap(Context context, int resId) {
        // Going through the drawable lets vector and other non-bitmap resources work;
        // BitmapFactory in decodeResource cannot decode those.
        Drawable drawable = getDrawable(context, resId);
        return drawable == null ? null : drawableToBitmap(drawable);
    }

    /** decodeResource. */
    public static Bitmap h(Context context, int resId) {
        return decodeResource(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public static ColorDrawable getColorDrawable(Context context, int colorRes) {
        return new ColorDrawable(ContextCompat.getColor(context, colorRes));
    }

    public static ColorDrawable createColorDrawable(Context context, int colorRes) {
        return getColorDrawable(context, colorRes);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, so the caller must not recycle it while
        // the drawable is still in use.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1, so the bitmap
        // falls back to 1x1 instead of failing in createBitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the passed drawable's bounds, and they stay set after the method returns.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- saving and compressing ----

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent folders are created first. If they cannot be created, false is returned
        // before any stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // FileOutputStream replaces any existing file, and try-with-resources closes the stream
        // whether compress succeeds or not.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes [src] to [dst] as a JPEG whose longer side is at most [maxSide]; false when [src] is not an image. */
    public static boolean compress(File src, File dst, int maxSide) {
        if (src == null || !src.exists()) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), bounds);
        // A non-positive side means the source is not a decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        // Sampling is keyed to the longer side, so portrait and landscape pictures are both
        // bounded. Example: 4032x3024 with maxSide 1280 samples by 2 to 2016x1512, then scales by
        // 1280/2016 to 1280x960.
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(longer, maxSide);
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // When maxSide <= 0, sampleSize returned 1, so the full-size image is written unscaled.
        if (maxSide > 0 && side > maxSide) {
            float scale = maxSide / (float) side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        boolean ok = saveBitmap(bitmap, dst, Bitmap.CompressFormat.JPEG, JPEG_QUALITY);
        // The working bitmap is recycled here whether or not the save succeeded, so no decoded
        // pixels outlive the call.
        bitmap.recycle();
        return ok;
    }

    public static boolean compressFile(File src, File dst, int maxSide) {
        return compress(src, dst, maxSide);
    }

    public static boolean compressPicture(File src, File dst, int maxSide) {
        return compress(src, dst, maxSide);
    }

    public static boolean compressToFile(File src, File dst, int maxSide) {
        return compress(src, dst, maxSide);
    }

    // ---- shapes ----

    /** [bitmap] with corners of [radius] pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        // Builds a fresh bitmap whose corners stay transparent, so out is never the source.
        // recycle only decides whether the caller's bitmap is freed.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // radius serves as both the x and the y corner radius, in bitmap pixels.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        if (recycle && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        return getRoundedCornerBitmap(bitmap, radius, false);
    }

    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
        return getRoundedCornerBitmap(bitmap, radius, false);
    }

    public static Bitmap roundCorner(Bitmap bitmap, float radius) {
        return getRoundedCornerBitmap(bitmap, radius, false);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        return getRoundedCornerBitmap(bitmap, radius, false);
    }

    /** [bitmap] scaled to a [size] by [size] square (center crop) with corners of [radius]. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius, int size) {
        return createRoundedBitmap(bitmap, size, size, radius, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * [bitmap] drawn into a [width] by [height] picture with corners of [radius]: CENTER_CROP fills
     * it, any other scale type fits the whole bitmap inside (centered).
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float radius, ImageView.ScaleType scaleType) {
        if (bitmap == null || width <= 0 || height <= 0) {
            // A null bitmap or a non-positive target size returns the input itself, not a rounded
            // copy.
            return bitmap;
        }
        float sx = width / (float) bitmap.getWidth();
        float sy = height / (float) bitmap.getHeight();
        // Example: a 400x200 bitmap into 100x100 gives sx 0.25 and sy 0.5. CENTER_CROP takes 0.5,
        // giving 200x100 cropped at the sides; any other type takes 0.25, giving 100x50.
        float scale = scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centers the scaled image; in the 200x100 crop case the offset is (100-200)/2 = -50
        // across and 0 down. With CLAMP tiling, any band the scaled image leaves uncovered repeats
        // its nearest edge pixels instead of staying transparent.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // The source bitmap is left untouched, and recycling it stays with the caller.
        return out;
    }

    /** The largest centered circle of [bitmap]. */
    public static Bitmap getCircleBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        // A square of the shorter side with a radius of half that side is a circle. A 300x200
        // bitmap gives a 200x200 center crop with radius 100.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = createRoundedBitmap(bitmap, size, size, size / 2f, ImageView.ScaleType.CENTER_CROP);
        if (recycle && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    // ---- colors ----

    /** [drawable] tinted with [color] (its own state is changed; pass a mutated copy to keep the original). */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha and replaces its colours with color, so shapes
            // keep their outline.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        return drawable;
    }

    public static Drawable setDrawableColor(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    // ---- uris ----

    /** A content uri for the file at [path], shared through this app's file provider. */
    public static Uri getFileUri(Context context, String path) {
        if (path == null) {
            return null;
        }
        // The authority must match a FileProvider declared as packageName + ".fileprovider".
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static Uri getUriFromPath(Context context, String path) {
        if (path == null) {
            return null;
        }
        // Content and web strings are parsed as they are. Anything else is taken as a local path
        // and becomes a file uri.
        if (path.startsWith("content://") || path.startsWith("http://") || path.startsWith("https://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /** The media store uri of the image at [path], null when the media store does not know it. */
    public static Uri getImageContentUri(Context context, String path) {
        // Looks the image up by a DATA column equal to path and takes the first row's _ID.
        // try-with-resources skips closing when query returns null.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (RuntimeException ignored) {
        }
        // This is also reached when the query throws a RuntimeException, such as a
        // SecurityException when storage permission is missing; that exception is dropped.
        return null;
    }
}
