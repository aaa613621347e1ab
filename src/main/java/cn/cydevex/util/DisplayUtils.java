/*
 * Gives other names to some DeviceUtil helpers. Each method passes its arguments on unchanged, so
 * its results and edge cases are exactly DeviceUtil's.
 */
package cn.cydevex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** The screen, keyboard, vibration and language helpers of DeviceUtil under other names. */
public final class DisplayUtils {

    /**
     * No instances: every member is static.
     */
    private DisplayUtils() {
    }

    public static int dpToPx(float dp, Context context) {
        return DeviceUtil.dpToPx(dp, context);
    }

    /**
     * The same truncating conversion as dpToPx, under another name.
     */
    public static int dipToPx(float dp, Context context) {
        return DeviceUtil.dpToPx(dp, context);
    }

    public static boolean isChinese() {
        return DeviceUtil.isChinese();
    }

    public static void hideSoftInput(Activity activity) {
        DeviceUtil.hideSoftInput(activity);
    }

    public static void hideKeyboard(Activity activity) {
        DeviceUtil.hideSoftInput(activity);
    }

    public static void showSoftInput(View view, Context context) {
        DeviceUtil.showSoftInput(view, context);
    }

    public static void vibrate(long[] pattern, int repeat, Context context) {
        DeviceUtil.vibrate(pattern, repeat, context);
    }

    public static void cancelVibrate(Context context) {
        // The vibration is cancelled by DeviceUtil.stopVibrate.
        DeviceUtil.stopVibrate(context);
    }
}
