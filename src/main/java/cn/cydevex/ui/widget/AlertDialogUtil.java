/*
 * Wraps SDAlertDlg for callers that use OnAlertDlgClickListener. Each show converts the listener
 * with forward and returns the SDAlertDlg, so its setters can still be chained, and the state and
 * Back methods pass the activity through unchanged.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;

/** Confirm alerts over an activity: the SDAlertDlg alert, with its own listener type. */
public final class AlertDialogUtil {

    public interface OnAlertDlgClickListener {
        void onAlertDlgClicked(boolean confirm);
    }

    private AlertDialogUtil() {
    }

    public static SDAlertDlg show(CharSequence message, Activity activity, OnAlertDlgClickListener listener) {
        return SDAlertDlg.show(message, activity, forward(listener));
    }

    public static SDAlertDlg show(CharSequence title, CharSequence message, Activity activity,
                                  OnAlertDlgClickListener listener) {
        return SDAlertDlg.show(title, message, activity, forward(listener));
    }

    /**
     * Same call as the title overload of show; the alert gets the standard OK and cancel buttons
     * either way.
     */
    public static SDAlertDlg showConfirm(CharSequence title, CharSequence message, Activity activity,
                                         OnAlertDlgClickListener listener) {
        return SDAlertDlg.show(title, message, activity, forward(listener));
    }

    public static boolean isShowing(Activity activity) {
        return SDAlertDlg.isShowing(activity);
    }

    public static boolean dismissIfShowing(Activity activity) {
        return SDAlertDlg.dismissIfShowing(activity);
    }

    /**
     * Like dismissIfShowing, this closes the alert without calling the listener.
     */
    public static boolean dismiss(Activity activity) {
        return SDAlertDlg.dismissIfShowing(activity);
    }

    public static boolean handleBackPressed(Activity activity) {
        return SDAlertDlg.handleBackPressed(activity);
    }

    /**
     * A null listener stays null so SDAlertDlg skips the callback; otherwise the confirm value,
     * true or false, is passed through as is.
     */
    private static SDAlertDlg.OnDlgClickListener forward(OnAlertDlgClickListener listener) {
        return listener == null ? null : listener::onAlertDlgClicked;
    }
}
