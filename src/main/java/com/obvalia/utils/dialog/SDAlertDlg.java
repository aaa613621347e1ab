/*
 * Builds an alert dialog in code inside a plain Dialog: an image, a title, a message, and cancel
 * and confirm buttons. A static map tracks the latest alert for each activity. create resolves the
 * host to an activity, dismisses that activity's previous alert, records the new one and shows it;
 * the alert's dismiss callback and the destroy hook clear the entry. Each close that should report
 * goes through answer, which runs once per showing and calls the listener after dismissing.
 */
package com.obvalia.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.cydevex.ui.widget.OnActivityDestroyed;

import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.R;
import com.obvalia.utils.UiUtil;

import java.util.WeakHashMap;

/**
 * The app's alert: an optional title, a message, a confirm button and (unless left out) a cancel
 * button. The listener hears true for confirm and false for cancel or back. One alert is kept per
 * activity, so a screen can ask whether one is showing and let Back close it
 * ([handleBackPressed]); an alert that is not cancelable swallows Back. The static show forms
 * differ only in which parts they get: (message, host[, listener]) or
 * (title, message, host[, listener]).
 */
public class SDAlertDlg {
    /** Hears which button closed the alert. */
    public interface SDAlertDlgClickListener {
        void onAlertDlgClicked(boolean confirm);
    }

    public interface SDDialogCustomListener extends SDAlertDlgClickListener {
    }

    /** A listener written as onClick(confirm). */
    public abstract static class OnSDAlertDlgResult implements SDAlertDlgClickListener {
        public abstract void onClick(boolean confirm);

        @Override
        public void onAlertDlgClicked(boolean confirm) {
            onClick(confirm);
        }
    }

    /**
     * The alert each activity last showed. An entry is removed when that same alert is dismissed,
     * and when CLEANUP hears that the activity was destroyed.
     */
    private static final WeakHashMap<Activity, SDAlertDlg> showing = new WeakHashMap<>();

    private static final OnActivityDestroyed CLEANUP = new OnActivityDestroyed() {
        // Drops the destroyed activity's entry.
        @Override public void onActivityDestroyed(Activity a) { showing.remove(a); }
    };

    private final Activity activity;
    private final Dialog dialog;
    private final ImageView topImageView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmView;
    private final TextView cancelView;
    /**
     * Not final, because setListener can replace it after the alert is shown. A null listener
     * means the buttons only close the alert.
     */
    private SDAlertDlgClickListener listener;
    /**
     * Kept alongside dialog.setCancelable because handleBackPressed decides from this field.
     */
    private boolean cancelable = true;
    /**
     * Set by the first answer, so a double tap or a cancel after a click cannot report twice.
     * show() resets it.
     */
    private boolean answered;

    private SDAlertDlg(Activity activity, CharSequence title, CharSequence message,
                       SDAlertDlgClickListener listener, boolean withCancel) {
        this.activity = activity;
        this.listener = listener;
        // pad comes from dpToPx(20), and the bottom uses half of it so the button row sits closer
        // to the edge.
        int pad = AndroidPlatformUtil.dpToPx(20, activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.sd_alert_background));

        topImageView = new ImageView(activity);
        // Stays hidden until setTopImage gets a non-null bitmap.
        topImageView.setVisibility(View.GONE);
        root.addView(topImageView);

