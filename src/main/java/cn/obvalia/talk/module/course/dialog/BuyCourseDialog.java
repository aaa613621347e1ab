/*
 * Shows an in-activity purchase confirmation for a course as a full-screen view added to the
 * activity's IdRes.rootView group. The constructor starts a coupon list query, and when it returns
 * items the first coupon is applied. refreshContent then derives the payable price from the stored
 * price and the coupon, compares it with the wallet balance, and sets the message and the confirm
 * label. The resulting shortfall decides which PayCallback method each close path calls: onResult
 * when the balance suffices, otherwise the top-up methods. Coupon choices also arrive as
 * EventMessage objects in onEventMainThread, and dismiss unregisters both sources before removing
 * the view.
 */
package cn.obvalia.talk.module.course.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.CouponEvent;
import com.obvalia.pay.coupon.model.ProductType;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.utils.text.SpanStyler;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;

import cn.obvalia.talk.common.AppInstances;

import lib.base.data.list.listener.CourseSelectCallback;
import lib.base.ui.ActivityUtil;
import lib.talk.core.ColorRes2;
import lib.talk.core.IdRes;
import lib.talk.core.LayoutRes;
import lib.talk.core.StringRes;
import lib.talk.core.utils.stat.EventTracker;

import j.a.a.c;

import java.text.DecimalFormat;

import org.jetbrains.annotations.Nullable;

public class BuyCourseDialog extends BaseDialog implements View.OnClickListener, CourseSelectCallback {

    /**
     * May be null, in which case every close path only dismisses the view.
     */
    private PayCallback listener;
    /**
     * Not reassigned anywhere in this class, so a touch outside the frame always cancels.
     */
    private boolean cancelable = true;
    private ViewGroup container;
    private View frame;
    private TextView couponView;
    /**
     * Currently applied coupon; while it is null, refreshContent charges the full price.
     */
    private Coupon coupon;
    /**
     * Undiscounted price as passed in; refreshContent derives the payable amount from it and never
     * overwrites it.
     */
    private float price;
    /**
     * Coupon query for this course, built from the price in cents; the dialog listens for its
     * updates from construction until dismiss.
     */
    private ProductType couponList;
    private TextView titleView;
    private TextView messageView;
    private boolean hasExpireTime;
    private boolean isGroupBuy;
    private CheckBox checkBox;
    /**
     * Amount still missing from the wallet after the last refreshContent; zero when the balance
     * covers the price or the user is a servicer. A positive value routes confirm and cancel to
     * the top-up callbacks.
     */
    private double shortfall = 0;

    /**
     * Each close calls one method: onResult when no top-up is needed, otherwise onConfirmWithTopUp
     * with the missing amount or onCancelWithTopUp.
     */
    public interface PayCallback {
        void onResult(boolean pay, Coupon selectedCoupon);

        void onConfirmWithTopUp(double shortfall);

        void onCancelWithTopUp();
    }

    public BuyCourseDialog(String msg, float price, long courseId, boolean hasExpireTime,
                           boolean isGroupBuy, Activity activity, PayCallback listener) {
        super(activity);
        this.price = price;
        this.hasExpireTime = hasExpireTime;
        LayoutInflater.from(activity).inflate(LayoutRes.view_buy_course_dlg, this);
        setId(IdRes.view_buy_course_dialog);
        // Starts hidden so that display, which acts only while the view is GONE, adds it to the
        // container.
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.isGroupBuy = isGroupBuy;

        // The coupon list gets the price in cents, e.g. 12.5 becomes 1250. The value is rounded to
        // the nearest cent.
        couponList = new ProductType(ProductType.TradeType.kBuyCourse, Math.round(price * 100), courseId);
        couponList.setFilterType(1);

        // display and dismiss add and remove this view in this container of the given activity.
        container = getRootView(activity);
        frame = findViewById(IdRes.alertDlgFrame);
        couponView = (TextView) findViewById(IdRes.tvCoupon);
        // Stays hidden until onListUpdated finds at least one coupon.
        couponView.setVisibility(View.GONE);
        couponView.setOnClickListener(this);
        titleView = (TextView) findViewById(IdRes.title);
        messageView = (TextView) findViewById(IdRes.textMessage);
        checkBox = (CheckBox) findViewById(IdRes.checkBox);
        checkBox.setVisibility(View.GONE);
        // Lets links inside the text later set by setCheckBox respond to taps.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(IdRes.bnConfirm).setOnClickListener(this);
        findViewById(IdRes.bnCancel).setOnClickListener(this);

        // Paired with the p call in dismiss.
        c.b().m(this);
        this.listener = listener;

        // Runs before the coupon query starts, so the first message shows the full price with no
        // coupon.
        refreshContent();

        if (!TextUtils.isEmpty(msg)) {
            titleView.setText(msg);
        } else {
            titleView.setText(getResources().getString(StringRes.alert_dlg_default_title));
        }

        // The listener is registered before refresh so that the first result reaches
        // onListUpdated.
        couponList.registerOnListUpdateListener(this);
        couponList.refresh();
    }

