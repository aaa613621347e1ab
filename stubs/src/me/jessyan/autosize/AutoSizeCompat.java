// Stands in for AndroidAutoSize's AutoSizeCompat (me.jessyan:autosize, not served by Maven Central):
// sets a Resources' density so that the design size (in dp) fills the screen's width or height.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSizeCompat {
    private static final float DEFAULT_DESIGN_WIDTH_DP = 360f;

    private AutoSizeCompat() {
    }

    /**
     * Unlike the library, this stub ignores AutoSizeConfig's design sizes and excludeFontScale: a
     * size of 0 or less becomes a fixed 360 dp, and scaledDensity keeps the system font ratio.
     */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (sizeInDp <= 0) {
            sizeInDp = DEFAULT_DESIGN_WIDTH_DP;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics system = AutoSizeConfig.getInstance().getInitMetrics();
        int side = isBaseOnWidth
                ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
        if (side <= 0) {
            return;
        }
        float density = side / sizeInDp;
        float fontRatio = system.density > 0 ? system.scaledDensity / system.density : 1f;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * fontRatio;
    }

    public static void autoConvertDensityOfCustomAdapt(Resources resources, CustomAdapt customAdapt) {
        autoConvertDensity(resources, customAdapt.getSizeInDp(), customAdapt.isBaseOnWidth());
    }

    /** Back to the system's density. */
    public static void cancelAdapt(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics system = AutoSizeConfig.getInstance().getInitMetrics();
        metrics.density = system.density;
        metrics.densityDpi = system.densityDpi;
        metrics.scaledDensity = system.scaledDensity;
    }
}
