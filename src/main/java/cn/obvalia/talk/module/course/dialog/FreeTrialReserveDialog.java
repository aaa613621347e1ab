/*
 * Offers two choices for a free trial, reserving or calling, as a full-screen overlay added to the
 * activity's IdRes.rootView group. show dismisses any attached instance and adds a new one. Each
 * choice, a touch outside the frame and dismissCurrent all remove the view and report through
 * ReserveCallback.
 */
package cn.obvalia.talk.module.course.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.Logger;

import lib.base.ui.ActivityUtil;
import lib.talk.core.IdRes;
import lib.talk.core.LayoutRes;

import org.jetbrains.annotations.Nullable;

public class FreeTrialReserveDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup container;
    private View frame;
    private ReserveCallback listener;
    private View callView;
    private View reserveView;

    /**
     * clickConfirm is true only when one of the two options was tapped, and isCall then tells them
     * apart; (false, false) means the dialog closed without a choice.
     */
    public interface ReserveCallback {
        void onOptionChosen(boolean clickConfirm, boolean isCall);
    }

    public FreeTrialReserveDialog(Activity activity, ReserveCallback listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(LayoutRes.view_free_trial_reserve_dlg, this);
        setId(IdRes.view_free_trial_reserve_dlg);
        // Starts hidden so that display, which acts only on GONE, adds it to the container.
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container = getRootView(activity);
        frame = findViewById(IdRes.alertDlgFrame);
        callView = findViewById(IdRes.vgCall);
        reserveView = findViewById(IdRes.vgReserve);
        reserveView.setOnClickListener(this);
        callView.setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * Looks up an attached instance by view id; returns null if the activity has no IdRes.rootView
     * group.
     */
    private static FreeTrialReserveDialog findDialog(Activity activity) {
        ViewGroup rootView = getRootView(ActivityUtil.resolveActivity(activity));
        if (null == rootView) {
            return null;
        }

        return (FreeTrialReserveDialog) rootView.findViewById(IdRes.view_free_trial_reserve_dlg);
    }

    private static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(IdRes.rootView);
    }

    /**
     * Returns true only if a showing dialog was closed; its listener gets (false, false).
     */
    public static boolean dismissCurrent(Activity activity) {
        FreeTrialReserveDialog dialog = findDialog(ActivityUtil.resolveActivity(activity));
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            if (null != dialog.listener) {
                dialog.listener.onOptionChosen(false, false);
            }
            return true;
        }

        return false;
    }

    public static FreeTrialReserveDialog show(Activity activity, ReserveCallback listener) {
        Activity topActivity = ActivityUtil.resolveActivity(activity);
        View rootView = ActivityUtil.findRootView(topActivity);
        // Logs and returns null when ActivityUtil.findRootView finds no root view.
        if (null == rootView) {
            Logger.log("getRootView failed: " + topActivity.getLocalClassName());
            return null;
        }
        FreeTrialReserveDialog dialog = findDialog(topActivity);
        if (null != dialog) {
            // A replaced instance is removed without telling its listener.
            dialog.dismiss();
        }

        dialog = new FreeTrialReserveDialog(topActivity, listener);
        dialog.display();
        return dialog;
    }

    public void dismiss() {
        // Acts only while visible, so a repeated call does nothing.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            container.removeView(this);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void display() {
        // Adds the view only when it is GONE, so repeated calls do not add it twice.
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            container.addView(this);
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        // The view is removed before any callback runs. Tapping the call group reports (true,
        // true), and the reserve group reports (true, false).
        dismiss();
        if (IdRes.vgReserve == id) {
            if (null != listener) {
                listener.onOptionChosen(true, false);
            }
        } else if (IdRes.vgCall == id) {
            if (null != listener) {
                listener.onOptionChosen(true, true);
            }
        } else {
            dismiss();
            if (null != listener) {
                listener.onOptionChosen(false, false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            this.frame.getGlobalVisibleRect(frame);
            // a touch outside the dialog frame closes the dialog
            if (!frame.contains(eventX, eventY)) {
                dismiss();
                if (null != listener) {
                    listener.onOptionChosen(false, false);
                }
            }
        }

        // Consumes every touch, so views beneath the overlay get none.
        return true;
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        // Returns null; the dialog attaches itself to the IdRes.rootView group in display instead.
        return null;
    }

    @Override
    public void getViews() {

    }
}
