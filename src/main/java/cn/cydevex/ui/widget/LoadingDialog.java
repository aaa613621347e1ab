/*
 * Forwards to XCProgressHUD like DialogUtil, with a smaller set of names; showProgress takes a
 * message and is the same call as show with a message.
 */
package cn.cydevex.ui.widget;

import android.content.Context;

/** Shows and hides the loading HUD over an activity (see XCProgressHUD). */
public final class LoadingDialog {

    private LoadingDialog() {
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

    public static void showProgress(Context context, CharSequence message) {
        XCProgressHUD.show(context, message);
    }

    public static void dismiss(Context context) {
        XCProgressHUD.dismiss(context);
    }

    /**
     * Returns XCProgressHUD's answer for this context unchanged.
     */
    public static boolean isShowing(Context context) {
        return XCProgressHUD.isShowing(context);
    }
}
