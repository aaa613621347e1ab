/*
 * Shows a share prompt with a title, a message, a confirm label and a close icon as an overlay
 * inside the activity's rootView layout. The static show replaces any instance already attached
 * under the same id, and the setters return this so they can be chained after it. Visibility
 * serves as the attached flag for show, dismiss and isShowing. Confirm reports onClosed(true); the
 * close icon, a cancelable press outside the frame or dismissIfShowing report onClosed(false).
 */
package cn.obvalia.talk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.ActivityUtil;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.R;

public class ShareDialog extends FrameLayout implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvConfirm;
    private ImageView imvClose;

    private View dialogFrame;
    private boolean cancelable = true;
    private ViewGroup rootLayout;
    private ShareDialogCallback callback;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * Title and message are set only here; the confirm label can still be changed later through
     * setConfirmText.
     */
    public ShareDialog(String title, String message, Activity activity, ShareDialogCallback callback) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_share_dialog, this);
        setId(R.id.view_share_dialog);
        setVisibility(View.GONE);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rootLayout = findRootView(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvConfirm = (TextView)findViewById(R.id.tvConfirm);
        imvClose = (ImageView)findViewById(R.id.imvClose);

        tvConfirm.setOnClickListener(this);
        imvClose.setOnClickListener(this);

        tvTitle.setText(title);
        tvMessage.setText(message);
        this.callback = callback;
    }

    /**
     * The old dialog is dismissed without its callback being called, then a new one is built and
     * attached. Returns null when ActivityUtil gives no root view, so chained setters need a null
     * check first.
     */
    public static ShareDialog show(String title, String message, Activity activity, ShareDialogCallback callback) {
        activity = ActivityUtil.resolveActivity(activity);
        View rootView = ActivityUtil.getRootView(activity);
        if (rootView == null) {
            Logger.log("getRootView failed: " + activity.getLocalClassName());
            return null;
        }
        ShareDialog dlg = findDialog(activity);
        if (dlg != null) {
            dlg.dismiss();
        }
        dlg = new ShareDialog(title, message, activity, callback);
        dlg.show();
        return dlg;
    }

    /**
     * Returns true only when an attached, visible dialog was found and closed; its callback then
     * hears false.
     */
    public static boolean dismissIfShowing(Activity activity) {
        ShareDialog dlg = findDialog(ActivityUtil.resolveActivity(activity));
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            if (dlg.callback != null) {
                dlg.callback.onClosed(false);
            }
            return true;
        }

        return false;
    }

    private static ShareDialog findDialog(Activity activity) {
        View rootView = findRootView(ActivityUtil.resolveActivity(activity));
        return rootView == null ? null : (ShareDialog)rootView.findViewById(R.id.view_share_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    public ShareDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }

    /**
     * With false, presses outside the frame are still consumed but no longer close the dialog;
     * both buttons keep working.
     */
    public ShareDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // The GONE check stops a second addView of the same view, which Android rejects because
        // the view already has a parent.
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            rootLayout.addView(this);
        }
    }

    public void dismiss() {
        if (View.VISIBLE == getVisibility()) {
            setVisibility(View.GONE);
            rootLayout.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on any click before the id is checked; confirm reports true, the close
        // icon false, and any other id reports nothing.
        int id = v.getId();
        dismiss();
        if (callback != null) {
            if (R.id.tvConfirm == id) {
                callback.onClosed(true);
            } else if(R.id.imvClose == id) {
                callback.onClosed(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is judged, in raw screen coordinates against the frame's global
        // visible rectangle: with the frame at (40, 300)-(680, 900), a press at (10, 10) closes
        // the dialog if cancelable.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect outRect = new Rect();
            int rawX = ((int) event.getRawX());
            int rawY = ((int) event.getRawY());
            dialogFrame.getGlobalVisibleRect(outRect);
            if (!outRect.contains(rawX, rawY) && cancelable) {
                dismiss();
                if(callback != null) {
                    callback.onClosed(false);
                }
            }
        }
        // Consuming every touch keeps views under the overlay from receiving any.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.alertDlgRoot).setBackgroundColor(color);
    }
}
