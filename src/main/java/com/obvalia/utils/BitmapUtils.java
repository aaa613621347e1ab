package com.obvalia.utils;

import android.graphics.Bitmap;

import java.io.File;

/** Saving bitmaps as JPEG files, the same as BitmapUtil.save. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        return BitmapUtil.save(bitmap, file);
    }
}
