/*
 * Keeps at most one alert per activity in a static map. A static show closes that activity's
 * current alert without a callback, builds the new dialog in code, stores it and shows it unless
 * the activity is finishing. Each alert answers once: a button, Back or a cancel ends in answer,
 * which drops the map entry, closes the dialog and then calls the listener. Closing through
 * dismissIfShowing or the activity's destruction marks the alert answered, so the listener is not
 * called.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

/**
 * An alert over an activity, one at a time per activity: an optional title, a message, and a
 * cancel and a confirm button. The listener hears true for confirm and false for cancel (button,
 * Back or touch outside). It shows at once; the setters change the showing alert and chain.
 */
public class SDAlertDlg {

    /**
     * Called at most once per alert, with true for confirm and false for cancel, and never after a
     * silent dismiss.
     */
    public interface OnDlgClickListener {
        void onDlgButtonClick(boolean confirm);
    }

    /**
     * Holds one alert per activity. A new show replaces the entry, and answer removes it by value
     * so a newer alert stored for the same activity stays.
     */
    private static final WeakHashMap<Activity, SDAlertDlg> ALERTS = new WeakHashMap<>();

    /**
     * A single callbacks object serves all activities: when any activity is destroyed, its alert,
     * if any, closes without a callback and its entry is removed.
     */
    private static final OnActivityDestroyed CLEANUP = new OnActivityDestroyed() {
        @Override public void onActivityDestroyed(Activity a) { dismissIfShowing(a); }
    };

    private final Activity activity;
    private final Dialog dialog;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private final OnDlgClickListener listener;
    private boolean cancelable = true;
    /**
     * Set once the alert is answered or dismissed; it keeps a second button click, or a cancel
     * after a dismiss, from calling the listener again.
     */
    private boolean answered;

    public static SDAlertDlg show(CharSequence message, Activity activity, OnDlgClickListener listener) {
        return show(null, message, activity, listener);
    }

    public static SDAlertDlg showAlertDlg(CharSequence message, Activity activity, OnDlgClickListener listener) {
        return show(null, message, activity, listener);
    }

    public static SDAlertDlg show(CharSequence title, CharSequence message, Activity activity,
                                  OnDlgClickListener listener) {
        // Closes the activity's earlier alert silently, so its listener never hears an answer.
        dismissIfShowing(activity);
        SDAlertDlg alert = new SDAlertDlg(activity, title, message, listener);
        ALERTS.put(activity, alert);
        CLEANUP.watch(activity);
        // A finishing activity still gets the map entry and the returned alert, but nothing shows,
        // so isShowing reads false for it.
        if (!activity.isFinishing()) {
            alert.dialog.show();
        }
        return alert;
    }

    public static boolean isShowing(Activity activity) {
        SDAlertDlg alert = ALERTS.get(activity);
        return alert != null && alert.dialog.isShowing();
    }

    /** Closes the activity's alert without telling its listener; false when none shows. */
    public static boolean dismissIfShowing(Activity activity) {
        // The entry is removed first, so even an alert that is not showing leaves the map.
        SDAlertDlg alert = ALERTS.remove(activity);
        if (alert == null || !alert.dialog.isShowing()) {
            return false;
        }
        alert.answered = true;
        alert.dialog.dismiss();
        return true;
    }

    /**
     * Back while an alert shows: a cancelable alert closes as a cancel; either way the key is taken
     * (true). False when none shows.
     */
    public static boolean handleBackPressed(Activity activity) {
        SDAlertDlg alert = ALERTS.get(activity);
        if (alert == null || !alert.dialog.isShowing()) {
            return false;
        }
        // A non-cancelable alert still takes Back and returns true, so the caller's Back handling
        // stops there.
        if (alert.cancelable) {
            alert.answer(false);
        }
        return true;
    }

    public static boolean handleBackPress(Activity activity) {
        return handleBackPressed(activity);
    }

    private SDAlertDlg(Activity activity, CharSequence title, CharSequence message, OnDlgClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 16dp in pixels: at density 2.0 it gives 32, and the message then gets 16 above
        // and 32 below.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(padding, padding, padding, 0);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.BLACK);
            box.addView(titleView);
        }
        messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(0, padding / 2, 0, padding);
        box.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        cancelButton = button(activity, activity.getString(android.R.string.cancel), padding);
        confirmButton = button(activity, activity.getString(android.R.string.ok), padding);
        cancelButton.setOnClickListener(v -> answer(false));
        confirmButton.setOnClickListener(v -> answer(true));
        // A width of 0 with weight 1 and wrap-content height splits the row evenly between the two
        // buttons; a hidden cancel button leaves confirm the whole row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        box.addView(buttons);
        dialog.setContentView(box);
        // Back or a touch outside cancels the dialog, which ends here as a cancel answer.
        dialog.setOnCancelListener(d -> answer(false));
    }

    private static TextView button(Activity activity, String text, int padding) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    private void answer(boolean confirm) {
        if (answered) {
            return;
        }
        answered = true;
        // The entry is removed before the listener runs, so isShowing reads false inside the
        // listener and an alert shown from it is kept.
        ALERTS.values().remove(this);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onDlgButtonClick(confirm);
        }
    }

    public SDAlertDlg setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // The flag also controls handleBackPressed, while the dialog's own setting decides whether
        // Back or an outside touch cancels it.
        dialog.setCancelable(cancelable);
        return this;
    }

    public SDAlertDlg setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SDAlertDlg setConfirmText(CharSequence text) {
        confirmButton.setText(text);
        return this;
    }

    /** The confirm button's colour, a colour resource. */
    public SDAlertDlg setConfirmColor(int colorRes) {
        // Takes a colour resource id, which is looked up against the activity.
        confirmButton.setTextColor(ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public SDAlertDlg setConfirmTextColor(int colorRes) {
        return setConfirmColor(colorRes);
    }

    public SDAlertDlg setButtonText(CharSequence text) {
        return setConfirmText(text);
    }

    public SDAlertDlg setButtonColor(int colorRes) {
        return setConfirmColor(colorRes);
    }

    public SDAlertDlg setCancelText(CharSequence text) {
        cancelButton.setText(text);
        return this;
    }

    /** Shows the alert with this text on its cancel button. */
    public SDAlertDlg show(CharSequence cancelText) {
        // Only sets the cancel text and returns this; the alert was already shown by the static
        // show.
        return setCancelText(cancelText);
    }

    public SDAlertDlg setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public SDAlertDlg setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }
}
