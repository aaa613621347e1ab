/*
 * Gives many names to three XCProgressHUD calls. Every show, showLoading, showProgress,
 * showProgressDialog and showWaitingDialog overload becomes XCProgressHUD.show with the same
 * arguments, every dismiss-style and hide method becomes XCProgressHUD.dismiss, and isShowing
 * passes its answer back.
 */
package cn.cydevex.ui.widget;

import android.content.Context;

/** Shows and hides the loading HUD over an activity (see XCProgressHUD). */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static void show(Context context) {
        XCProgressHUD.show(context);
    }

    /**
     * The cancelable flag is passed to XCProgressHUD as is; the one-argument forms leave it to
     * XCProgressHUD.
     */
    public static void show(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    /**
     * The message overload has no cancelable flag, so the message and the flag cannot be set in
     * one call here.
     */
    public static void show(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    public static void showLoading(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showLoading(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    public static void showLoading(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    public static void showProgress(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showProgress(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    public static void showProgressDialog(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }

    public static void showWaitingDialog(Context context) {
        XCProgressHUD.show(context);
    }

    /**
     * Every dismiss name goes to the same XCProgressHUD call with the context, so any of them
     * reaches a HUD opened through any show name here or in the other loading classes.
     */
    public static void dismiss(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void dismissLoading(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void dismissProgress(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void dismissProgressDialog(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void dismissWaitingDialog(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static void hideLoading(Context context) {
        XCProgressHUD.dismiss(context);
    }

    public static boolean isShowing(Context context) {
        return XCProgressHUD.isShowing(context);
    }
}
