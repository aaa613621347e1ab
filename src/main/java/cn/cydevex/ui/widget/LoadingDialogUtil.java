/*
 * Maps a long list of names onto XCProgressHUD calls. Each show-style name goes to show with the
 * same arguments, updateText and updateProgress go to updateMessage, dismiss, dismissLoading and
 * hide go to dismiss, and handleBackPressed goes to the back handler.
 */
package cn.cydevex.ui.widget;

import android.content.Context;

/** The loading dialog over an activity: the same HUD that XCProgressHUD puts up. */
public final class LoadingDialogUtil {

    private LoadingDialogUtil() {
    }

    public static void show(Context context) {
        XCProgressHUD.show(context);
    }

    public static void show(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    public static void show(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    public static void showLoading(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showDefault(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showProgress(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showProgress(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    public static void showProgress(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    /**
     * showCancelable and showWithSpinner are the same call as show with the flag.
     */
    public static void showCancelable(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    public static void showWithSpinner(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    /**
     * showWithText and showMessage are the message overload of show under other names.
     */
    public static void showWithText(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    public static void showMessage(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    /**
     * Both update names go to updateMessage rather than show; updateProgress takes text, not a
     * numeric progress.
     */
    public static void updateText(Context context, CharSequence message) {
        XCProgressHUD.updateMessage(context, message);
    }

    public static void updateProgress(Context context, CharSequence message) {
        XCProgressHUD.updateMessage(context, message);
    }

    public static void dismiss(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void dismissLoading(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void hide(Context context) {
        XCProgressHUD.dismiss(context);
    }

    /**
     * Returns the result of XCProgressHUD.handleBackPressed unchanged for the caller's Back
     * handling.
     */
    public static boolean handleBackPressed(Context context) {
        return XCProgressHUD.handleBackPressed(context);
    }
}
