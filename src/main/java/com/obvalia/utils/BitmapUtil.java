/*
 * Saves bitmaps as JPEG at a fixed quality through the bitmap subpackage's BitmapUtil; saveToFile
 * is an alias of save.
 */
package com.obvalia.utils;

import android.graphics.Bitmap;

import java.io.File;

/** Saving bitmaps as JPEG files (quality 90). */
public final class BitmapUtil {
    static final int QUALITY = 90;

    private BitmapUtil() {
    }

    public static boolean save(Bitmap bitmap, File file) {
        return com.obvalia.utils.bitmap.BitmapUtil.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, QUALITY);
    }

    public static boolean saveToFile(Bitmap bitmap, File file) {
        return save(bitmap, file);
    }
}
