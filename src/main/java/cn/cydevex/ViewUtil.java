/*
 * Forwards colour, dimension and drawable lookups to ResourcesUtils. getDimension and getDimen are
 * the same float lookup, and getDimenPixels returns the size rounded to whole pixels.
 */
package cn.cydevex;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Colours, dimensions and drawables from the app's resources. */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int getColor(Context context, int resId) {
        return ResourcesUtils.getColor(context, resId);
    }

    public static float getDimension(Context context, int resId) {
        return ResourcesUtils.getDimension(context, resId);
    }

    public static float getDimen(Context context, int resId) {
        return ResourcesUtils.getDimension(context, resId);
    }

    /**
     * Use this for view sizes in pixels; getDimen gives the unrounded value.
     */
    public static int getDimenPixels(Context context, int resId) {
        return ResourcesUtils.getDimensionPixelSize(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourcesUtils.getDrawable(context, resId);
    }
}
