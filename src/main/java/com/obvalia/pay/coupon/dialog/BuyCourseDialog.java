/*
 * Shows a confirm dialog for buying a course. It loads the trade coupons for the price, selects
 * the first coupon by default and shows the amount still to pay, along with any recharge the
 * account balance needs. The constructor registers with EventBus and the coupon list, then binds
 * each view through a view holder. Once both the message and price views are bound, setTextMessage
 * computes the payable amount and rechargeAmount, and does so again on every coupon change. The
 * confirm, cancel and close buttons dismiss the dialog and report either a recharge or the chosen
 * coupon ids to the callback. Dismissal unregisters both listeners.
 */
package com.obvalia.pay.coupon.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.TradeCouponList;
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback;
import com.obvalia.talk.baseservice.coupon.CouponEventType;
import com.obvalia.talk.baseservice.coupon.TradeCouponType;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.IDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class BuyCourseDialog extends RendaVelDialog implements
        BaseList.OnListUpdateListener {
    /**
     * Price as a decimal amount, while coupon values from getLeft are in cents and are divided by
     * 100 before they are compared with it.
     */
    private final float price;
    private final boolean showGiftHint;
    private final boolean showPromoHint;
    private TextView messageView;
    private TextView priceView;
    /**
     * Null means no coupon applies. It is set by onListUpdate to the first coupon and replaced by
     * a select-coupon event.
     */
    private Coupon selectedCoupon;
    private final TradeCouponList couponList;
    private final Activity activity;
    private final TradeCouponType tradeType;

    /**
     * Positive only when setTextMessage finds the balance short. While positive, the buttons
     * report onRecharge or onCancelRecharge instead of onDlgClicked.
     */
    private double rechargeAmount = 0;

    public BuyCourseDialog(Activity activity, String desc, float price,
                           long ownerId,
                           boolean showPromoHint,
                           boolean showGiftHint,
                           boolean showRefundBox,
                           final CouponDialogCallback callback) {
        super(activity, R.layout.l);
        tradeType = TradeCouponType.BUY_COURSE;
        this.showPromoHint = showPromoHint;
        this.price = price;
        this.showGiftHint = showGiftHint;
        this.activity = activity;

        // This registration must be undone in the dismiss listener, or the bus keeps delivering
        // events to a closed dialog.
        EventBus.getDefault().register(this);
        // The coupon list takes the price in cents, rounded as in getCouponIds.
        couponList = new TradeCouponList(tradeType, Math.round(this.price * 100), ownerId);
        couponList.setGType(1);
        couponList.registerOnListUpdateListener(this);
        // The refresh reports back through onListUpdate, which may run before the views are bound.
        couponList.refresh();

        addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.S) {
            @Override
            public void onGetView(RendaVelDialog dlg, TextView view) {
                // The message and price holders may run in either order, so the text is computed
                // only once both views are stored.
                messageView = view;
                if (priceView != null) {
                    setTextMessage();
                }
            }
        }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.T) {
            @Override
            public void onGetView(RendaVelDialog dlg, TextView view) {
                if (!TextUtils.isEmpty(desc)) {
                    view.setText(desc);
                } else {
                    view.setText(activity.getResources().getString(R.string.f));
                }
            }
        }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.W) {
            @Override
            public void onGetView(RendaVelDialog dlg, TextView view) {
                priceView = view;
                if (messageView != null) {
                    setTextMessage();
                }

                // Tapping the price line opens the coupon picker. The picked coupon comes back as
                // an event handled in onEventMainThread.
                view.setOnClickListener(v -> onSelectCoupon(v));

            }

            private void onSelectCoupon(View view) {
                // The current coupon is passed as JSON, or as an empty string when none is
                // selected.
                ARouter.getInstance().build("/pay/coupon/select")
                        .withInt("trade_type", tradeType.getValue())
                        .withInt("available", 0)
                        .withFloat("price", price)
                        .withString("coupon", selectedCoupon != null ? selectedCoupon.toJson().toString() : "")
                        .withLong("course_owner", couponList.getCourseOwnerID())
                        .navigation();
            }
        }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<CheckBox>(R.id.l) {
            @Override
            public void onGetView(RendaVelDialog dlg, CheckBox view) {
                final String agreenment = activity.getString(R.string.n);
                final String text = activity.getString(R.string.m, agreenment);

                // When hidden the box is still checked, so it never changes the outcome of
                // confirming.
                view.setVisibility(showRefundBox ? View.VISIBLE : View.GONE);
                view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setChecked(true);
                // the agreement box cannot be unchecked
                view.setOnCheckedChangeListener((v, is) -> {

                    view.setChecked(true);
                });
                // The clickable span starts where the agreement name occurs inside the formatted
                // text and covers only that name.
                final int linkStart = (text.indexOf(agreenment));
                view.setText(SpanUtils.setClickableColorSpan(linkStart, agreenment.length(), text,
                        ResourcesUtils.getColor(activity, R.color.k),
                        true,
                        v -> ARouter.getInstance().build("/webview/web/webview")
                                .withString("url",  RendaVelAppUrlSuffix.kRefundRoleUrl.url())
                                .navigation()));
            }
        }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.e) {
            @Override
            public void onGetView(RendaVelDialog dlg, TextView view) {
                view.setTextColor(ResourcesUtils.getColor(activity, R.color.e));
                view.setOnClickListener(v -> onConfirm(dlg, callback, v));
            }

            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            private void onConfirm(RendaVelDialog dialog,
                                   CouponDialogCallback callback, View view) {
                if (null != dialog) {
                    dialog.dismiss(true);
                }

                if (null != callback) {
                    // A pending recharge takes priority over buying, and no coupon ids are sent in
                    // that case.
                    if (rechargeAmount > 0) {
                        callback.onRecharge(rechargeAmount);
                    } else {
                        callback.onDlgClicked(true, getCouponIds(selectedCoupon));
                    }
                }
            }
        }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.d) {
            @Override
            public void onGetView(RendaVelDialog dlg, TextView view) {
                view.setTextColor(ResourcesUtils.getColor(activity, R.color.i));
                view.setOnClickListener(v -> onCancel(dlg, callback, v));
            }

            // Cancel and close report the same way: a refused recharge or a declined purchase with
            // the current coupon ids.
            private void onCancel(RendaVelDialog dialog,
                                  CouponDialogCallback callback, View view) {
                if (null != dialog) {
                    dialog.dismiss(true);
                }

                if (null != callback) {
                    if (rechargeAmount > 0) {
                        callback.onCancelRecharge();
                    } else {
                        callback.onDlgClicked(false, getCouponIds(selectedCoupon));
                    }
                }
            }
        }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.b) {
            @Override
            public void onGetView(RendaVelDialog dlg, View view) {
                view.setOnClickListener(v -> onClose(dlg, callback, v));
            }

            private void onClose(RendaVelDialog dialog,
                                 CouponDialogCallback callback, View view) {
                if (null != dialog) {
                    dialog.dismiss(true);
                }

                if (null != callback) {
                    if (rechargeAmount > 0) {
                        callback.onCancelRecharge();
                    } else {
                        callback.onDlgClicked(false, getCouponIds(selectedCoupon));
                    }
                }
            }
        });
        // Runs on every dismissal, so each button path and a back-press cancel all release both
        // registrations.
        setOnByDialogDismissListener(new IDialog.OnDismissListener() {
            @Override
            public void onDismiss(IDialog iDialog) {
                EventBus.getDefault().unregister(BuyCourseDialog.this);
                couponList.unregisterOnListUpdateListener(BuyCourseDialog.this);
            }
        });

        setCancelAble(true);
    }

    /**
     * Returns an empty array for a null coupon and one id for a plain coupon. For a combined
     * coupon it adds sub coupon ids in sorted order until their remaining cents reach the price.
     * For price 30.00, 3000 cents, and sub coupons of 2000 then 1500, both ids are added (3500 ≥
     * 3000) and the loop stops. If the sum never reaches the price, all ids are added.
     */
    private JSONArray getCouponIds(Coupon coupon) {
        JSONArray couponIds = new JSONArray();
        // Cents are rounded, so a float product just below a whole cent keeps that cent.
        int priceCent = Math.round(this.price * 100);

        if (null != coupon) {
            if (coupon.isCombinedCoupon()) {
                ArrayList<Coupon> coupons = coupon.getSubCoupons();
                // The order comes from Coupon's natural ordering, which decides which sub coupons
                // are spent first.
                Collections.sort(coupons);

                // take sub coupons until they cover the price
                int amount = 0;
                for (Coupon subCoupon : coupons) {
                    amount += subCoupon.getLeft();
                    couponIds.put(subCoupon.getCouponId());
                    if (amount >= priceCent) {
                        break;
                    }
                }
            } else {
                couponIds.put(coupon.getCouponId());
            }
        }

        return couponIds;
    }

    /**
     * Updates the confirm button label and does nothing if the view is not in the layout.
     */
    private void setConfirmText(String hintText) {
        TextView textView = findViewById(R.id.e);
        if (null != textView) {
            textView.setText(hintText);
        }
    }

    /**
     * Builds the dialog and shows it at once; the returned instance can be kept to dismiss it
     * later.
     */
    public static BuyCourseDialog showBuyCourseDialog(
            Activity activity,
            String desc, float price,
            long ownerId,
            boolean showPromoHint,
            boolean showGiftHint,
            boolean showRefundBox,
            final CouponDialogCallback callback) {
        BuyCourseDialog dialog = new BuyCourseDialog(activity, desc, price, ownerId, showPromoHint,
                showGiftHint, showRefundBox, callback);
        dialog.show();
        return dialog;
    }

    /**
     * Needs both messageView and priceView bound. With a coupon, the payable amount is price minus
     * the coupon's remaining value. For price 30.0 and 1000 cents left, that gives 30.0 − 10.0 =
     * 20.0, which is rounded to 2000 cents and converted back through FormatUtils.toAmount.
     */
    private void setTextMessage() {
        double needPayValue;

        if (null == selectedCoupon) {
            needPayValue = price;
            priceView.setText(activity.getString(R.string.v));
        } else {
            float couponStoreValue = selectedCoupon.getLeft() / 100.0f;
            needPayValue = (price - couponStoreValue);
            needPayValue = FormatUtils.toAmount(Math.round((float) needPayValue * 100.0f));

            NumberFormat numberFormat = new DecimalFormat("##0.00");
            // When the coupon covers the whole price, the discount shown is the price itself. For
            // price 5.0 and 1000 cents left, it shows 5.00, not 10.00.
            double shown = needPayValue <= 0 ? price : selectedCoupon.getLeft() / 100.0f;
            String priceName = numberFormat.format(shown);
            final String desc = activity.getString(R.string.h,
                    priceName);

            priceView.setText(SpanUtils.setColorSpan(
                    desc.indexOf(priceName),
                    priceName.length(),
                    desc, ResourcesUtils.getColor(activity,
                            R.color.f)));
        }

        // The gift hint wins over the promo hint, and with neither the hint is an empty string.
        final String extractPromoHint = showGiftHint ?
                activity.getString(R.string.H) :
                this.showPromoHint ? activity.getString(R.string.i) : "";

        final String message;
        // The 0.0001 margin keeps float noise from triggering a recharge, and recharge-exempt apps
        // skip the check. For a payable 20.0 and a balance of 12.5, rechargeAmount becomes 7.5.
        if (!BaseApp.isRechargeExempt() && needPayValue > CustomerAccountProfile.getInstance().getBalance() + 0.0001) {
            rechargeAmount = needPayValue - CustomerAccountProfile.getInstance().getBalance();
            // A balance at or below 0.001 counts as empty, so the message omits the balance and
            // states only the recharge amount.
            if (CustomerAccountProfile.getInstance().getBalance() <= 0.001) {
                message = showGiftHint ? activity.getString(R.string.K, rechargeAmount, extractPromoHint)
                        : activity.getString(R.string.l, rechargeAmount, extractPromoHint);
            } else {
                message = showGiftHint ? activity.getString(R.string.J, CustomerAccountProfile.getInstance().getBalance(), rechargeAmount, extractPromoHint)
                        : activity.getString(R.string.k, CustomerAccountProfile.getInstance().getBalance(), rechargeAmount, extractPromoHint);
            }
            setConfirmText(activity.getString(R.string.e0));
        } else {
            // Reset so that switching to a cheaper coupon turns a recharge prompt back into a
            // plain purchase.
            rechargeAmount = 0;
            // A negative payable amount, from a coupon worth more than the price, is shown as 0.
            message = showGiftHint ? activity.getString(R.string.I,
                    needPayValue <= 0 ? 0 : needPayValue, extractPromoHint) :
                    activity.getString(R.string.j,
                            needPayValue <= 0 ? 0 : needPayValue, extractPromoHint);
            setConfirmText(showGiftHint ? activity.getString(R.string.d0) : activity.getString(R.string.g));
        }
        messageView.setText(message);
    }

    /**
     * EventBus delivers this on the main thread. Only select-coupon events are handled, and their
     * data must be a Coupon.
     */
    public void onEventMainThread(Event event) {
        if (CouponEventType.kEventSelectCoupon == event.getType()) {
            selectedCoupon = (Coupon) event.getData();
            setTextMessage();
        }
    }

    @Override
    public void onListUpdate() {
        // The first coupon in the list becomes the default selection. An empty list only hides the
        // price line and leaves the current selection as it was.
        if (couponList.itemCount() > 0) {
            selectedCoupon = couponList.itemAt(0);
            if (null != priceView) {
                priceView.setVisibility(View.VISIBLE);
            }
            setTextMessage();
        } else {
            if (null != priceView) {
                priceView.setVisibility(View.GONE);
            }
        }
    }
}
