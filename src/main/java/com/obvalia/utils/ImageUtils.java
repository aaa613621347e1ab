/*
 * Forwards drawable conversion and corner rounding to BitmapUtil, with three names for the same
 * float-radius rounding, and renders a view offscreen into a new bitmap. getViewBitmap can draw a
 * view that was never shown, because it lays the view out first.
 */
package com.obvalia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obvalia.utils.bitmap.BitmapUtil;

/** Rounding and drawing helpers, the same rules as BitmapUtil, plus drawing a view into a bitmap. */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return BitmapUtil.drawableToBitmap(drawable);
    }

    public static Bitmap getRoundBitmap(Bitmap bitmap, float radius) {
        return BitmapUtil.getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        return BitmapUtil.getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        return BitmapUtil.getRoundedCornerBitmap(bitmap, radius);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius, int size) {
        return BitmapUtil.getRoundedBitmap(bitmap, radius, size);
    }

    /** [view] drawn at its current size (measured to the screen width first when it has none). */
    public static Bitmap getViewBitmap(Resources resources, View view) {
        // A view that was never laid out reports a width or height of 0, so it is measured to
        // exactly the screen width with unconstrained height and then laid out at that size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = resources.getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Math.max(1, …) keeps createBitmap from rejecting a zero size: a view that still measures
        // 0 gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
