/*
 * Converts dp to pixels and reads screen and status bar sizes from the context's resources, hides
 * and shows the soft keyboard through InputMethodManager, starts and cancels vibration through the
 * Vibrator service, tests the default locale's language, and asks the launcher to pin a shortcut.
 * Every method is static and keeps no state. The methods that take a Context read from it on each
 * call. Many members are second names that only call another method here, such as dp, screenWidth,
 * hideKeyboard and isZh.
 */
package cn.cydevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Locale;

/**
 * Device helpers: dp to px, screen and status bar size, soft keyboard, vibration, the device
 * language and the launcher shortcut.
 */
public final class DeviceUtil {

    /** Used when a caller vibrates with an empty pattern: 0.8 s on, 0.8 s off. */
    private static final long[] DEFAULT_PATTERN = {0, 800, 800};

    /**
     * No instances: every member is static.
     */
    private DeviceUtil() {
    }

    public static int dpToPx(float dp, Context context) {
        // applyDimension multiplies dp by the display density, and the int cast truncates: 1.7 dp
        // at density 1.5 is 2.55 px, which gives 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dp(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dpToPxRound(float dp, Context context) {
        // Math.round rounds to the nearest pixel instead, so 2.55 px gives 3 here where dpToPx
        // gives 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /** The status bar height from the system dimension; 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform defines no such dimension, and the next line
        // turns that into a height of 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int statusBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** Hides the soft keyboard from the activity's focused view, if any. */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window's token, so the
            // keyboard can still be hidden.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard however it was shown.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showSoftInput(View view, Context context) {
        // The input method shows for the focused view, so focus is taken first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made by the user, so the system may decline
            // it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(View view, Context context) {
        showSoftInput(view, context);
    }

    /** Vibrates in the pattern (the default one when empty), repeating from index repeat (-1: once). */
    @SuppressWarnings("deprecation")
    public static void vibrate(long[] pattern, int repeat, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            // On a device with no vibrator, nothing is started, even the default pattern.
            return;
        }
        // A pattern starts with a delay and then alternates on and off times, so the default waits
        // 0 ms, vibrates 800 ms and pauses 800 ms.
        long[] used = pattern == null || pattern.length == 0 ? DEFAULT_PATTERN : pattern;
        // Vibrator.vibrate needs repeat to be -1 or an index inside the pattern. An index past the
        // end is turned into -1, so it plays once: with the default pattern, repeat 3 gives -1,
        // while repeat 1 loops 800 on and 800 off until stopVibrate.
        vibrator.vibrate(used, repeat < used.length ? repeat : -1);
    }

    public static void stopVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // cancel also stops a repeating pattern started by vibrate.
            vibrator.cancel();
        }
    }

    public static boolean isChinese() {
        // Only the language code is compared, so zh_CN and zh_TW both give true.
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    public static boolean isChineseLocale() {
        return isChinese();
    }

    public static boolean isZh() {
        return isChinese();
    }

    /** Asks the launcher to pin a shortcut that opens activityClass. */
    public static void createShortcut(Context context, int iconRes, Class<?> activityClass, String name) {
        // The name is both the shortcut id and its label, so two shortcuts given the same name
        // share one id.
        Intent intent = new Intent(context, activityClass).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // Where the launcher cannot pin shortcuts, nothing happens and no error is reported. The
        // null callback means the caller is not told whether the user accepted.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        }
    }
}
