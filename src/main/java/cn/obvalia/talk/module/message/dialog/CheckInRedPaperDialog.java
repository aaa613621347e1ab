/*
 * Shows a check-in red-packet result as an overlay view inside the host activity's root view (id
 * rootView), using the activity that CoursewareLoader reports as host. createAndShow hides any
 * overlay of this kind already in that root, builds a new one and adds it. hide and display change
 * visibility and attachment to rootContainer together, so through these methods the view is
 * attached only while VISIBLE. Closing by the close icon, a touch outside the frame or
 * dismissCurrent reports false to the listener, and the detail link reports true. The tip link
 * opens the coupon page and leaves the overlay up.
 */
package cn.obvalia.talk.module.message.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;

import lib.talk.base.ColorRes;
import lib.talk.base.DrawableRes;
import lib.talk.base.IdRes;
import lib.talk.base.LayoutRes;
import lib.talk.base.StringRes;
import lib.ui.activity.CoursewareLoader;
import lib.ui.utils.drawable.DrawableUtils;

import org.jetbrains.annotations.Nullable;

/**
 * 签到红包弹窗
 */
public class CheckInRedPaperDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup rootContainer;
    private View frameView;
    private TextView titleView;
    private TextView messageView;
    private TextView tipView;
    private ImageView sadFaceView;
    private ImageView closeView;

    private OnAlertDlgClickListener listener;

    /**
     * Builds the overlay GONE and detached, so display must be called to show it; rootContainer is
     * looked up on the activity given here, which createAndShow has already turned into the host
     * activity.
     */
    public CheckInRedPaperDialog(String title, String message, boolean getRedPaper,
                                 Activity activity, OnAlertDlgClickListener listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(LayoutRes.view_check_in_red_paper_dlg, this);

        setId(IdRes.view_check_in_red_paper_dlg);
        setVisibility(View.GONE);
        // MATCH_PARENT lets the overlay cover the whole root, so touches outside the frame still
        // reach onTouchEvent.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootContainer = findRootView(activity);

        frameView = findViewById(IdRes.alertDlgFrame);
        titleView = findViewById(IdRes.tvTitle);
        messageView = findViewById(IdRes.tvMessage);
        tipView = findViewById(IdRes.tvTip);
        sadFaceView = findViewById(IdRes.imvSadFace);
        closeView = findViewById(IdRes.imvClose);

        closeView.setOnClickListener(this);
        tipView.setOnClickListener(this);
        findViewById(IdRes.tvDetail).setOnClickListener(this);

        this.listener = listener;

        frameView.setBackgroundDrawable(
                DrawableUtils.getDrawable(activity, DrawableRes.check_in_red_paper_dlg_bg));
        sadFaceView.setImageDrawable(
                DrawableUtils.getDrawable(activity, DrawableRes.check_in_red_paper_dlg_sad));

        titleView.setText(title);
        // A won red paper shows the amount with the tip link; otherwise the tip is hidden and the
        // sad face is shown.
        if (getRedPaper) {
            // The amount is put into the money-unit format, and the span starts at the first
            // occurrence of message in that text, so only the amount is drawn at 48sp.
            String moneyText = activity.getString(StringRes.money_unit, message);
            messageView.setText(SpanStyler.getSizeSpan(moneyText.indexOf(message),
                    message.length(), moneyText, AndroidVersion.spToPx(48.0F, activity)));
            tipView.setVisibility(View.VISIBLE);
            sadFaceView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            tipView.setVisibility(View.GONE);
            sadFaceView.setVisibility(View.VISIBLE);
        }

        // mutate keeps the tint from changing other users of the same close drawable, and OR-ing
        // 0xff000000 forces full alpha, e.g. a color of 0x66000000 becomes 0xff000000.
        closeView.setImageDrawable(DrawableUtils.tint(getResources().getDrawable(DrawableRes.close_reward).mutate(),
                0xff000000 | activity.getResources().getColor(ColorRes.black_40)));
    }

    /**
     * Returns null when the host has no root view or no overlay with this id is attached; because
     * hide detaches the view, a hidden overlay is not found.
     */
    private static CheckInRedPaperDialog findDialog(Activity activity) {
        ViewGroup root = findRootView(CoursewareLoader.getHostActivity(activity));
        if (root == null) {
            return null;
        }

        return root.findViewById(IdRes.view_check_in_red_paper_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return activity.findViewById(IdRes.rootView);
    }

    /**
     * Returns true only if a visible overlay was found; it is then hidden and its listener gets
     * false, as with the close icon.
     */
    public static boolean dismissCurrent(Activity activity) {
        Activity act = CoursewareLoader.getHostActivity(activity);
        CheckInRedPaperDialog dialog = findDialog(act);
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
            if (dialog.listener != null) {
                dialog.listener.onAlertDlgClicked(false);
            }

            return true;
        }

        return false;
    }

    public static CheckInRedPaperDialog createAndShow(
            String title, String message, boolean getRedPaper, Activity activity,
            OnAlertDlgClickListener listener) {

        Activity act = CoursewareLoader.getHostActivity(activity);
        if (CoursewareLoader.getRootView(act) == null) {
            Logger.error("getRootView failed: " + act.getLocalClassName());
            return null;
        }

        // The old overlay is detached without calling its listener, so only the new overlay's
        // listener hears about the next close.
        CheckInRedPaperDialog dialog = findDialog(act);
        if (dialog != null) {
            dialog.hide();
        }

        dialog = new CheckInRedPaperDialog(title, message, getRedPaper, act, listener);
        dialog.display();
        return dialog;
    }

    public void hide() {
        // The visibility check makes repeated hide calls do nothing instead of removing the view
        // again.
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
            rootContainer.removeView(this);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void display() {
        // Without this guard a second display would add a view that already has a parent, which
        // ViewGroup.addView rejects with an exception.
        if (View.GONE == this.getVisibility()) {
            this.setVisibility(View.VISIBLE);
            rootContainer.addView(this);
        }
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.trackClick(view);
        // The close icon and detail link both hide the overlay; only the detail link passes true.
        // The tip link navigates by route and does not close.
        if (IdRes.imvClose == view.getId()) {
            hide();
            if (listener != null) {
                listener.onAlertDlgClicked(false);
            }
        } else if (IdRes.tvDetail == view.getId()){
            hide();
            if (listener != null) {
                listener.onAlertDlgClicked(true);
            }
        } else if (IdRes.tvTip == view.getId()) {
            //直接查看
            ARouter.getInstance()
                    .build("/pay/coupon/mycoupon")
                    .navigation();
        } else {
            hide();
            if (listener != null) {
                listener.onAlertDlgClicked(false);
            }
        }
    }

    /**
     * Views are bound in the constructor, so this hook has nothing to do.
     */
    @Override
    public void getViews() {
    }

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    /**
     * Compares the raw touch point on ACTION_DOWN with the frame's global visible rect. It returns
     * true for every event, so the overlay consumes all touches and none reach views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();
            frameView.getGlobalVisibleRect(frame);

            if (!frame.contains(x, y)) {
                hide();
                if (listener != null) {
                    listener.onAlertDlgClicked(false);
                }
            }
        }

        return true;
    }

    public interface OnAlertDlgClickListener {
        /**
         * more is true only when the detail link closed the overlay.
         */
        void onAlertDlgClicked(boolean more);
    }
}
