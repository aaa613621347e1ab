/*
 * Static helpers over Android framework calls, grouped into sizes, device facts, locale, keyboard,
 * processes and activities, other apps, and vibration. Many methods are aliases that forward to
 * one base method, such as the isSdkAtLeast and isChineseLocale families. Changing a base method
 * therefore changes all of its aliases. Several methods that start activities add
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting from another
 * context needs a new task. This class caches nothing; each call reads the current resources,
 * configuration, locale or system service.
 */
package com.obvalia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.obvalia.log.util.PlatformUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Device, screen, keyboard, locale and app-launch helpers.
 */
public final class AndroidPlatformUtil {
    private AndroidPlatformUtil() {
    }

    // ---- sizes ----

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel. At density 2.625, 10dp gives 26.25, which rounds to 26.
        return Math.round(dpToPxFloat(dp, context));
    }

    public static float dpToPxFloat(float dp, Context context) {
        // applyDimension multiplies dp by the display density. For example, 10dp at density 3
        // gives 30.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(float sp, Context context) {
        // Uses the scaled density, so the result follows the user's font size setting. 14sp at a
        // scaled density of 3.3 gives 46.2, which rounds to 46.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        // Reads the current display metrics, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getDeviceScreenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenLongSide(Context context) {
        // Takes the larger of width and height, which gives the same value in either orientation.
        // A 1080x2340 screen yields 2340.
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenShortSide(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getLongerSide(Context context) {
        return getScreenLongSide(context);
    }

    public static int getShorterSide(Context context) {
        return getScreenShortSide(context);
    }

    public static int getLandscapeScreenHeight(Context context) {
        // In landscape the height is the short side, whichever way the device is held now.
        return getScreenShortSide(context);
    }

    public static int getPortraitScreenHeight(Context context) {
        return getScreenLongSide(context);
    }

    /** The window's visible frame. */
    public static Rect getWindowVisibleFrame(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // If the system reports an empty frame, the full screen from the display metrics is used
        // instead, with its origin at 0,0.
        if (rect.isEmpty()) {
            rect.set(0, 0, getScreenWidth(activity), getScreenHeight(activity));
        }
        return rect;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The id of the system status bar height dimension, 0 when there is none. */
    public static int getStatusBarHeightId(Context context) {
        // Looks the dimension up by name in the "android" package at run time.
        return context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    }

    /** A length in pixels, in dp. */
    public static float pxToDp(float px, Context context) {
        // Divides by density, so 90px at density 3 is 30dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The dimension [resId] in dp, 0 for no id. */
    public static int getDimensionInDp(int resId, Context context) {
        if (resId == 0) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // getDimensionPixelSize already rounds to whole pixels. The quotient is then rounded
        // again, so 72px at density 3 gives 24.
        return Math.round(context.getResources().getDimensionPixelSize(resId) / dm.density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = getStatusBarHeightId(context);
        // Without such a resource the height is 0 instead of an exception.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Same lookup by name, this time for the navigation bar height.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    // ---- device ----

    public static boolean isPad(Context context) {
        // Masks screenLayout down to its size bits and compares the size class. Large and xlarge
        // count as pads; small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return isPad(context);
    }

    public static boolean isTablet() {
        // Uses the app-wide context from ContextUtil instead of one passed in.
        return isPad(ContextUtil.getContext());
    }

    /** A screen of 7.5 inches or more. */
    public static boolean isOver7d5InchDevice(Context context) {
        return PlatformUtil.isOver7d5InchDevice(context);
    }

    /** Landscape orientation. */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return PlatformUtil.INSTANCE.getDeviceID(context);
    }

    /** "pad" or "phone". */
    public static String getDeviceType(Context context) {
        return isPad(context) ? "pad" : "phone";
    }

    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static boolean isX86Abi() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Any supported ABI starting with "x86" counts, so both x86 and x86_64 match even when
            // they are listed after an ARM ABI.
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdkAtLeast(int sdk) {
        // Compares the running device's API level. For example, isSdkAtLeast(26) is true on API 26
        // and later.
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isSdkVersionAtLeast(int sdk) {
        return isSdkAtLeast(sdk);
    }

    public static boolean isApiLevelAtLeast(int sdk) {
        return isSdkAtLeast(sdk);
    }

    public static boolean isAtLeastSdk(int sdk) {
        return isSdkAtLeast(sdk);
    }

    public static boolean isAtLeastApi(int sdk) {
        return isSdkAtLeast(sdk);
    }

    public static boolean isJuniorApp() {
        return AppInstanceHelper.getInstance().isJuniorApp();
    }

    /**
     * The teacher app, whose payout screens take Chinese bank cards (the CHT platform): its
     * permission notes are written in Chinese.
     */
    public static boolean isCHTPlatform() {
        return AppInstanceHelper.getInstance().isTeacherApp();
    }

    // ---- locale ----

    public static boolean isChineseLocale() {
        // Compares only the language of the default locale, ignoring case. zh-CN, zh-TW and zh-HK
        // therefore all count.
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean isChineseLanguage() {
        return isChineseLocale();
    }

    public static boolean isChinese() {
        return isChineseLocale();
    }

    /** Chinese builds show why each permission is asked for. */
    public static boolean isPermissionTipEnabled() {
        return isChineseLocale();
    }

    /**
     * The permission-tip methods here all return the locale check, so they change together.
     */
    public static boolean shouldShowPermissionTip() {
        return isChineseLocale();
    }

    public static boolean needPermissionDescription() {
        return isChineseLocale();
    }

    public static boolean isPermissionTipRequired() {
        return isChineseLocale();
    }

    // ---- keyboard ----

    public static void hideSoftInput(Context context) {
        // Non-activity contexts are ignored, since the focused view and the window come from an
        // activity.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token, so the keyboard can
        // still be closed.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        hideSoftInputFromView(activity, focus);
    }

    /** An activity came back to the front: the keyboard a screen opened over it goes. */
    public static void onActivityResume(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideSoftInputFromView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view is skipped. Any view's window token identifies its window to the input
        // method.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view, Context context) {
        if (view == null) {
            return;
        }
        // Focus comes first so this view is the input target when the keyboard is requested.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not coming straight from the user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- processes and activities ----

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the process list cannot be read, the process is treated as the main one.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // The main process is named after the package; other processes of the app add a
                // ":" suffix and give false here.
                return context.getPackageName().equals(info.processName);
            }
        }
        // A pid missing from the list also counts as main.
        return true;
    }

    public static boolean isActivityValid(Activity activity) {
        // A null, finishing or destroyed activity gives false.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Opens [clazz] as a new task after [delayMs] and ends the current process. */
    public static void restartApp(Context context, Class<?> clazz, long delayMs) {
        Intent intent = new Intent(context, clazz);
        // NEW_TASK together with CLEAR_TASK starts the activity in a fresh task, clearing whatever
        // stack the app had.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // The alarm is held by the system service, so it still fires after this process is
            // killed. RTC uses wall-clock time.
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pending);
        }
        // Exits even when no alarm service was found, in which case nothing relaunches the app.
        exitApp();
    }

    public static void exitApp() {
        // System.exit runs only if killProcess returns.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public static void startActivityDelayed(final Context context, final Class<?> clazz, long delayMs) {
        // The Runnable holds context until it runs on the main thread, delayMs later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(context, clazz);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }, delayMs);
    }

    public static List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
        // startActivity can choose.
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** The activities that can take [intent]. */
    public static List<ResolveInfo> resolveActivity(PackageManager pm, Intent intent) {
        return queryIntentActivities(pm, intent);
    }

    // ---- other apps ----

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for basic package info; an absent package shows up as
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens [packageName]'s launcher activity; false when it is not installed. */
    public static boolean launchApp(Context context, String packageName) {
        // A null intent means there is no launcher activity, which includes a package that is not
        // installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static boolean startView(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Catching ActivityNotFoundException turns "no app handles this URI" into false.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The store page of [packageName]. */
    public static boolean openAppMarket(Context context, String packageName) {
        // The market scheme is handled by store apps. With none installed, startView returns
        // false.
        return startView(context, Uri.parse("market://details?id=" + packageName), null);
    }

    public static boolean openDownloadPage(Context context, String packageName) {
        return openAppMarket(context, packageName);
    }

    /** The store page of this app, in the store app named by the component "package/class" when given. */
    public static boolean openMarket(Context context, String component) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // unflattenFromString returns null for a string with no "/". A malformed component
        // therefore leaves the intent open to any store app.
        ComponentName cn = component == null ? null : ComponentName.unflattenFromString(component);
        if (cn != null) {
            intent.setComponent(cn);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Retries once without the component, through openAppMarket.
            return openAppMarket(context, context.getPackageName());
        }
    }

    public static boolean openUrlInBrowser(Context context, String url) {
        // A null URL returns false before Uri.parse is reached.
        return url != null && startView(context, Uri.parse(url), null);
    }

    public static boolean openUrlExternally(Context context, String url) {
        return openUrlInBrowser(context, url);
    }

    public static boolean openInBrowser(Context context, String url) {
        return openUrlInBrowser(context, url);
    }

    /** openUrlInBrowser; throws when no app can open it. */
    public static boolean openUrlInBrowserOrThrow(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The system installer for [apk], shared through this app's file provider. */
    public static void installApk(Context context, File apk) {
        // getUriForFile throws IllegalArgumentException when apk lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openPermissionSetting(Context context) {
        jumpToAppSettings(context);
    }

    public static void jumpToAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- vibration ----

    /** Vibrates with [pattern] (off/on milliseconds); [repeat] is the index to loop from, -1 for once. */
    public static void vibrate(long[] pattern, int repeat, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up the pattern goes through VibrationEffect; older devices use the
            // pattern call directly. For example, {0, 200, 100, 200} waits 0ms, vibrates 200ms,
            // pauses 100ms and vibrates 200ms. A repeat of 0 loops it until cancelVibrate.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void cancelVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Stops the current vibration, including a looping pattern started by vibrate.
            vibrator.cancel();
        }
    }
}
