/*
 * An in-window confirmation overlay that asks the user to pay a given price and checks it against
 * the account balance. It is not a separate window: it is a view added to the activity's root view
 * group. The static show() looks up the host activity and closes any existing instance. It then
 * builds a new one, which inflates the layout and computes the message, and adds it to the root.
 * updateMessage sets pendingAmount to any shortfall. That value decides both the button text and
 * which listener callback fires. Every close path (confirm, cancel, tap outside, or the static
 * dismissIfShowing) first calls dismiss and then reports to the listener.
 */
package com.obvalia.livebroadcast.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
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
import com.obvalia.livebroadcast.LiveStrings;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.CustomerAccountProfile;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.Logger;

import core.base.ui.CoursewareLoader;

import de.greenrobot.event.EventBus;

public class AskQuestionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null. Every callback site checks it before calling.
     */
    private AskQuestionDialogListener listener;

    private TextView messageView;
    /**
     * The amount the balance falls short of the price, or 0 when the balance covers it. While it
     * is positive, confirming asks for a top-up and cancelling reports a payment cancel.
     */
    private double pendingAmount = 0;
    /**
     * The price in the account's currency units, set once in the constructor and read only by
     * updateMessage.
     */
    private float price;

    private ViewGroup rootView;
    private View dialogFrame;

    /**
     * onAlertDlgClicked gets true for confirm and false for cancel or an outside tap. It is used
     * only when no top-up is needed.
     */
    public interface AskQuestionDialogListener {
        void onPayRequested(double amount);

        void onPayCancelled();

        void onAlertDlgClicked(boolean direction);
    }

    /**
     * Layout-inflation constructor. It sets no listener, root view or price; show, dismiss and the
     * message all depend on these, and only the other constructor sets them.
     */
    public AskQuestionDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Finds an instance already attached under the activity's root by its view id. It returns null
     * when the activity has no root view with that id.
     */
    private static AskQuestionDialog findDialog(Activity context) {
        Activity activity = CoursewareLoader.getActivity(context);
        View rootView = findRootView(activity);
        if (null == rootView) {
            return null;
        } else {
            return (AskQuestionDialog) rootView.findViewById(IdRes.view_ask_question_dlg);
        }
    }

    private static ViewGroup findRootView(Activity context) {
        return (ViewGroup) context.findViewById(IdRes.rootView);
    }

    /**
     * Returns true only when a visible dialog was closed here. In that case the listener is told
     * it was a cancel, the same as the cancel button, so the caller can tell whether this call
     * consumed the close.
     */
    public static boolean dismissIfShowing(Activity context) {
        AskQuestionDialog dlg = findDialog(CoursewareLoader.getActivity(context));

        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();

            AskQuestionDialogListener listener = dlg.listener;

            if (listener != null) {
                if (dlg.pendingAmount > 0) {
                    listener.onPayCancelled();
                } else {
                    listener.onAlertDlgClicked(false);
                }
            }

            return true;
        }

        return false;
    }

    private AskQuestionDialog setConfirmText(String text) {
        TextView confirmView = (TextView) findViewById(IdRes.bnConfirm);
        confirmView.setText(text);
        return this;
    }

    /**
     * The balance comes from the server-side profile when the app runs as a servicer, and from the
     * customer profile otherwise.
     */
    private AccountListener getAccountProfile() {
        if (BaseApp.isServicer()) {
            return ServerAccountProfile.getInstance();
        } else {
            return CustomerAccountProfile.getInstance();
        }
    }

    private void updateMessage() {
        String message;

        // The 0.0001 margin stops float rounding from showing a tiny shortfall. With price 10 and
        // balance 3.5, pendingAmount is 6.5, the message shows both numbers, and the button says
        // top up. With balance 0 (at most 0.001), only the 6.5 is shown. With balance 10, 10 is
        // not above 10.0001, so pendingAmount is 0 and the purchase text is used.
        if (price > (getAccountProfile().getBalance() + 0.0001)) {
            pendingAmount = price - getAccountProfile().getBalance();
            // 余额不足
            if (getAccountProfile().getBalance() <= 0.001) {
                message = getContext().getString(LiveStrings.direct_broadcasting_ask_question_confirm_text3,
                        pendingAmount);
            } else {
                message = getContext().getString(LiveStrings.direct_broadcasting_ask_question_confirm_text2,
                        getAccountProfile().getBalance(), pendingAmount);
            }
            setConfirmText(getContext().getString(LiveStrings.top_up));
        } else {
            pendingAmount = 0;
            // A non-positive price is shown as 0 in the confirmation text.
            message = getContext().getString(LiveStrings.direct_broadcasting_ask_question_confirm_text,
                    price > 0 ? (double) price : 0);
            setConfirmText(getContext().getString(LiveStrings.direct_broadcasting_buy_confirm_btn));
        }
        messageView.setText(message);
    }

    /**
     * Returns null and logs when the activity has no root view. Otherwise it returns the new,
     * visible dialog.
     */
    public static AskQuestionDialog show(String title,
                                         float price,
                                         Activity context,
                                         AskQuestionDialogListener listener) {
        Activity activity = CoursewareLoader.getActivity(context);

        if (null == CoursewareLoader.getRootView(activity)) {
            Logger.error("getRootView failed: " + activity.getLocalClassName());
            return null;
        }

        // Keeps at most one instance in the root. The old one is closed with dismiss alone, so its
        // listener is not notified.
        AskQuestionDialog exist = findDialog(activity);
        if (null != exist) {
            exist.dismiss();
        }

        AskQuestionDialog dlg = new AskQuestionDialog(title, price, activity, listener);
        dlg.show();

        return dlg;
    }

    /**
     * The visibility check means repeat calls do nothing. The first call hides the view and
     * detaches it from the root view.
     */
    public void dismiss() {
        if (this.getVisibility() == VISIBLE) {
            this.setVisibility(GONE);
            EventBus.getDefault().unregister(this);
            rootView.removeView(this);
        }
    }

    public boolean isShowing() {
        return VISIBLE == this.getVisibility();
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through the resources.
     */
    public AskQuestionDialog setConfirmColor(int color) {
        TextView btn = (TextView) findViewById(IdRes.bnConfirm);
        btn.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    /**
     * Attaches only while GONE. The constructor starts the view GONE, so the first call adds it
     * exactly once.
     */
    public void show() {
        if (GONE == this.getVisibility()) {
            setVisibility(VISIBLE);
            rootView.addView(this);
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.track(v);
        // Only the confirm and cancel buttons register this listener, so anything other than
        // confirm is a cancel.
        if (IdRes.bnConfirm == v.getId()) {
            dismiss();
            if (null != listener) {
                if (pendingAmount > 0) {
                    listener.onPayRequested(pendingAmount);
                } else {
                    listener.onAlertDlgClicked(true);
                }
            }
        } else {
            dismiss();
            if (null != listener) {
                if (pendingAmount > 0) {
                    listener.onPayCancelled();
                } else {
                    listener.onAlertDlgClicked(false);
                }
            }
        }
    }

    // 点击对话框外部时关闭对话框，并拦截所有触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press that starts a gesture is tested. Its raw screen position is checked
        // against the frame's visible rectangle, and a press outside the frame counts as a cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogRect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            dialogFrame.getGlobalVisibleRect(dialogRect);
            if (!dialogRect.contains(x, y)) {
                dismiss();
                if (null != listener) {
                    if (pendingAmount > 0) {
                        listener.onPayCancelled();
                    } else {
                        listener.onAlertDlgClicked(false);
                    }
                }
            }

        }

        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        View root = findViewById(IdRes.alertDlgRoot);
        root.setBackgroundColor(color);
    }

    /**
     * Order matters here. price and the message and confirm views must be set before updateMessage
     * runs.
     */
    public AskQuestionDialog(String title,
                             float price,
                             Activity context,
                             AskQuestionDialogListener listener) {
        super(context);

        this.price = price;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.livecast_view_ask_question_dlg, this);
        // Starts GONE so that show's guard adds the view to the root.
        this.setVisibility(GONE);
        // Fills the parent, so touches anywhere on screen reach onTouchEvent and outside taps can
        // be detected.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The root found here is the container that show adds this view to and dismiss removes it
        // from.
        rootView = findRootView(context);

        dialogFrame = findViewById(IdRes.alertDlgFrame);

        TextView titleView = (TextView) findViewById(IdRes.title);
        messageView = (TextView) findViewById(IdRes.textMessage);

        View v = findViewById(IdRes.bnConfirm);
        v.setOnClickListener(this);
        v = findViewById(IdRes.bnCancel);
        v.setOnClickListener(this);

        this.listener = listener;

        updateMessage();

        // An empty or null title falls back to the default alert title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(getResources().getString(LiveStrings.alert_dlg_default_title));
        }
    }

    @Override
    public void getViews() {

    }

    @Override
    public View getDialogContainer() {
        return null;
    }
}
