/*
 * Serves the pay sheet route. parseData reads the payment parameters into a per-thread snapshot.
 * startService, on the same thread, takes and clears that snapshot, checks the activity through
 * the gate and hands a PaySheetBuilder to the starter. The route answers at once with a delayed
 * result, and the listener later reports the sheet outcome and a message through that result's
 * onResult. The no-argument constructor wires the starter to PayOperation.startPay and the gate to
 * isPayActivityUsable.
 */
package com.obvalia.pay.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.pay.pay.model.PaySheetBuilder
import com.obvalia.pay.pay.operation.PayOperation
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import org.json.JSONObject

@Route(path = "/pay/service/start/paysheet")
class PayService(
    private val paySheetStarter: PaySheetStarter,
    private val payActivityGate: PayActivityGate,
) : RendaVelProvider() {
    /**
     * Stored per thread, so parseData and startService must run on one thread, or startService
     * falls back to EMPTY.
     */
    private val requestSnapshot = ThreadLocal<PayRequestSnapshot>()

    constructor() : this(
        paySheetStarter = PaySheetStarter { activity, builder, listener ->
            PayOperation.startPay(activity, builder, listener)
        },
        payActivityGate = PayActivityGate(::isPayActivityUsable),
    )

    constructor(paySheetStarter: PaySheetStarter) : this(
        paySheetStarter = paySheetStarter,
        payActivityGate = PayActivityGate(::isPayActivityUsable),
    )

    override fun parseData(param: Param) {
        requestSnapshot.set(
            PayRequestSnapshot(
                payMethod = param.getInt("paymethod"),
                channel = param.getInt("channel"),
                payType = param.getInt("paytype"),
                amount = param.getInt("amount"),
                payContext = param.getString("paycontext", ""),
                saleOrderId = param.getString("saleorderId", ""),
                currency = param.getString("currency"),
                foreignCurrencyAmount = param.getString("foreign_currency_amount"),
                appId = param.getString("app_id", ""),
                paySrc = param.getInt("paysrc", -1),
            )
        )
    }

    override fun startService(activity: Activity?): RouteResult {
        val request = requestSnapshot.get() ?: PayRequestSnapshot.EMPTY
        // The snapshot is cleared before the gate check, so a rejected call does not leave its
        // request behind for a later call on this thread.
        requestSnapshot.remove()
        if (!payActivityGate.isUsable(activity)) {
            return RouteResult(false)
        }
        // Created with delayReturn set; the listener reports later through onResult, and those
        // reports do nothing while onResult is null.
        val result = RouteResult(true, delayReturn = true)
        paySheetStarter.start(
            activity = activity,
            builder = PaySheetBuilder(
                request.payType,
                request.payMethod,
                PayOperation.OrderInfo(0, request.payContext).apply { setNote(request.saleOrderId) },
                request.amount,
            )
                .setBuilderChannel(request.channel)
                .setBuilderAppId(request.appId)
                .setBuilderReceiver(0)
                .setBuilderCurrency(request.currency)
                .setBuilderPaySrc(request.paySrc)
                .setBuilderForeignAmount(request.foreignCurrencyAmount),
            listener = object : PayOperation.OnCheckSheetStatus {
                override fun onSheetStatusFailed(msg: String?) {
                    val resultContent = JSONObject()
                    resultContent.put("msg", msg ?: "")
                    result.onResult?.invoke(false, resultContent)
                }

                // isChecked becomes the reported success flag, and a null message is sent as an
                // empty string.
                override fun onSheetStatusSuccess(isChecked: Boolean, msg: String?) {
                    val resultContent = JSONObject()
                    resultContent.put("msg", msg ?: "")
                    result.onResult?.invoke(isChecked, resultContent)
                }
            },
        )
        return result
    }
}
