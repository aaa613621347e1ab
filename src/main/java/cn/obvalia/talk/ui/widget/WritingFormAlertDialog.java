/*
 * Shows a confirm-or-cancel prompt with a picture as a full-screen overlay on the activity's
 * rootView and reports a yes or no answer to a ConfirmListener. show replaces any instance already
 * attached under its id. The returned instance can then be adjusted through chaining setters for
 * button text, confirm color and cancelability, and given an image. Visibility records attachment,
 * with GONE meaning detached and VISIBLE meaning added, so addToRoot and removeFromRoot each act
 * only once. Every way out removes the overlay before calling onResult, which gets true only from
 * the confirm button.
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
import android.widget.TextView;

import cn.cydevex.data.picture.PictureData;
import cn.cydevex.ui.ActivityHelper;
import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.R;

public class WritingFormAlertDialog extends FrameLayout implements View.OnClickListener {

    private PictureView pictureView;
    private ViewGroup parentView;
    private View frameView;
    /**
     * When false, touches outside the frame are ignored and the overlay stays until a button or
     * the static dismiss closes it.
     */
    private boolean cancelable = true;
    private ConfirmListener listener;

    /**
     * Starts GONE so that the first addToRoot attaches it. A null listener is allowed, since each
     * callback checks for it.
     */
    public WritingFormAlertDialog(Activity activity, ConfirmListener listener) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_miss_helper_dialog, this);
        setId(R.id.view_miss_helper_dialog);
        setVisibility(View.GONE);
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        parentView = getRootView(activity);
        frameView = findViewById(R.id.alertDlgFrame);
        pictureView = (PictureView) findViewById(R.id.pvImage);

        findViewById(R.id.bnConfirm).setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);
        this.listener = listener;
    }

    public WritingFormAlertDialog(Context context) {
        super(context);
    }

    /**
     * Returns null when ActivityHelper finds no root view. Otherwise a previously attached
     * instance is removed, without notifying its listener, before the new one is added.
     */
    public static WritingFormAlertDialog show(Activity activity, ConfirmListener listener) {
        activity = ActivityHelper.getRootActivity(activity);
        if (ActivityHelper.getRootView(activity) != null) {
            WritingFormAlertDialog dlg = findDialog(activity);
            if (dlg != null) {
                dlg.removeFromRoot();
            }
            dlg = new WritingFormAlertDialog(activity, listener);
            dlg.addToRoot();
            return dlg;
        } else {
            return null;
        }
    }

    /**
     * Returns true and reports onResult(false) only when a visible instance was found and removed;
     * the cancelable flag plays no part here.
     */
    public static boolean dismiss(Activity activity) {
        activity = ActivityHelper.getRootActivity(activity);
        WritingFormAlertDialog dlg = findDialog(activity);
        if (dlg != null && dlg.isShowing()) {
            dlg.removeFromRoot();
            if (dlg.listener != null) {
                dlg.listener.onResult(false);
            }
            return true;
        }
        return false;
    }

    private static WritingFormAlertDialog findDialog(final Activity activity) {
        Activity root = ActivityHelper.getRootActivity(activity);
        ViewGroup vg = getRootView(root);
        if (vg == null) {
            return null;
        }
        WritingFormAlertDialog dlg
                = (WritingFormAlertDialog) vg.findViewById(R.id.view_miss_helper_dialog);
        return dlg;
    }

    private static ViewGroup getRootView(Activity activity) {
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.rootView);
        return vg;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources.
     */
    public WritingFormAlertDialog setConfirmTextColor(int color) {
        ((TextView) findViewById(R.id.bnConfirm)).setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    /**
     * Each text setter looks its button up by id on every call instead of caching it.
     */
    public WritingFormAlertDialog setConfirmText(String text) {
        ((TextView) findViewById(R.id.bnConfirm)).setText(text);
        return this;
    }

    public WritingFormAlertDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public WritingFormAlertDialog setCancelText(String cancelText) {
        ((TextView) findViewById(R.id.bnCancel)).setText(cancelText);
        return this;
    }

    public void addToRoot() {
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            parentView.addView(this);
        }
    }

    public void removeFromRoot() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            parentView.removeView(this);
        }
    }

    /**
     * Both buttons share this handler, so the confirm id gives true and the cancel id gives false.
     * Removal comes first so the listener can show a new dialog without findDialog returning this
     * one.
     */
    @Override
    public void onClick(View v) {
        removeFromRoot();
        if (listener != null) {
            listener.onResult(v.getId() == R.id.bnConfirm);
        }
    }

    /**
     * On ACTION_DOWN the raw touch point is compared with the frame's global visible rectangle. A
     * touch outside it closes the dialog with onResult(false) only when cancelable is set. Every
     * event is consumed, so views beneath the overlay receive none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch outside the dialog frame closes a cancelable dialog
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frameView.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                if (cancelable) {
                    removeFromRoot();
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Colors the layout's inner root view rather than this full-screen container.
     */
    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.alertDlgRoot).setBackgroundColor(color);
    }

    /**
     * This and setPictureImage both target the same picture view.
     */
    public void setImageResource(int resid) {
        pictureView.setImageResource(resid);
    }

    public void setPictureImage(PictureData data) {
        pictureView.setData(data);
    }
}
