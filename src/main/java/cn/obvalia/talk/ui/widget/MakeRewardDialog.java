/*
 * Presents a reward to send as a full-screen overlay on the activity's rootView and reports the
 * user's choice to a RewardListener. The overlay shows an amount and offers send, close and switch
 * actions. show replaces any instance already attached under that id, and dismiss removes it from
 * outside. Visibility records attachment, with GONE meaning detached and VISIBLE meaning added.
 * Each way of closing removes the overlay before calling onFinish, which gets true only from the
 * send button; switch calls onSwitch and leaves the overlay open.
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

import java.text.DecimalFormat;

import cn.cydevex.ui.ActivityHelper;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.R;

public class MakeRewardDialog extends FrameLayout
        implements View.OnClickListener {
    private TextView descriptionView;
    private TextView amountView;
    private ViewGroup parentView;
    private View frameView;
    /**
     * Checked on outside touches; this class sets it only here, so such touches close the dialog.
     */
    private boolean cancelable = true;
    private RewardListener listener;
    /**
     * Held in hundredths of the currency unit, because getAmountStr divides it by 100.
     */
    private int amount;

    /**
     * Starts GONE so that the first addToRoot attaches it. The listener may be null, and each
     * callback checks for that.
     */
    public MakeRewardDialog(Activity activity, RewardListener listener) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_make_reward_dialog, this);
        setId(R.id.view_make_reward_dialog);
        setVisibility(View.GONE);
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        parentView = getRootView(activity);
        frameView = findViewById(R.id.alertDlgFrame);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
        amountView = (TextView) findViewById(R.id.tvAmount);

        findViewById(R.id.tvSend).setOnClickListener(this);
        findViewById(R.id.imvClose).setOnClickListener(this);
        findViewById(R.id.tvSwitch).setOnClickListener(this);

        this.listener = listener;
    }

    public MakeRewardDialog(Context context) {
        super(context);
    }

    /**
     * Returns null and logs the activity's class name when ActivityHelper finds no root view.
     * Otherwise an attached instance is removed before a new one with this listener is added, and
     * the removed instance's listener is not notified.
     */
    public static MakeRewardDialog show(Activity activity, RewardListener listener) {
        activity = ActivityHelper.getRootActivity(activity);
        if (ActivityHelper.getRootView(activity) != null) {
            MakeRewardDialog dlg = findDialog(activity);
            if (dlg != null) {
                dlg.removeFromRoot();
            }
            dlg = new MakeRewardDialog(activity, listener);
            dlg.addToRoot();
            return dlg;
        } else {
            Logger.log("getRootView failed: " + activity.getLocalClassName());
            return null;
        }
    }

    /**
     * Returns true and reports onFinish(false) only when a visible instance was found and removed.
     */
    public static boolean dismiss(Activity activity) {
        activity = ActivityHelper.getRootActivity(activity);
        MakeRewardDialog dlg = findDialog(activity);
        if (dlg != null && dlg.isShowing()) {
            dlg.removeFromRoot();
            if (dlg.listener != null) {
                dlg.listener.onFinish(false);
            }
            return true;
        }
        return false;
    }

    private static MakeRewardDialog findDialog(final Activity activity) {
        Activity root = ActivityHelper.getRootActivity(activity);
        ViewGroup vg = getRootView(root);
        if (vg == null) {
            return null;
        }
        MakeRewardDialog dlg
                = (MakeRewardDialog) vg.findViewById(R.id.view_make_reward_dialog);
        return dlg;
    }

    private static ViewGroup getRootView(Activity activity) {
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.rootView);
        return vg;
    }

    /**
     * Divides by 100 as a float and formats with two fixed decimals after the currency sign, so
     * 1234 gives 12.34 and 5 gives 0.05.
     */
    private String getAmountStr() {
        return "￥" + new DecimalFormat("##0.00").format((float) amount / 100);
    }

    /**
     * Stores the amount for getAmount and refreshes the amount text.
     */
    public void setAmount(String nickName, int amount) {
        this.amount = amount;
        amountView.setText(getAmountStr());
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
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

    public int getAmount() {
        return amount;
    }

    /**
     * Removing before notifying means the listener sees isShowing false and findDialog no longer
     * finds this instance, so the listener can open another dialog from the callback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tvSwitch == id) {
            if (listener != null) {
                listener.onSwitch();
            }
        } else if (R.id.tvSend == id) {
            removeFromRoot();
            if (listener != null) {
                listener.onFinish(true);
            }
        } else if (R.id.imvClose == id) {
            removeFromRoot();
            if (listener != null) {
                listener.onFinish(false);
            }
        }
    }

    /**
     * On ACTION_DOWN the raw touch point is tested against the frame's global visible rectangle. A
     * touch outside it ends the dialog with onFinish(false). True is returned for every event, so
     * nothing beneath the overlay receives a touch.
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
                        listener.onFinish(false);
                    }
                }
            }
        }
        return true;
    }
}
