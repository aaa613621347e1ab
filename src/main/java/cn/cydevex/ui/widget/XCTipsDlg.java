/*
 * Records at most one tip dialog per activity. show closes any earlier tip, builds and shows an
 * alert, records it, and registers the activity with the destroy callback. The OK button and a
 * cancel each take the entry out again, and dismiss closes whatever is recorded.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.WeakHashMap;

/** A tip over an activity with one button that closes it, one at a time per activity. */
public final class XCTipsDlg {

    private static final WeakHashMap<Activity, AlertDialog> TIPS = new WeakHashMap<>();

    private static final OnActivityDestroyed CLEANUP = new OnActivityDestroyed() {
        @Override public void onActivityDestroyed(Activity a) { dismiss(a); }
    };

    private XCTipsDlg() {
    }

    public static void show(Activity activity, CharSequence tips) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss(activity);
        // Builder.show creates and shows the dialog in one call. The OK and cancel handlers clear
        // the entry, so handleBackPressed returns false once the tip is closed.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(tips)
                .setPositiveButton(android.R.string.ok, (d, which) -> TIPS.remove(activity))
                .setOnCancelListener(d -> TIPS.remove(activity))
                .show();
        TIPS.put(activity, dialog);
        CLEANUP.watch(activity);
    }

    /** Closes the activity's tip; false when none shows. */
    public static boolean dismiss(Activity activity) {
        AlertDialog dialog = TIPS.remove(activity);
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        dialog.dismiss();
        return true;
    }

    public static boolean handleBackPressed(Activity activity) {
        return dismiss(activity);
    }
}
