/*
 * Passes language, dp, screen size, keyboard and vibration calls on to DeviceUtil, and adds a
 * platform level test. release cancels vibration without a caller's context: it uses the context
 * held by com.obvalia.log.util.ContextUtil, which is not the ContextUtil of this package.
 */
package cn.cydevex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.obvalia.log.util.ContextUtil;

/** The device language and the screen, keyboard and vibration helpers of DeviceUtil. */
public final class LocaleUtil {

    /**
     * No instances: every member is static.
     */
    private LocaleUtil() {
    }

    public static boolean isChinese() {
        return DeviceUtil.isChinese();
    }

    public static boolean isChineseLocale() {
        return DeviceUtil.isChinese();
    }

    public static boolean isSdkAtLeast(int sdk) {
        // Compares with the running platform's API level: on API 26, isSdkAtLeast(26) is true and
        // isSdkAtLeast(28) is false.
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static int dpToPx(float dp, Context context) {
        return DeviceUtil.dpToPx(dp, context);
    }

    public static int dpToPxRound(float dp, Context context) {
        // Rounds to the nearest pixel where dpToPx truncates: 2.55 px gives 3 here, not 2.
        return DeviceUtil.dpToPxRound(dp, context);
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtil.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DeviceUtil.getStatusBarHeight(context);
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
        DeviceUtil.stopVibrate(context);
    }

    /** Stops any vibration still running (for screens that close while it rings). */
    public static void release() {
        // When the holder has no context yet, the call does nothing and nothing is cancelled.
        Context context = ContextUtil.INSTANCE.getContext();
        if (context != null) {
            DeviceUtil.stopVibrate(context);
        }
    }
}