    /**
     * Returns null; the view attaches itself to the IdRes.rootView group in display instead.
     */
    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void getViews() {

    }

    /**
     * Finds an attached instance by its view id inside the activity's IdRes.rootView group;
     * returns null if that group is missing.
     */
    private static BuyCourseDialog findDialog(Activity activity) {
        ViewGroup rootView = getRootView(ActivityUtil.resolveActivity(activity));
        if (null == rootView) {
            return null;
        }

        return (BuyCourseDialog) rootView.findViewById(IdRes.view_buy_course_dialog);
    }

    private static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(IdRes.rootView);
    }

    /**
     * Closes a showing dialog as a cancel. The listener gets onCancelWithTopUp if a shortfall is
     * pending, otherwise onResult(false, null), which passes no coupon. Returns whether a dialog
     * was closed.
     */
    public static boolean dismissCurrent(Activity activity) {
        BuyCourseDialog dialog = findDialog(ActivityUtil.resolveActivity(activity));
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            if (null != dialog.listener) {
                if (dialog.shortfall > 0) {
                    dialog.listener.onCancelWithTopUp();
                } else {
                    dialog.listener.onResult(false,
                            null);
                }
            }
            return true;
        }

        return false;
    }

    private BuyCourseDialog setConfirmText(String confirmText) {
        ((TextView) findViewById(IdRes.bnConfirm)).setText(confirmText);
        return this;
    }

    /**
     * Recomputes the payable price and every text that depends on it. Example: price 12.5 and a
     * coupon of 300 cents give a discount of 3.0 and a rounded cent count of 950, which is passed
     * to TimeFormatter.fromCents, and the highlighted fee reads "3.00".
     */
    private void refreshContent() {
        double price = 0;
        if (null == coupon) {
            price = this.price;
            couponView.setText(getContext().getString(
                    StringRes.coupon_has_available));
        } else {
            // coupon amounts are given in cents
            float discount = coupon.getAmount() / 100.0f;
            price = TimeFormatter.fromCents(Math.round((this.price - discount) * 100.0f));
            DecimalFormat df = new DecimalFormat("##0.00");
            // When the coupon is worth at least the price, the local price is zero or less and the
            // figure shown is the original price instead of the coupon value. For example, 12.5
            // with a 2000-cent coupon shows "12.50".
            String fee = df.format(price <= 0 ? this.price : coupon.getAmount() / 100.0f);
            String format = getContext().getString(StringRes.buy_course_discount, fee);
            // highlight gets the start index and the length of the fee inside the formatted
            // string, so only the number is coloured.
            CharSequence builder = SpanStyler
                    .highlight(format.indexOf(fee), fee.length(), format,
                            getResources()
                                    .getColor(ColorRes2.main_yellow));
            couponView.setText(builder);
        }

        // The group-buy prompt wins when both flags are set; with neither, the placeholder stays
        // empty.
        String expireTime = "";
        if (isGroupBuy) {
            expireTime = getContext().getString(StringRes.group_buy_course_expire_time_prompt);
        } else if (hasExpireTime) {
            expireTime = getContext().getString(StringRes.buy_course_expire_time_prompt);
        }

        String msg;
        // The 0.0001 margin keeps a balance equal to the price from counting as short after float
        // rounding; servicers always take this branch.
        if (BaseApp.isServicer() || price <= AppInstances.getWallet().getBalance() + 0.0001) {
            shortfall = 0.0;
            msg = isGroupBuy ? getContext().getString(StringRes.group_buy_course_fee_confirm_prompt,
                    price <= 0 ? 0.0 : price, expireTime) : getContext().getString(
                    StringRes.buy_course_fee_confirm_prompt,
                    price <= 0 ? 0.0 : price, expireTime);
            setConfirmText(isGroupBuy ? getContext().getString(
                    StringRes.direct_broadcasting_buy_confirm_btn)
                    : getContext().getString(StringRes.buy_course_confirm));
        } else {
            // the balance does not cover the price: the user has to top up the difference
            shortfall = price - AppInstances.getWallet().getBalance();
            // A balance at or below 0.001 counts as empty, so the prompt lists only the shortfall;
            // otherwise it lists the balance and the shortfall. Example: price 9.5 and balance 4.0
            // give shortfall 5.5 and the second prompt.
            if (AppInstances.getWallet().getBalance() <= 0.001) {
                msg = isGroupBuy ? getContext().getString(StringRes.group_buy_course_fee_confirm_prompt3,
                        shortfall, expireTime) : getContext().getString(
                        StringRes.buy_course_fee_confirm_prompt3, shortfall,
                        expireTime);
            } else {
                msg = isGroupBuy ? getContext().getString(StringRes.group_buy_course_fee_confirm_prompt2,
                        AppInstances.getWallet().getBalance(), shortfall, expireTime)
                        : getContext().getString(StringRes.buy_course_fee_confirm_prompt2,
                                AppInstances.getWallet().getBalance(), shortfall, expireTime);
            }
            setConfirmText(getContext().getString(StringRes.top_up));
        }

        messageView.setText(msg);
    }

    /**
     * Attaches a new dialog to the resolved top activity after dismissing any instance already
     * there, without calling the old one's listener. Logs and returns null if
     * ActivityUtil.findRootView finds no root view.
     */
    public static BuyCourseDialog show(String msg, float price, long courseId, boolean hasExpireTime,
                                       boolean isGroupBuy, Activity activity,
                                       PayCallback listener) {
        Activity topActivity = ActivityUtil.resolveActivity(activity);
        View rootView = ActivityUtil.findRootView(topActivity);
        if (null == rootView) {
            Logger.log("getRootView failed: " + topActivity.getLocalClassName());
            return null;
        }
        BuyCourseDialog dialog = findDialog(topActivity);
        if (null != dialog) {
            dialog.dismiss();
        }

        dialog = new BuyCourseDialog(msg, price, courseId, hasExpireTime, isGroupBuy,
                topActivity, listener);
        dialog.display();
        return dialog;
    }

    /**
     * Acts only while visible, so a second call does nothing; it unregisters from both event
     * sources before removing the view.
     */
    public void dismiss() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            c.b().p(this);
            couponList.unregisterOnListUpdateListener(this);
            container.removeView(this);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public BuyCourseDialog setCancelTextColor(int resColor) {
        ((TextView) findViewById(IdRes.bnCancel))
                .setTextColor(getContext().getResources().getColor(resColor));
        return this;
    }

    public BuyCourseDialog setConfirmTextColor(int resColor) {
        ((TextView) findViewById(IdRes.bnConfirm))
                .setTextColor(getContext().getResources().getColor(resColor));
        return this;
    }

    /**
     * Adds the view only when it is GONE, so repeated calls do not add it twice.
     */
    public void display() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            container.addView(this);
        }
    }

    /**
     * Shows the check box, which starts hidden. When clickable is false, the listener reverts
     * every change to defaultCheck at once.
     */
    public BuyCourseDialog setCheckBox(boolean defaultCheck, boolean clickable, CharSequence text) {
        checkBox.setChecked(defaultCheck);
        if (!clickable) {
            // keep the check state fixed when the box must not be toggled
            checkBox.setOnCheckedChangeListener((buttonView, isChecked)
                    -> checkBox.setChecked(defaultCheck));
        }
        checkBox.setText(text);
        checkBox.setVisibility(View.VISIBLE);
        return this;
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        // Opens the coupon picker and keeps the dialog open; a chosen coupon comes back through
        // onEventMainThread.
        if (IdRes.tvCoupon == id) {
            EventTracker.onEvent(getContext(), "lesson_detail", "切换优惠券按钮点击");
            ARouter.getInstance().build(
                    "/pay/coupon/select")
                    .withInt("trade_type", couponList.getTradeType().getValue())
                    .withInt("available", 0)
                    .withFloat("price", price)
                    .withSerializable("coupon", coupon)
                    .withLong("course_owner", couponList.getOwnerId())
                    .navigation();
            return;
        }
        if (IdRes.bnConfirm == id) {
            // The view is already removed when the listener runs.
            dismiss();
            if (null != listener) {
                if (shortfall > 0) {
                    listener.onConfirmWithTopUp(shortfall);
                } else {
                    listener.onResult(true, coupon);
                }
            }
            return;
        }
        // Any other clicked view, including the cancel button, counts as a cancel that passes the
        // current coupon.
        dismiss();
        if (null != listener) {
            if (shortfall > 0) {
                listener.onCancelWithTopUp();
            } else {
                listener.onResult(false, coupon);
            }
        }
    }

    /**
     * Replaces the coupon with the selected one and recomputes price, message and confirm label;
     * other event types are ignored.
     */
    public void onEventMainThread(EventMessage msg) {
        if (CouponEvent.kEventSelectCoupon == msg.getType()) {
            coupon = (Coupon) msg.getData();
            refreshContent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            // The frame's visible bounds are in screen coordinates, matching getRawX and getRawY.
            this.frame.getGlobalVisibleRect(frame);
            // a touch outside the dialog frame cancels the dialog
            if (!frame.contains(eventX, eventY)) {
                if (cancelable) {
                    dismiss();
                    if (null != listener) {
                        if (shortfall > 0) {
                            listener.onCancelWithTopUp();
                        } else {
                            listener.onResult(false, coupon);
                        }
                    }
                }
            }
        }

        // Returning true consumes every touch, so nothing beneath the full-screen overlay receives
        // it.
        return true;
    }

    @Override
    public void setBackgroundColor(int resColor) {
        // Colours the layout's root view rather than this wrapper.
        findViewById(IdRes.alertDlgRoot).setBackgroundColor(resColor);
    }

    /**
     * Applies the first coupon in the list by default and shows the coupon entry. An empty list
     * hides the entry but leaves any coupon already chosen in place.
     */
    @Override
    public void onListUpdated() {
        if (couponList.itemCount() > 0) {
            coupon = couponList.itemAt(0);
            couponView.setVisibility(VISIBLE);
            refreshContent();
        } else {
            couponView.setVisibility(GONE);
        }
    }
}
