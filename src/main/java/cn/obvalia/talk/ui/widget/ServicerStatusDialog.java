/*
 * Shows a servicer's avatar and status as an overlay inside the activity's rootView layout rather
 * than in a window. The static show removes any instance already attached under the same id,
 * builds a fresh one and attaches it; bindServicer then fills the avatar and status views.
 * Visibility serves as the attached flag for show, dismiss and isShowing. The confirm button
 * reports onClosed(true), while a press outside the frame or dismissIfShowing reports
 * onClosed(false).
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

import cn.cydevex.ui.ActivityUtil;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.servicer.Servicer;
import cn.obvalia.talk.ui.homepage.StatusView;

public class ServicerStatusDialog extends FrameLayout implements View.OnClickListener {
    private View dialogFrame;
    private boolean cancelable = true;
    private ViewGroup rootLayout;
    private ServicerStatusCallback callback;

    private AvatarView avatarView;
    private StatusView statusView;

    public ServicerStatusDialog(Context context) {
        super(context);
    }

    public ServicerStatusDialog(Activity activity, ServicerStatusCallback callback) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_servicer_status_dialog, this);
        setId(R.id.view_servicer_status_dialog);
        setVisibility(View.GONE);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rootLayout = findRootView(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        avatarView = (AvatarView) findViewById(R.id.avAvatar);
        statusView = (StatusView) findViewById(R.id.ivStatus);

        findViewById(R.id.bnConfirm).setOnClickListener(this);

        this.callback = callback;
    }

    /**
     * Returns null, creating nothing, when ActivityUtil gives no root view, so a chained
     * bindServicer call needs a null check first. An old dialog is dismissed without its callback
     * being called.
     */
    public static ServicerStatusDialog show(Activity activity, ServicerStatusCallback callback) {
        activity = ActivityUtil.resolveActivity(activity);
        View rootView = ActivityUtil.getRootView(activity);
        if (rootView == null) {
            Logger.log("getRootView failed: " + activity.getLocalClassName());
            return null;
        }
        ServicerStatusDialog dlg = findDialog(activity);
        if (dlg != null) {
            dlg.dismiss();
        }
        dlg = new ServicerStatusDialog(activity, callback);
        dlg.show();
        return dlg;
    }

    /**
     * Returns true only when an attached, visible dialog was found and closed; its callback then
     * hears false.
     */
    public static boolean dismissIfShowing(Activity activity) {
        ServicerStatusDialog dlg = findDialog(ActivityUtil.resolveActivity(activity));
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            if (dlg.callback != null) {
                dlg.callback.onClosed(false);
            }
            return true;
        }

        return false;
    }

    private static ServicerStatusDialog findDialog(Activity activity) {
        View rootView = findRootView(ActivityUtil.resolveActivity(activity));
        return rootView == null ? null : (ServicerStatusDialog)rootView.findViewById(R.id.view_servicer_status_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    /**
     * Needs a non-null servicer; returns this so it can follow show() in one chain.
     */
    public ServicerStatusDialog bindServicer(Servicer servicer) {
        avatarView.setData(servicer.getAvatar());
        statusView.setData(servicer.getStatus());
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
        // Dismissing first means isShowing() already returns false when the callback runs.
        dismiss();
        if (callback != null) {
            callback.onClosed(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is judged: the dialog closes when its raw screen point lies
        // outside the frame's global visible rectangle, and cancelable is never changed in this
        // class, so that test always passes.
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
        // Returning true consumes every touch, so views under the overlay get none.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.alertDlgRoot).setBackgroundColor(color);
    }
}
