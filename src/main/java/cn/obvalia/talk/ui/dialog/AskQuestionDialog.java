/*
 * Shows a confirmation overlay for asking a paid question, added to the activity's root view group
 * rather than shown as a system dialog. The constructor compares the price with the balance
 * account once and sets payAmount: zero when the balance covers the price, otherwise the
 * shortfall, which also relabels the confirm button as a top-up. showQuestionDialog hides any
 * overlay already found under the same id, then builds and shows a new one. The confirm button,
 * the cancel button and a tap outside the frame each hide the overlay and then call onPay or
 * onCancel when payAmount is positive, and onDismiss otherwise.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.LogUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.app.AppContext;

public class AskQuestionDialog extends FrameLayout
        implements View.OnClickListener {

    /**
     * Receives the outcome; when null, closing the overlay only hides it.
     */
    private AskQuestionListener listener;
    private ViewGroup container;
    private View dialogFrame;
    /**
     * Question price as passed in; it is compared with the balance only while the dialog is being
     * built.
     */
    private float price;
    /**
     * Shortfall between price and balance, or 0 when the balance is enough; it decides which
     * listener callback fires on close.
     */
    private double payAmount = 0;
    private TextView titleView;
    private TextView messageView;
    /**
     * Must be true for a tap outside the frame to dismiss the overlay.
     */
    private boolean cancelable = true;

    /**
     * Every callback fires after the overlay is already hidden: onPay or onCancel in the top-up
     * case, otherwise onDismiss with true for confirm and false for cancel.
     */
    public interface AskQuestionListener {
        /// confirm
        void onDismiss(boolean confirmed);

        void onPay(double payAmount);

        void onCancel();
    }

    /**
     * Plain view constructor: it inflates no layout and sets no fields, so the dialog behaviour
     * comes only from the four-argument constructor.
     */
    public AskQuestionDialog(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view and starts GONE so that show can add it. The container is
     * looked up by the activity's rootView id. The message is built once here, so a later balance
     * change is not reflected. A null or empty title falls back to the default title string.
     */
    public AskQuestionDialog(String title, float price,
                             Activity activity,
                             AskQuestionListener listener) {
        super(activity);
        this.price = price;
        LayoutInflater.from(activity).inflate(
                AppResources.Layout.view_ask_question_dlg, this);

        this.setId(AppResources.Id.view_ask_question_dlg);
        this.setVisibility(GONE);
        this.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        container = findRootView(activity);

        dialogFrame = findViewById(AppResources.Id.alertDlgFrame);
        titleView = (TextView) findViewById(AppResources.Id.title);
        messageView = (TextView) findViewById(AppResources.Id.textMessage);

        findViewById(AppResources.Id.bnConfirm).setOnClickListener(this);
        findViewById(AppResources.Id.bnCancel).setOnClickListener(this);
        this.listener = listener;
        refreshMessage();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(getResources().getString(
                    AppResources.StringRes.alert_dlg_default_title));
        }
    }

    /**
     * Logs and returns null when the resolved activity has no root view; otherwise it replaces any
     * showing overlay with a new, visible one. The activity is resolved first, so the lookups and
     * the container both use the resolved activity.
     */
    public static AskQuestionDialog showQuestionDialog(String title, float price,
                                                       Activity activity,
                                                       AskQuestionListener listener) {
        activity = UiUtil.resolveActivity(activity);

        AskQuestionDialog dlg = null;
        if (null == UiUtil.getRootView(activity)) {
            LogUtil.error("getRootView failed: "
                    + activity.getLocalClassName());
        } else {
            dlg = findDialog(activity);
            if (null != dlg) {
                dlg.hide();
            }

            dlg = new AskQuestionDialog(title, price, activity, listener);
            dlg.show();
        }
        return dlg;
    }

    /**
     * Finds an overlay by the id set in the constructor, which matches only one added to the root
     * by show; returns null when the rootView id is absent.
     */
    private static AskQuestionDialog findDialog(Activity activity) {
        View rootView = findRootView(UiUtil.resolveActivity(activity));
        return rootView == null
                ? null
                : (AskQuestionDialog) rootView
                .findViewById(AppResources.Id.view_ask_question_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(AppResources.Id.rootView);
    }

    @Override
    public void setBackgroundColor(int color) {
        findViewById(AppResources.Id.alertDlgRoot).setBackgroundColor(color);
    }

    private void refreshMessage() {
        String msg = "";
        // Example: price 10 and balance 3 give payAmount 7; with balance 0, text3 shows only the
        // 7, otherwise text2 shows both 3 and 7. The 0.0001 margin counts a balance that is within
        // that of the price as covering it, so price 5 against balance 5 takes the direct-purchase
        // branch.
        if (price > AppContext.getBalanceAccount().getAmount() + 0.0001) {
            payAmount = price - AppContext.getBalanceAccount().getAmount();
            if (AppContext.getBalanceAccount().getAmount() <= 0.001) {
                msg = getContext().getString(
                        AppResources.StringRes.direct_broadcasting_ask_question_confirm_text3,
                        payAmount);
            } else {
                msg = getContext().getString(
                        AppResources.StringRes.direct_broadcasting_ask_question_confirm_text2,
                        AppContext.getBalanceAccount().getAmount(),
                        payAmount);
            }

            // In the shortfall case the confirm button reads as a top-up, which matches the onPay
            // callback it triggers.
            setConfirmText(getContext().getString(AppResources.StringRes.top_up));

        } else {
            payAmount = 0;
            msg = getContext().getString(
                    AppResources.StringRes.direct_broadcasting_ask_question_confirm_text,
                    price > 0 ? (double) price : 0.0);
            setConfirmText(getContext().getString(AppResources.StringRes.direct_broadcasting_buy_confirm_btn));
        }

        messageView.setText(msg);
    }

    private AskQuestionDialog setConfirmText(String text) {
        ((TextView) findViewById(AppResources.Id.bnConfirm)).setText(text);
        return this;
    }

    /**
     * Expects a color resource id, which is resolved through the resources before it is applied.
     */
    public AskQuestionDialog setConfirmTextColor(int textColor) {
        ((TextView) findViewById(AppResources.Id.bnConfirm))
                .setTextColor(getContext().getResources().getColor(textColor));
        return this;
    }

    /**
     * Adds the view only while it is GONE, so repeated calls never add it to the container twice.
     */
    public void show() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            container.addView(this);
        }
    }

    /**
     * Acts only while visible, so a second call, or a call on an overlay that was never shown, has
     * no effect.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            a.a.a.c_2.a().c(this);
            container.removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compares the press's raw screen coordinates with the frame's on-screen bounds; a press
        // outside closes the overlay and is reported as a cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            dialogFrame.getGlobalVisibleRect(rect);

            /// outside of frame area
            if (!rect.contains(x, y) && cancelable) {
                hide();
                if (listener != null) {
                    if (payAmount > 0) {
                        listener.onCancel();
                    } else {
                        listener.onDismiss(false);
                    }
                }
            }
        }
        // Every touch is consumed, so views underneath get nothing while the overlay is shown.
        return true;
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // Any click other than confirm comes from the cancel button and is handled as a cancel.
        if (AppResources.Id.bnConfirm == viewId) {
            hide();
            if (listener != null) {
                if (payAmount > 0) {
                    listener.onPay(payAmount);
                } else {
                    listener.onDismiss(true);
                }
            }
        } else {
            hide();
            if (listener != null) {
                if (payAmount > 0) {
                    listener.onCancel();
                } else {
                    listener.onDismiss(false);
                }
            }
        }
    }
}
