/*
 * A purchase confirmation overlay for a live broadcast or its playback. It applies an optional
 * coupon and checks the discounted price against the account balance. Like the other overlay
 * dialogs, it is a view added to the activity's root, and show() replaces any existing instance.
 * The constructor builds a coupon list model for this price and owner, registers on EventBus and
 * on the list, and starts loading. When the list arrives, its first coupon is chosen. Tapping the
 * coupon row opens a selection screen, whose choice comes back as an EventBus event. Each coupon
 * change reruns updateMessage, which sets pendingAmount. dismiss releases both registrations.
 */
package com.obvalia.livebroadcast.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.livebroadcast.ColorIds;
import com.obvalia.livebroadcast.IdRes;
import com.obvalia.livebroadcast.LayoutIds;
import com.obvalia.livebroadcast.LiveStrings;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.CouponEvent;
import com.obvalia.pay.coupon.model.ProductType;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.CustomerAccountProfile;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.Logger;

import core.base.data.list.listener.CourseSelectCallback;

import core.base.ui.CoursewareLoader;

import app.common.stats.StatisticsUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class BuyDirectBroadcastingDialog extends BaseDialog implements View.OnClickListener,
        CourseSelectCallback {

    private BuyDirectBroadcastingDialogListener listener;


    /**
     * The amount still owed after the coupon and the balance, or 0 when the balance covers it. It
     * decides between a top-up and a confirmation.
     */
    private double pendingAmount = 0;

    private float price;

    private TextView messageView;
    private TextView couponView;

    private CheckBox agreementCheckBox;
    private ViewGroup rootView;
    private View dialogFrame;

    /**
     * Null means no coupon. It is set by the first loaded coupon or by a selection event, and it
     * is passed back through onCouponChoiceConfirmed.
     */
    private Coupon selectedCoupon;
    /**
     * Coupon list for this price and owner. It is subscribed in the constructor and unsubscribed
     * in dismiss.
     */
    private ProductType couponModel;

    /**
     * Chooses the playback versions of the message strings.
     */
    private boolean isPlayback;

    public interface BuyDirectBroadcastingDialogListener {
        void onPayRequested(double amount);

        void onPayCancelled();

        /**
         * direction is true for confirm and false for cancel or an outside tap. coupon may be
         * null.
         */
        void onCouponChoiceConfirmed(boolean direction, Coupon coupon);
    }

    /**
     * Layout-inflation constructor. It sets none of the fields that show, dismiss and
     * updateMessage use.
     */
    public BuyDirectBroadcastingDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    private static BuyDirectBroadcastingDialog findDialog(Activity context) {
        Activity activity = CoursewareLoader.getActivity(context);
        View rootView = findRootView(activity);
        if (null == rootView) {
            return null;
        } else {
            return (BuyDirectBroadcastingDialog) rootView.findViewById(IdRes.view_buy_direct_broadcasting_dlg);
        }
    }

    private static ViewGroup findRootView(Activity context) {
        return (ViewGroup) context.findViewById(IdRes.rootView);
    }

    private BuyDirectBroadcastingDialog setConfirmText(String text) {
        TextView confirmView = (TextView) findViewById(IdRes.bnConfirm);
        confirmView.setText(text);
        return this;
    }

    /**
     * Computes the amount due after the coupon, refreshes the coupon row text, then compares the
     * amount with the balance to pick the message and the button label.
     */
    private void updateMessage() {
        String message;
        double handleResult;
        float couponValue = 0;

        if (selectedCoupon == null) {
            handleResult = price;
            couponView.setText(getContext().getString(LiveStrings.coupon_has_available));
        } else {
            // Coupon amounts are in cents, so 500 becomes 5.0.
            couponValue = selectedCoupon.getAmount() / 100.0f;
            // The discounted price goes to cents by a long cast, which drops any fraction, and
            // then through TimeFormatter.fromCents. For example, price 20 with a 5 coupon gives
            // 1500 cents. A coupon larger than the price gives a negative amount.
            handleResult = TimeFormatter.fromCents((long) ((price - couponValue) * 100));
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            // The shown discount is capped at the price. A 30 coupon on a price of 20 shows
            // "20.00", and "##0.00" always gives two decimals, so 5 shows as "5.00".
            String couponText = decimalFormat.format(couponValue >= price ? price : selectedCoupon.getAmount() / 100.0f);
            String string = getContext().getString(LiveStrings.buy_course_discount, couponText);

            // Colors only the amount text. Its position is the first place the formatted amount
            // occurs in the full string.
            CharSequence spanStyler = SpanStyler.createColoredSpan(string.indexOf(couponText),
                    couponText.length(), string, getResources().getColor(ColorIds.main_yellow));
            couponView.setText(spanStyler);
        }

        // Same 0.0001 margin as the plain price check. With price 20, a 5 coupon and balance 10,
        // the amount is 15, which is above 10.0001. pendingAmount becomes 5 and the
        // partial-balance message shows both 10 and 5.
        if (handleResult > (getAccountProfile().getBalance() + 0.0001)) {
            pendingAmount = handleResult - getAccountProfile().getBalance();
            // 余额不足
            if (getAccountProfile().getBalance() <= 0.001) {
                if (isPlayback) {
                    message = getContext().getString(LiveStrings.direct_broadcasting_buy_playback_confirm_text3,
                            pendingAmount);
                } else {
                    message = getContext().getString(LiveStrings.direct_broadcasting_buy_confirm_text3,
                            pendingAmount);
                }
            } else {
                if (isPlayback) {
                    message = getContext().getString(LiveStrings.direct_broadcasting_buy_playback_confirm_text2,
                            getAccountProfile().getBalance(), pendingAmount);
                } else {
                    message = getContext().getString(LiveStrings.direct_broadcasting_buy_confirm_text2,
                            getAccountProfile().getBalance(), pendingAmount);
                }
            }
            setConfirmText(getContext().getString(LiveStrings.top_up));
        } else {
            pendingAmount = 0;
            // A zero or negative amount, for example when the coupon exceeds the price, is shown
            // as 0.
            if (isPlayback) {
                message = getContext().getString(LiveStrings.direct_broadcasting_buy_playback_confirm_text,
                        handleResult > 0 ? handleResult : 0);
            } else {
                message = getContext().getString(LiveStrings.direct_broadcasting_buy_confirm_text,
                        handleResult > 0 ? handleResult : 0);
            }
            setConfirmText(getContext().getString(LiveStrings.direct_broadcasting_buy_confirm_btn));
        }
        messageView.setText(message);
    }

    private AccountListener getAccountProfile() {
        if (BaseApp.isServicer()) {
            return ServerAccountProfile.getInstance();
        } else {
            return CustomerAccountProfile.getInstance();
        }
    }

    /**
     * Returns null and logs when the activity has no root view. ownerId and callback go into the
     * coupon query.
     */
    public static BuyDirectBroadcastingDialog show(String title, float price, boolean isPlayback, long ownerId,
                                                   Activity context, ProductType.Config callback, BuyDirectBroadcastingDialogListener listener) {
        Activity activity = CoursewareLoader.getActivity(context);

        if (null == CoursewareLoader.getRootView(activity)) {
            Logger.error("getRootView failed: " + activity.getLocalClassName());
            return null;
        }

        // A dialog already shown is closed without notifying its listener before the new one is
        // added.
        BuyDirectBroadcastingDialog exist = findDialog(activity);
        if (null != exist) {
            exist.dismiss();
        }

        BuyDirectBroadcastingDialog dlg = new BuyDirectBroadcastingDialog(title, price, isPlayback, ownerId, callback, activity, listener);
        dlg.show();

        return dlg;
    }

    /**
     * The visibility check makes repeat calls do nothing. The EventBus and coupon-list
     * registrations made in the constructor are released only here.
     */
    public void dismiss() {
        if (this.getVisibility() == VISIBLE) {
            this.setVisibility(GONE);
            EventBus.getDefault().unregister(this);
            couponModel.unregisterOnListUpdateListener(this);
            rootView.removeView(this);
        }
    }

    /**
     * Takes a color resource id, resolved through the resources.
     */
    public BuyDirectBroadcastingDialog setConfirmColor(int color) {
        TextView btn = (TextView) findViewById(IdRes.bnConfirm);
        btn.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    /**
     * Attaches only while GONE. The constructor starts the view GONE.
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
        // The coupon row does not close the dialog. It opens the coupon picker with the trade
        // type, price, current coupon and owner, and the picker's choice returns through
        // onEventMainThread.
        if (IdRes.tvCoupon == v.getId()) {
            StatisticsUtil.onEvent(getContext(), "tab_live_cast_detail",
                    "切换优惠券按钮点击");
            ARouter.getInstance().build("/pay/coupon/select")
                    .withInt("trade_type", couponModel.getTradeType().getValue())
                    .withInt("available", 0)
                    .withFloat("price", price)
                    .withSerializable("coupon", selectedCoupon)
                    .withLong("course_owner", couponModel.getOwnerId())
                    .navigation();
        } else if (IdRes.bnConfirm == v.getId()) {
            // Confirm with a shortfall asks for a top-up of exactly pendingAmount. Otherwise it
            // confirms the purchase with the current coupon, which may be null.
            dismiss();
            if (null != listener) {
                if (pendingAmount > 0) {
                    listener.onPayRequested(pendingAmount);
                } else {
                    listener.onCouponChoiceConfirmed(true, selectedCoupon);
                }
            }
        } else {
            // Any other registered click (the cancel button) is treated as a decline.
            dismiss();
            if (null != listener) {
                if (pendingAmount > 0) {
                    listener.onPayCancelled();
                } else {
                    listener.onCouponChoiceConfirmed(false, selectedCoupon);
                }
            }
        }
    }

    /**
     * Shows the agreement checkbox with the given text and state. When it is not editable, every
     * change is immediately reset to check, so tapping has no lasting effect. Returns this so
     * calls can be chained.
     */
    public BuyDirectBroadcastingDialog setAgreement(boolean check, boolean canEditable, CharSequence message) {
        this.agreementCheckBox.setChecked(check);
        if (!canEditable) {
            this.agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                BuyDirectBroadcastingDialog.this.agreementCheckBox.setChecked(check);
            });
        }
        this.agreementCheckBox.setText(message);
        this.agreementCheckBox.setVisibility(VISIBLE);
        return this;
    }

    /**
     * EventBus delivers this on the main thread once the constructor has registered. A selection
     * event replaces the coupon, and a null payload clears it, so the full price and the "coupons
     * available" text come back.
     */
    public void onEventMainThread(EventMessage message) {
        if (CouponEvent.kEventSelectCoupon == message.getEventType()) {
            selectedCoupon = (Coupon) message.getData();
            updateMessage();
        }
    }


    // 点击对话框外部时关闭对话框，并拦截所有触摸事件
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press that starts a gesture is tested. A press outside the frame is treated as
        // a decline. Any touch inside the frame that reaches this view is consumed but does
        // nothing.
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
                        listener.onCouponChoiceConfirmed(false, selectedCoupon);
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

    @Override
    public void onListUpdate() {
        if (couponModel.itemCount() > 0) {
            selectedCoupon = couponModel.itemAt(0);
            couponView.setVisibility(VISIBLE);
            updateMessage();
        } else {
            couponView.setVisibility(GONE);
        }
    }

    /**
     * updateMessage needs price, isPlayback, couponView and messageView, so all of them are set
     * first. The coupon list is subscribed and loaded last, after the first message already shows
     * the full price.
     */
    public BuyDirectBroadcastingDialog(String title, float price, boolean isPlayback, long ownerId,
                                       ProductType.Config callback, Activity context, BuyDirectBroadcastingDialogListener listener) {
        super(context);

        this.price = price;
        this.isPlayback = isPlayback;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.livecast_view_buy_direct_broadcasting_dlg, this);
        this.setVisibility(GONE);
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The price goes to int cents for the coupon query, so 20.0 becomes 2000.
        couponModel = new ProductType(callback, (int) (price * 100), ownerId);
        couponModel.setQueryType(1);

        rootView = findRootView(context);

        dialogFrame = findViewById(IdRes.alertDlgFrame);

        couponView = (TextView) findViewById(IdRes.tvCoupon);
        // The coupon row stays hidden until onListUpdate finds at least one coupon.
        couponView.setVisibility(GONE);
        couponView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(IdRes.title);
        messageView = (TextView) findViewById(IdRes.textMessage);
        agreementCheckBox = (CheckBox) findViewById(IdRes.checkBox);
        agreementCheckBox.setVisibility(GONE);
        // Lets links inside the agreement text respond to taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        View v = findViewById(IdRes.bnConfirm);
        v.setOnClickListener(this);
        v = findViewById(IdRes.bnCancel);
        v.setOnClickListener(this);

        // Needed for coupon selection events to reach onEventMainThread. dismiss removes it.
        EventBus.getDefault().register(this);

        this.listener = listener;

        updateMessage();

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(getResources().getString(LiveStrings.alert_dlg_default_title));
        }

        // Registering before refresh makes sure the load result reaches onListUpdate.
        couponModel.registerOnListUpdateListener(this);
        couponModel.refresh();

    }

    @Override
    public void getViews() {

    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

}
