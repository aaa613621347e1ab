/*
 * Loads drawables by resource id through ResourcesUtils under three names, and tints a drawable by
 * way of a DrawableCompat wrapper. Every member is static.
 */
package cn.cydevex.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import cn.cydevex.ResourcesUtils;

/** Drawables from the app's resources, and tinting. */
public final class DrawableUtil {

    /**
     * No instances: every member is static.
     */
    private DrawableUtil() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourcesUtils.getDrawable(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return ResourcesUtils.getDrawable(context, resId);
    }

    public static Drawable decode(Context context, int resId) {
        return ResourcesUtils.getDrawable(context, resId);
    }

    /** The drawable wrapped to draw in the colour. */
    public static Drawable tint(Drawable drawable, int color) {
        // wrap may return a different object than it was given. Callers must use the returned
        // drawable, because the tint is set on it, not on the argument.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
