/*
 * Shows a servicer's avatar and status as a full-screen overlay added into the activity's view
 * with id rootView, rather than as a window. Visibility doubles as the attached flag: GONE means
 * detached, VISIBLE means added to the root. showDialog replaces any overlay already present,
 * found by its fixed view id, and bind fills it with data. The listener gets true from the confirm
 * button and false from a tap outside the frame or from dismissCurrent.
 */
package cn.obvalia.talk.module.profile.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.profile.widgets.StatusView;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.Logger;

import ui.kit.context.ContextExtends;
import talk.app.main.R;

import base.core.talk.servicer.model.RatingOwner;

import org.jetbrains.annotations.Nullable;

public class ServicerStatusDialog extends BaseDialog implements View.OnClickListener {
    private ViewGroup rootView;
    private View dialogFrame;
    private ImageView avatarView;
    private StatusView statusView;
    private AlertDlgListener listener;

    /**
     * When true, a touch outside the dialog frame dismisses it and reports false.
     */
    private boolean cancelOnTouchOutside = true;

    public ServicerStatusDialog(Activity activity, AlertDlgListener listener) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_servicer_status_dialog,
                this);
        setId(R.id.view_servicer_status_dialog);
        // Starting as GONE is what lets attachToRoot add the view; attachToRoot skips the add
        // while the view is visible.
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The root is looked up once and kept, so removal later targets the same parent the view
        // was added to.
        rootView = findRootView(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        avatarView = findViewById(R.id.avAvatar);
        statusView = findViewById(R.id.ivStatus);
        findViewById(R.id.bnConfirm).setOnClickListener(this);

        this.listener = listener;
    }

    @Override
    public void getViews() {
    }

    /**
     * The lookup uses the fixed id set in the constructor, so it finds an overlay already added to
     * this activity's root.
     */
    private static ServicerStatusDialog findDialog(Activity activity) {
        ViewGroup v = findRootView(ContextExtends.eatContextOfType(activity));
        if (null == v) {
            return null;
        }

        return (ServicerStatusDialog) v.findViewById(R.id.view_servicer_status_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    /**
     * Closes an overlay showing in this activity and reports false to its listener, as if
     * cancelled. The returned flag tells the caller whether anything was dismissed.
     */
    public static boolean dismissCurrent(Activity activity) {
        ServicerStatusDialog dialog =
                findDialog(ContextExtends.eatContextOfType(activity));
        if (null != dialog && dialog.isShowing()) {
            dialog.removeFromRoot();
            if (null != dialog.listener) {
                dialog.listener.onAlertDlgClicked(false);
            }
            return true;
        }

        return false;
    }


    public static ServicerStatusDialog showDialog(Activity activity,
                                                  AlertDlgListener listener) {
        Activity ownActivity = ContextExtends.eatContextOfType(activity);
        // Without a root view there is nowhere to attach, so nothing is created and the caller
        // gets null.
        if (null == ContextExtends.getRootView(ownActivity)) {
            Logger.error("getRootView failed: " + ownActivity.getLocalClassName());
            return null;
        }
        ServicerStatusDialog v = findDialog(ownActivity);
        if (null != v) {
            // An overlay already present is removed first, so the one created next is the only one
            // found by id.
            v.removeFromRoot();
        }
        ServicerStatusDialog dlg = new ServicerStatusDialog(ownActivity, listener);

        dlg.attachToRoot();

        return dlg;
    }

    public void removeFromRoot() {
        // The visibility check keeps a second call from removing the view again once it is already
        // detached.
        if (getVisibility() == VISIBLE) {
            this.setVisibility(GONE);
            rootView.removeView(this);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns this so it can be chained onto the dialog returned by showDialog.
     */
    public ServicerStatusDialog bind(RatingOwner rating) {
        AppInstances.getImageLoader().display(rating.getUid(), avatarView, R.drawable.default_avatar);

        statusView.setData(rating.getServicerStatus());
        return this;
    }

    public void attachToRoot() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            rootView.addView(this);
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.track(v);
        // The view is removed before the listener runs, so the listener may show a new dialog
        // without finding this one.
        removeFromRoot();
        if (null != this.listener) {
            this.listener.onAlertDlgClicked(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the dialog frame dismisses the dialog
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect v = new Rect();
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            // The touch point in raw coordinates is tested against the frame's visible rectangle;
            // only points outside it cancel.
            dialogFrame.getGlobalVisibleRect(v);

            if (!v.contains(x, y) && cancelOnTouchOutside) {
                removeFromRoot();
                if (null != listener) {
                    listener.onAlertDlgClicked(false);
                }
            }
        }

        // Every touch is consumed, so views under the full-screen overlay never receive input
        // while it is shown.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color goes to the inner alertDlgRoot view, not to this container.
        findViewById(R.id.alertDlgRoot).setBackgroundColor(color);
    }

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    public interface AlertDlgListener {
        void onAlertDlgClicked(boolean okBtnPressed);
    }
}
