/*
 * Starts payments and deposit orders for the pay screens. startPay turns a PaySheetBuilder into a
 * PayOrderInput, falling back to the app-wide pay source and WeChat app id. It then picks a
 * WeChat-style or Alipay request by method code, shows a progress HUD and hands the request to
 * FishPay. A PayTerminalDispatcher lets the OnCheckSheetStatus callback get at most one result,
 * and only while the activity is alive. requestDepositOrder instead sends a JSON order to the
 * server, opens the returned approval URL and reports through OnGetSheetResultListener.
 */
package com.obvalia.pay.pay.operation;

import android.app.Activity;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.social.wechat.OpenWeChatApp;
import com.obvalia.fishpay.FishPay;
import com.obvalia.fishpay.PayResult;
import com.obvalia.fishpay.PayResultCallback;
import com.obvalia.fishpay.pays.PayOrderInput;
import com.obvalia.fishpay.pays.PayRequest;
import com.obvalia.fishpay.pays.alipay.AliPayRequest;
import com.obvalia.fishpay.pays.wxpay.WXPayRequest;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.pay.pay.model.PayOrderSheet;
import com.obvalia.pay.pay.model.PaySheetBuilder;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOperation {

    public static void startPay(Activity activity, PaySheetBuilder input, OnCheckSheetStatus onCheckPayStatus) {
        // The app id falls back to "" when no OpenWeChatApp is configured.
        OpenWeChatApp openWeChatApp = BaseApp.getInstance().getOpenWeChatApp();
        PayOrderInput payOrderInput = buildPayOrderInput(
                input,
                BaseApp.getInstance().getPaySrc(),
                openWeChatApp != null ? openWeChatApp.getAppID() : "");
        // Codes 2, 5 and 65 get a WXPayRequest with an empty string argument; every other code
        // goes to AliPayRequest.
        PayRequest payRequest = isWeChatPayMethod(input.getPayMethod())
                ? WXPayRequest.create(
                activity,
                "",
                payOrderInput)
                : AliPayRequest.create(
                activity,
                payOrderInput);

        XCProgressHUD.show(activity, true);
        FishPay.getInstance().pay(payRequest, createPayResultCallback(activity, onCheckPayStatus));
    }

    private static PayResultCallback createPayResultCallback(Activity activity, OnCheckSheetStatus onCheckPayStatus) {
        // A new dispatcher per payment, so its single-shot flag never carries over from an earlier
        // payment.
        PayTerminalDispatcher terminalDispatcher = new PayTerminalDispatcher(() -> isActivityAlive(activity));
        return new PayResultCallback() {

            @Override
            public void onSuccess(PayResult result) {
                // The HUD is dismissed inside runOnce, so that happens only for the first result
                // and only while the activity is alive.
                terminalDispatcher.runOnce(() -> {
                    XCProgressHUD.dismiss(activity);
                    if (onCheckPayStatus != null) {
                        onCheckPayStatus.onSheetStatusSuccess(true, "");
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                terminalDispatcher.runOnce(() -> {
                    XCProgressHUD.dismiss(activity);
                    if (onCheckPayStatus != null) {
                        onCheckPayStatus.onSheetStatusFailed(errMessage);
                    }
                });
            }
        };
    }

    static PayOrderInput buildPayOrderInput(PaySheetBuilder input, int payMethodSrc, String appId) {
        // WeChat-style payments only use the builder's source when it also carries an app id
        boolean shouldApplyBuilderValues = isWeChatPayMethod(input.getPayMethod())
                ? input.getPaySrc() != -1 && !isEmptyString(input.getAppId())
                : input.getPaySrc() != -1;
        PayOrderInput payOrderInput = new PayOrderInput();
        payOrderInput.payMethod = input.getPayMethod();
        payOrderInput.amount = input.getAmount();
        // Example: a WeChat-style method with paySrc 4 and an empty appId fails the check, so both
        // fields take the passed-in fallbacks. An Alipay builder with paySrc 4 keeps 4 and its own
        // appId even if that is null. A paySrc of -1 always means fallback.
        payOrderInput.paySrc = shouldApplyBuilderValues ? input.getPaySrc() : payMethodSrc;
        payOrderInput.appId = shouldApplyBuilderValues ? input.getAppId() : appId;

        // The optional fields are copied only when set; otherwise PayOrderInput keeps its own
        // defaults.
        if (input.getReceiver() > 0) {
            payOrderInput.receiver = input.getReceiver();
        }

        if (input.getChannel() > 0) {
            payOrderInput.channel = input.getChannel();
        }

        // payExtra travels only together with a non-zero payType.
        if (input.getPayType() != 0) {
            payOrderInput.payType = input.getPayType();
            payOrderInput.payExtra = OrderInfo.getPayExtra(input.getOrderInfo());
        }

        if (OrderInfo.getOrderId(input.getOrderInfo()) > 0) {
            // A positive order id is sent as a decimal string, e.g. 42 becomes "42".
            payOrderInput.orderId = Long.toString(OrderInfo.getOrderId(input.getOrderInfo()));
        }

        // Only method codes 2 and 5 get the fixed ip field; 65, though handled as WeChat-style,
        // does not.
        if (input.getPayMethod() == 2 || input.getPayMethod() == 5) {
            payOrderInput.ip = "1.1.1.1";
        }

        if (!isEmptyString(OrderInfo.getNote(input.getOrderInfo()))) {
            payOrderInput.note = OrderInfo.getNote(input.getOrderInfo());
        }

        if (!isEmptyString(input.getCurrency())) {
            payOrderInput.currency = input.getCurrency();
        }

        if (!isEmptyString(input.getForeignCurrAmount())) {
            payOrderInput.foreignCurrAmount = input.getForeignCurrAmount();
        }
        return payOrderInput;

    }

    /**
     * Sends the amount in cents with a fixed pay_method 3, and adds payee and channel only when
     * positive; TransferActivity passes the routed uid and 2.
     */
    public static void requestDepositOrder(Activity activity, long account, int clientSrc, int amount,
                                           final OnGetSheetResultListener listener) {
        AndroidPlatformUtil.hideSoftInput(activity);

        JSONObject json = new JSONObject();
        try {
            json.put("pay_method", 3);
            json.put("amount", amount);
            json.put("paysrc", BaseApp.getInstance().getPaySrc());
            if (account > 0L) {
                json.put("payee", account);
            }
            if (clientSrc > 0) {
                json.put("channel", clientSrc);
            }
            json.put("ip", "1.1.1.1");
        } catch (JSONException e) {
        }

        XCProgressHUD.show(activity, true);
        new HttpTaskBuilder("/order/requiredepositorder")
                .setParams(json)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    XCProgressHUD.dismiss(activity);
                    HttpEngine.Result result = task.result;
                    if (result.success) {
                        // The sheet's request string is parsed as JSON and its approval_url opened
                        // in a web page. A parse failure is only logged, and the listener is still
                        // told success.
                        PayOrderSheet orderSheet = PayOrderSheet.parse(result.data);
                        try {
                            JSONObject object = new JSONObject(orderSheet.getRequestString());
                            RouterConstants.INSTANCE.openWebPage(activity, object.optString("approval_url"), new Param());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (listener != null) {
                            listener.onResult(true, "");
                        }
                    } else {
                        if (listener != null) {
                            // On failure the listener gets the server's error message, which
                            // TransferActivity shows as a long toast.
                            listener.onResult(false, result.errorMessage());
                        }
                    }
                })
                .execute();
    }

    private static boolean isEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A null, finishing or destroyed activity counts as dead, and then no pay result reaches the
     * screen.
     */
    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isWeChatPayMethod(int payMethod) {
        return payMethod == 2
                || payMethod == 5
                || payMethod == 65;
    }

    // Delivers only the first terminal pay result, and only while the owner is alive
    static class PayTerminalDispatcher {
        /**
         * Set by the first runOnce call whether or not the owner is alive, so a later result is
         * dropped even when the first one was suppressed.
         */
        private final AtomicBoolean dispatched = new AtomicBoolean();
        private final PayOwnerState ownerState;

        PayTerminalDispatcher(PayOwnerState ownerState) {
            this.ownerState = ownerState;
        }

        /**
         * Returns true only when the runnable actually ran. Example: onSuccess then onFailed on a
         * live activity runs just the success path, and the second call returns false at
         * compareAndSet.
         */
        boolean runOnce(Runnable runnable) {
            if (!dispatched.compareAndSet(false, true)) {
                return false;
            }
            if (!ownerState.isOwnerAlive()) {
                return false;
            }
            runnable.run();
            return true;
        }
    }

    /**
     * Supplied as a lambda over isActivityAlive in createPayResultCallback.
     */
    interface PayOwnerState {
        boolean isOwnerAlive();
    }

    public interface OnCheckSheetStatus {
        void onSheetStatusFailed(String errorMessage);

        void onSheetStatusSuccess(boolean isActiveCheck, String tradeId);
    }

    public interface OnGetSheetResultListener {
        void onResult(boolean isSuccess, String errorMessage);
    }

    /**
     * orderId and payExtra are fixed at construction; note is the only mutable part and stays null
     * unless setNote is called.
     */
    public static class OrderInfo {
        private final long orderId;
        private final String payExtra;
        private String note;

        public OrderInfo(long orderId, String payExtra) {
            this.orderId = orderId;
            this.payExtra = payExtra;
        }

        static long getOrderId(OrderInfo orderInfo) {
            return orderInfo.orderId;
        }

        static String getPayExtra(OrderInfo orderInfo) {
            return orderInfo.payExtra;
        }

        static String getNote(OrderInfo orderInfo) {
            return orderInfo.note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
