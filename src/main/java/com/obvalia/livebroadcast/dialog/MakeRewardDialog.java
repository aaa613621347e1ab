/*
 * Shows a reward confirmation overlay inside an activity's root view and reports the user's choice
 * through a listener. `showOn` hides any reward dialog already found under the root view and
 * attaches a new one. `show` and `hide` keep the view attached to its container exactly while it
 * is VISIBLE. Sending reports true. Closing, tapping outside the frame, or `dismissIfShowing`
 * report false. Switching reports `onSwitch` and leaves the dialog open.
 */
package com.obvalia.livebroadcast.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.livebroadcast.IdRes;
import com.obvalia.livebroadcast.LayoutIds;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.Logger;

import framework.base.ui.ActivityUtils;

import java.text.DecimalFormat;

public class MakeRewardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Root view of the owning activity; `show` adds this dialog to it and `hide` removes it.
     */
    private ViewGroup container;
    private View dialogFrame;
    private TextView amountView;

    private RewardDialogListener listener;
    /**
     * Read by `onTouchEvent`; nothing in the class changes it, so outside taps dismiss.
     */
    private boolean dismissOnTouchOutside = true;
    /**
     * Amount in hundredths of the displayed unit, as formatted by `getAmountStr`.
     */
    private int amount;

    public MakeRewardDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up a reward dialog by its view id under the activity's root view. Returns null when
     * the root view is missing or holds no such view.
     */
    private static MakeRewardDialog findDialog(Activity activity) {
        ViewGroup vg = findRootView(ActivityUtils.resolveActivity(activity));
        if (vg == null) {
            return null;
        }

        View container = vg.findViewById(IdRes.view_make_reward_dialog);
        return (MakeRewardDialog) container;
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(IdRes.rootView);
    }

    /**
     * Hides a showing dialog and reports it as not sent. Returns whether anything was dismissed,
     * so the caller can tell if the event was consumed.
     */
    public static boolean dismissIfShowing(Activity activity) {
        MakeRewardDialog dlg = findDialog(ActivityUtils.resolveActivity(activity));
        if (dlg != null && dlg.isShowing()) {
            dlg.hide();
            if (dlg.listener != null) {
                dlg.listener.onRewardResult(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Divides the stored amount by 100 and keeps two decimals. For example, 1234 becomes "￥12.34"
     * and 5 becomes "￥0.05", since the pattern forces one integer digit.
     */
    private String getAmountStr() {
        DecimalFormat decimalFormatter = new DecimalFormat("##0.00");
        StringBuilder seatPriceBuff = new StringBuilder();
        seatPriceBuff.append("￥");
        seatPriceBuff.append(decimalFormatter.format(amount / 100.0f));
        return seatPriceBuff.toString();
    }

    /**
     * Returns null without showing anything when the activity has no root view. Any dialog found
     * first is hidden without a listener callback.
     */
    public static MakeRewardDialog showOn(Activity activity, RewardDialogListener listener) {
        Activity realActivity = ActivityUtils.resolveActivity(activity);
        View rootView = ActivityUtils.getRootView(realActivity);
        if (rootView == null) {
            Logger.error("getRootView failed: " + realActivity.getLocalClassName());
            return null;
        }

        MakeRewardDialog dlg = findDialog(realActivity);
        if (dlg != null) {
            dlg.hide();
        }
        dlg = new MakeRewardDialog(realActivity, listener);
        dlg.show();
        return dlg;
    }

    /**
     * Only a visible dialog is detached, so repeated calls do not try to remove it from the
     * container twice.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            container.removeView(this);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Must be called after construction, because it writes into the inflated amount view.
     */
    public void setAmount(String no, int amount) {
        this.amount = amount;
        amountView.setText(getAmountStr());
    }

    /**
     * Attaches only when GONE, which the constructor sets. This keeps `show` from adding the same
     * view to the container twice.
     */
    public void show() {
        if (GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            container.addView(this);
        }
    }

    /**
     * Inflates the layout into this view, starts hidden, and fills the parent. It also resolves
     * the root container, so the activity's root view must already exist.
     */
    public MakeRewardDialog(Activity activity, RewardDialogListener listener) {
        super(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(LayoutIds.livecast_view_make_reward_dialog, this);
        setVisibility(GONE);

        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(wrapParams);

        container = findRootView(activity);
        this.dialogFrame = findViewById(IdRes.alertDlgFrame);

        TextView contentView = (TextView) findViewById(IdRes.tvDescription);
        amountView = (TextView) findViewById(IdRes.tvAmount);
        findViewById(IdRes.tvSend).setOnClickListener(this);
        findViewById(IdRes.imvClose).setOnClickListener(this);
        findViewById(IdRes.tvSwitch).setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * Send and close both detach the dialog before notifying, so a listener can open another one
     * without meeting this instance still showing.
     */
    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (IdRes.tvSwitch == id) {
            if (listener != null) {
                listener.onSwitch();
            }
        } else if (IdRes.tvSend == id) {
            hide();
            if (listener != null) {
                listener.onRewardResult(true);
            }
        } else if (IdRes.imvClose == id) {
            hide();
            if (listener != null) {
                listener.onRewardResult(false);
            }
        }
    }

    /**
     * Compares the raw touch point on ACTION_DOWN with the frame's global visible rectangle.
     * Always returning true consumes every touch, so views under the overlay receive none.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch outside the dialog frame dismisses the dialog
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            dialogFrame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y) && dismissOnTouchOutside) {
                hide();
                if (listener != null) {
                    listener.onRewardResult(false);
                }
            }
        }

        return true;
    }

    @Override
    public void getViews() {

    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * `onRewardResult` is true only for the send button; every other dismissal passes false.
     */
    public interface RewardDialogListener {
        //是否赠送
        void onRewardResult(boolean isSend);

        void onSwitch();
    }
}