        titleView = new TextView(activity);
        titleView.setId(R.id.sd_alert_title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.sd_alert_text));
        // A null or empty title hides the view, so message-only alerts have no blank line at the
        // top.
        setText(titleView, title);
        root.addView(titleView);

        messageView = new TextView(activity);
        messageView.setId(R.id.sd_alert_message);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(ContextCompat.getColor(activity, R.color.sd_alert_text));
        messageView.setPadding(0, pad / 2, 0, pad);
        setText(messageView, message);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = button(activity, R.id.sd_alert_cancel, activity.getString(R.string.sd_alert_cancel), R.color.sd_alert_cancel);
        confirmView = button(activity, R.id.sd_alert_confirm, activity.getString(R.string.sd_alert_confirm), R.color.sd_alert_confirm);
        // Each button has zero width and weight 1, so the two split the row equally. A GONE cancel
        // takes no share, and confirm then spans the row.
        cancelView.setVisibility(withCancel ? View.VISIBLE : View.GONE);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        confirmView.setOnClickListener(v -> answer(true));
        cancelView.setOnClickListener(v -> answer(false));

        dialog = new Dialog(activity);
        dialog.setContentView(root);
        // Outside touches are ignored by default; setDismissOnTouchOutside changes that.
        dialog.setCanceledOnTouchOutside(false);
        // Back on the dialog cancels it, since it is cancelable by default, and that reports false
        // like the cancel button.
        dialog.setOnCancelListener(d -> answer(false));
        dialog.setOnDismissListener(d -> {
            // Removes the entry only if it is still this alert. A replaced alert's dismiss
            // callback can arrive after the new alert was recorded, and it must not drop the new
            // one.
            if (showing.get(activity) == this) {
                showing.remove(activity);
            }
        });
    }

    private static TextView button(Context context, int id, CharSequence text, int colorRes) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        int pad = AndroidPlatformUtil.dpToPx(12, context);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        return view;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void answer(boolean confirm) {
        if (answered) {
            return;
        }
        answered = true;
        // The dialog is dismissed before the listener runs, so a listener that opens another alert
        // finds this one already closing.
        dialog.dismiss();
        if (listener != null) {
            listener.onAlertDlgClicked(confirm);
        }
    }

    private static SDAlertDlg create(CharSequence title, CharSequence message, Context host,
                                     SDAlertDlgClickListener listener, boolean withCancel) {
        // Accepts any context that wraps an activity; an application or service context ends in
        // the exception below.
        Activity activity = UiUtil.getActivity(host);
        if (activity == null) {
            throw new IllegalArgumentException("SDAlertDlg needs an activity context");
        }
        // Each activity keeps one alert. The previous one is dismissed directly, which skips
        // answer, so its listener hears nothing.
        SDAlertDlg old = showing.get(activity);
        if (old != null) {
            old.dialog.dismiss();
        }
        SDAlertDlg dlg = new SDAlertDlg(activity, title, message, listener, withCancel);
        showing.put(activity, dlg);
        // Hands the activity to CLEANUP, whose onActivityDestroyed removes its entry.
        CLEANUP.watch(activity);
        // For a finishing activity, the alert is still recorded and returned but not shown, and
        // isShowing(activity) then reports false.
        if (!activity.isFinishing()) {
            dlg.dialog.show();
        }
        return dlg;
    }

    // ---- static forms ----

    public static SDAlertDlg show(CharSequence message, Context host) {
        // Message only, with both buttons and no listener, so either button just closes it.
        return create(null, message, host, null, true);
    }

    public static SDAlertDlg show(CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return create(null, message, host, listener, true);
    }

    public static SDAlertDlg show(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return create(title, message, host, listener, true);
    }

    public static SDAlertDlg showDlg(CharSequence message, Context host) {
        return show(message, host);
    }

    public static SDAlertDlg showDlg(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return create(title, message, host, listener, true);
    }

    public static SDAlertDlg showDlg(CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(message, host, listener);
    }

    public static SDAlertDlg showAlert(CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(message, host, listener);
    }

    public static SDAlertDlg showAlert(CharSequence title, CharSequence message, Context host) {
        return show(title, message, host, null);
    }

    public static SDAlertDlg showAlert(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showAlertDlg(CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(message, host, listener);
    }

    public static SDAlertDlg showAlertDlg(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showConfirm(CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(message, host, listener);
    }

    public static SDAlertDlg showConfirm(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showConfirmDialog(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showConfirmWithTitle(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showAlertWithTitle(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showWithTitle(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showDialog(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg makeDlg(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    public static SDAlertDlg showDlgWithTitle(CharSequence title, CharSequence message, Context host) {
        return show(title, message, host, null);
    }

    public static SDAlertDlg showDlgWithTitle(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return show(title, message, host, listener);
    }

    /** Only a confirm button. */
    public static SDAlertDlg showWithoutCancel(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        return create(title, message, host, listener, false);
    }

    /** Only a confirm button, and Back does not close it. */
    public static SDAlertDlg showForceAlert(CharSequence title, CharSequence message, Context host, SDAlertDlgClickListener listener) {
        // setCancelable(false) is applied after create has shown the alert, and it also makes
        // handleBackPressed swallow Back.
        return create(title, message, host, listener, false).setCancelable(false);
    }

    /** Asks whether to leave; confirming finishes [activity]. */
    public static SDAlertDlg confirmExit(final Activity activity) {
        // Uses the activity itself as the host; cancel or Back leaves the activity open.
        return show(activity.getString(R.string.sd_alert_exit), activity, confirm -> {
            if (confirm) {
                activity.finish();
            }
        });
    }

    // ---- per activity ----

    public static boolean isShowing(Activity activity) {
        SDAlertDlg dlg = showing.get(activity);
        // An entry can outlive its window briefly until the dismiss callback removes it, so the
        // dialog itself is also asked.
        return dlg != null && dlg.dialog.isShowing();
    }

    /** Closes the activity's alert as a cancel; true when one was showing. */
    public static boolean dismissIfShowing(Activity activity) {
        SDAlertDlg dlg = showing.get(activity);
        if (dlg == null || !dlg.dialog.isShowing()) {
            return false;
        }
        // Reports false to the listener even for an alert that is not cancelable.
        dlg.answer(false);
        return true;
    }

    /** Back on [activity]: closes a cancelable alert, swallows Back under one that is not; false when none shows. */
    public static boolean handleBackPressed(Activity activity) {
        SDAlertDlg dlg = showing.get(activity);
        if (dlg == null || !dlg.dialog.isShowing()) {
            return false;
        }
        // A non-cancelable alert stays open but still returns true, so the activity does not act
        // on Back itself.
        if (dlg.cancelable) {
            dlg.answer(false);
        }
        return true;
    }

    public static boolean handleBackPress(Activity activity) {
        return handleBackPressed(activity);
    }

    public static boolean onBackPressed(Activity activity) {
        return handleBackPressed(activity);
    }

    // ---- this alert ----

    public SDAlertDlg setTitle(CharSequence title) {
        setText(titleView, title);
        return this;
    }

    public SDAlertDlg setConfirmText(CharSequence text) {
        confirmView.setText(text);
        return this;
    }

    public SDAlertDlg setCancelText(CharSequence text) {
        cancelView.setText(text);
        return this;
    }

    public SDAlertDlg setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public SDAlertDlg setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Updates both the Dialog's own Back handling and the flag that handleBackPressed reads.
        dialog.setCancelable(cancelable);
        return this;
    }

    public SDAlertDlg setDismissOnTouchOutside(boolean dismiss) {
        dialog.setCanceledOnTouchOutside(dismiss);
        return this;
    }

    /** [colorRes] is a color resource. */
    public SDAlertDlg setConfirmColor(int colorRes) {
        // Resolved through the alert's activity. A raw colour int is not accepted here, since
        // getColor throws Resources.NotFoundException for an id that names no colour.
        confirmView.setTextColor(ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public SDAlertDlg setConfirmTextColor(int colorRes) {
        return setConfirmColor(colorRes);
    }

    public SDAlertDlg setCancelColor(int colorRes) {
        cancelView.setTextColor(ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public SDAlertDlg setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
        return this;
    }

    public SDAlertDlg setContentGravity(int gravity) {
        return setMessageGravity(gravity);
    }

    public SDAlertDlg setTopImage(Bitmap bitmap) {
        topImageView.setImageBitmap(bitmap);
        // A null bitmap hides the image row again.
        topImageView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SDAlertDlg show() {
        // Reshows a closed alert. answered is cleared so the buttons report again, and the alert
        // takes its activity's slot in the map without dismissing any other alert recorded there.
        if (!dialog.isShowing() && !activity.isFinishing()) {
            answered = false;
            showing.put(activity, this);
            dialog.show();
        }
        return this;
    }

    public SDAlertDlg setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public SDAlertDlg setListener(SDAlertDlgClickListener listener) {
        // Takes effect for the next answer, even while the alert is showing.
        this.listener = listener;
        return this;
    }

    public void dismiss() {
        // Closes without calling the listener; only the buttons, Back and dismissIfShowing report
        // a result.
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
