/*
 * Converts density-independent pixels to pixels by forwarding to AndroidPlatformUtil.
 */
package com.obvalia.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(float dp, Context context) {
        return AndroidPlatformUtil.dpToPx(dp, context);
    }
}
