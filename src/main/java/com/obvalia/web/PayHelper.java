/*
 * Starts a payment by sending the order details from the weakly held activity to the pay-sheet
 * route. When the route answers later, it reports success or failure to the PayListener given
 * through setPayListener and dismisses the progress HUD.
 */
package com.obvalia.web;

import android.app.Activity;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.web.callback.Pay;
import com.rendavel.web.callback.PayListener;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.web.component.WebActivityOwner;

import java.lang.ref.WeakReference;

public class PayHelper implements Pay {


    public PayHelper(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    private PayListener mPayListener;
    /**
     * Held weakly so the helper does not keep a closed activity alive. pay does nothing once the
     * activity is gone or is no longer usable.
     */
    private final WeakReference<Activity> mActivityReference;

    @Override
    public void pay(final int paymethod, final int channel, final int paytype, final int amount,
                    String paycontext, String saleOrderId) {
        // The interface form has no currency, so both currency fields are sent as empty strings.
        pay(paymethod, channel, paytype, amount, paycontext, saleOrderId, "", "");
    }

    public void pay(final int paymethod, final int channel, final int paytype,
                    final int amount, String paycontext,
                    String saleOrderId, String currency, String foreignCurrencyAmount) {
        final Activity activity = mActivityReference.get();
        if (!WebActivityOwner.isUsable(activity)) {
            return;
        }
        Param param = new Param();
        param.put("saleorderId", saleOrderId);
        param.put("paytype", paytype);
        param.put("amount", amount);
        param.put("paymethod", paymethod);
        param.put("channel", channel);
        param.put("paycontext", paycontext);
        param.put("currency", currency);
        param.put("foreign_currency_amount", foreignCurrencyAmount);
        RouteResult routeResult = RouterConstants.INSTANCE.openUrl(
                activity,
                "/pay/service/start/paysheet",
                param);
        // Only a delayed route result gets a callback; if the route does not defer, no listener is
        // notified by this method.
        if (routeResult.getDelayReturn()) {
            routeResult.setOnResult((result, paycontextJsonObj) -> {
                if (result) {
                    // The listener is read when the result arrives, so one set after pay still
                    // receives it; with none set, the result is dropped.
                    if (mPayListener != null) {
                        mPayListener.onPaySucc();
                    }
                } else {
                    if (mPayListener != null) {
                        // Failure always passes true, along with the msg field of the returned
                        // JSON, which is empty when absent.
                        mPayListener.onPayFail(true, paycontextJsonObj.optString("msg"));
                    }
                }
                // The HUD is dismissed only if the activity is still usable when the answer comes.
                if (WebActivityOwner.isUsable(activity)) {
                    XCProgressHUD.dismiss(activity);
                }
                return null;
            });
        }
    }

    @Override
    public void setPayListener(PayListener payListener) {
        mPayListener = payListener;
    }
}
