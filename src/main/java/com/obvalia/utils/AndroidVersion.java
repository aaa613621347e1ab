/*
 * Collects size, keyboard, locale, SDK, process, memory, device-id and store helpers under several
 * alias names. Most forward straight to AndroidPlatformUtil, so each naming style reaches one
 * implementation. Only pxToDp, the SDK checks and isLowEnd compute here, from display metrics,
 * Build.VERSION and ActivityManager.
 */
package com.obvalia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

/** Size, keyboard, locale and version helpers, the same rules as AndroidPlatformUtil under other names. */
public final class AndroidVersion {
    /**
     * Private, so the class only carries static helpers.
     */
    private AndroidVersion() {
    }

    /**
     * dp, dp2px and dpToPx are interchangeable; all three reach the one AndroidPlatformUtil
     * conversion.
     */
    public static int dp(float dp, Context context) {
        return AndroidPlatformUtil.dpToPx(dp, context);
    }

    public static int dp2px(float dp, Context context) {
        return AndroidPlatformUtil.dpToPx(dp, context);
    }

    public static int dpToPx(float dp, Context context) {
        return AndroidPlatformUtil.dpToPx(dp, context);
    }

    public static int sp(float sp, Context context) {
        return AndroidPlatformUtil.spToPx(sp, context);
    }

    public static int spToPx(float sp, Context context) {
        return AndroidPlatformUtil.spToPx(sp, context);
    }

    /** [px] in dp. */
    public static int pxToDp(float px, Context context) {
        // Divides by the pixels in one dp and rounds to the nearest int: at 2.0 px per dp, 25 px
        // is 12.5 dp, returned as 13.
        return Math.round(px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return AndroidPlatformUtil.getScreenWidth(context);
    }

    public static int screenWidth(Context context) {
        return AndroidPlatformUtil.getScreenWidth(context);
    }

    /**
     * Despite its name, this returns only the width, identical to getScreenWidth.
     */
    public static int getScreenSize(Context context) {
        return AndroidPlatformUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return AndroidPlatformUtil.getScreenHeight(context);
    }

    /**
     * Landscape width is taken as the screen's long side, and portrait width below as its short
     * side.
     */
    public static int getLandscapeScreenWidth(Context context) {
        return AndroidPlatformUtil.getScreenLongSide(context);
    }

    public static int getPortraitScreenWidth(Context context) {
        return AndroidPlatformUtil.getScreenShortSide(context);
    }

    public static int getStatusBarHeight(Context context) {
        return AndroidPlatformUtil.getStatusBarHeight(context);
    }

    public static void hideKeyboard(Activity activity) {
        AndroidPlatformUtil.hideSoftInput(activity);
    }

    public static void hideSoftInput(Context context) {
        AndroidPlatformUtil.hideSoftInput(context);
    }

    public static void showSoftInput(View view, Context context) {
        AndroidPlatformUtil.showSoftInput(view, context);
    }

    public static boolean isChinese() {
        return AndroidPlatformUtil.isChineseLocale();
    }

    public static boolean isChineseLocale() {
        return AndroidPlatformUtil.isChineseLocale();
    }

    public static boolean isSdkAtLeast(int sdk) {
        // Inclusive: on SDK 30, 30 and 29 pass and 31 fails; isAtLeast and isVersionAtLeast
        // delegate here.
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeast(int sdk) {
        return isSdkAtLeast(sdk);
    }

    public static boolean isVersionAtLeast(int sdk) {
        return isSdkAtLeast(sdk);
    }

    public static boolean isMainProcess(Context context) {
        return AndroidPlatformUtil.isMainProcess(context);
    }

    /** A device the system calls low on memory. */
    public static boolean isLowEnd(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager reports the device as not low-end rather than throwing.
        return am != null && am.isLowRamDevice();
    }

    public static String getDeviceId(Context context) {
        return AndroidPlatformUtil.getDeviceId(context);
    }

    /** This app's page in the store. */
    public static boolean openMarket(Context context) {
        // Uses the calling app's own package name and passes back openAppMarket's result.
        return AndroidPlatformUtil.openAppMarket(context, context.getPackageName());
    }
}
