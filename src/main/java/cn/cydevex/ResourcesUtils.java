/*
 * Thin wrappers over the Android resource calls. toResourceUri takes the package name from the
 * context held by ContextUtil rather than from a passed context, and getResourceUri and
 * getDrawableUri return the same uri.
 */
package cn.cydevex;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.obvalia.log.util.ContextUtil;

/**
 * Reads colours, dimensions and drawables from the app's resources.
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    /**
     * Unlike getDimension, this rounds to whole pixels for use as a size, and a non-zero dimension
     * never rounds down to 0.
     */
    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** "android.resource://package/id", a uri that image loaders open as the resource. */
    public static String toResourceUri(int resId) {
        Context context = ContextUtil.INSTANCE.getContext();
        String packageName = context != null ? context.getPackageName() : "";
        return "android.resource://" + packageName + "/" + resId;
    }

    public static String getResourceUri(int resId) {
        return toResourceUri(resId);
    }

    public static String getDrawableUri(int resId) {
        return toResourceUri(resId);
    }
}
