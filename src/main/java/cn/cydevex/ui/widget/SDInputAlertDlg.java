package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.util.WeakHashMap;

/**
 * An alert with a text field over an activity, one at a time per activity. The listener hears
 * (true, the text) for OK and (false, the text) for cancel, Back or touch outside.
 */
public final class SDInputAlertDlg {

    public interface OnInputListener {
        void onInput(boolean isOkButton, String value);
    }

    private static final WeakHashMap<Activity, SDInputAlertDlg> DIALOGS = new WeakHashMap<>();

    private static final OnActivityDestroyed CLEANUP = new OnActivityDestroyed() {
        @Override public void onActivityDestroyed(Activity a) { dismiss(a); }
    };

    private final AlertDialog dialog;
    private final EditText input;
    private boolean answered;

    public static SDInputAlertDlg showDlg(CharSequence title, CharSequence text, Activity activity,
                                          OnInputListener listener) {
        dismiss(activity);
        SDInputAlertDlg dlg = new SDInputAlertDlg(title, text, activity, listener);
        DIALOGS.put(activity, dlg);
        CLEANUP.watch(activity);
        if (!activity.isFinishing()) {
            dlg.dialog.show();
        }
        return dlg;
    }

    /** Closes the activity's input alert without telling its listener; false when none shows. */
    public static boolean dismiss(Activity activity) {
        SDInputAlertDlg dlg = DIALOGS.remove(activity);
        if (dlg == null || !dlg.dialog.isShowing()) {
            return false;
        }
        dlg.answered = true;
        dlg.dialog.dismiss();
        return true;
    }

    /** Back while the input alert shows closes it as a cancel (true); false when none shows. */
    public static boolean handleBackPressed(Activity activity) {
        SDInputAlertDlg dlg = DIALOGS.get(activity);
        if (dlg == null || !dlg.dialog.isShowing()) {
            return false;
        }
        dlg.dialog.cancel();
        return true;
    }

    public SDInputAlertDlg setSingleLine(boolean singleLine) {
        input.setSingleLine(singleLine);
        return this;
    }

    private SDInputAlertDlg(CharSequence title, CharSequence text, Activity activity, OnInputListener listener) {
        input = new EditText(activity);
        input.setText(text);
        input.setSelection(input.getText().length());
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> answer(listener, true, activity))
                .setNegativeButton(android.R.string.cancel, (d, which) -> answer(listener, false, activity))
                .setOnCancelListener(d -> answer(listener, false, activity))
                .create();
    }

    private void answer(OnInputListener listener, boolean ok, Activity activity) {
        if (answered) {
            return;
        }
        answered = true;
        DIALOGS.remove(activity);
        if (listener != null) {
            listener.onInput(ok, input.getText().toString());
        }
    }
}
