/*
 * Passes colour and dimension lookups straight to ResourcesUtils with the same arguments;
 * dimenToPixel gives the whole-pixel size, while getDimension gives the exact float.
 */
package cn.cydevex;

import android.content.Context;

/** Colours and dimensions from the app's resources. */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static int getColor(Context context, int resId) {
        return ResourcesUtils.getColor(context, resId);
    }

    public static float getDimension(Context context, int resId) {
        return ResourcesUtils.getDimension(context, resId);
    }

    public static int dimenToPixel(Context context, int resId) {
        return ResourcesUtils.getDimensionPixelSize(context, resId);
    }
}
