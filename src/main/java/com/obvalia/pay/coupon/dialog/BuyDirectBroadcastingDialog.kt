/*
 * Shows a purchase confirmation for a priced item and works out whether the account balance covers
 * it, after any coupon, or whether a recharge is needed. The coupon line, message, confirm button
 * and checkbox get their content from MutableLiveData fields that the view holders observe
 * forever. Each observer, the coupon-list listener and the EventBus subscription record a removal
 * action in cleanupRegistry, which is cleared on dismiss, on button clicks and at the start of
 * show(). show() computes the message, subscribes for coupon-selection events and refreshes the
 * coupon list, whose updates pick a coupon and recompute. The confirm and cancel buttons report to
 * the listener either as a recharge or as a purchase decision carrying coupon IDs.
 */
package com.obvalia.pay.coupon.dialog

import android.app.Activity
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.account.profile.IAccountProfile
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.network.data.list.BaseList
import com.obvalia.pay.R
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.pay.coupon.model.TradeCouponList
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback
import com.obvalia.talk.baseservice.coupon.CouponEventType
import com.obvalia.talk.baseservice.coupon.TradeCouponType
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.utils.Event
import com.obvalia.utils.FormatUtils
import de.greenrobot.event.EventBus
import java.text.DecimalFormat
import org.json.JSONArray

class BuyDirectBroadcastingDialog(
    private val activity: Activity,
    private val title: String,
    private val price: Float,
    private val isPlayback: Boolean,
    private val courseOwnerId: Long,
    private val tradeType: TradeCouponType,
    private val listener: CouponDialogCallback
) :
    RendaVelDialog(activity, R.layout.m) {
    /**
     * The list takes the price in cents, e.g. 12.5 becomes 1250; the value is rounded to the
     * nearest cent.
     */
    private var tradeCouponList: TradeCouponList = TradeCouponList(tradeType, Math.round(price * 100), courseOwnerId)
    /**
     * Null means no coupon applies; it is set from the first list item on each non-empty list
     * update, or from a selection event.
     */
    private var coupon: Coupon? = null
    /**
     * Values posted before the views are bound are not lost, because observeForever delivers the
     * current value when an observer attaches; this is what lets showCheckBox and
     * setConfirmTipTextColor be called before show().
     */
    private val liveCouponText = MutableLiveData<CharSequence>()
    private val liveMessageText = MutableLiveData<CharSequence>()
    private val liveConfirmText = MutableLiveData<CharSequence>()
    private val liveConfirmColor = MutableLiveData<Int>()
    private val liveCheckBoxText = MutableLiveData<CharSequence?>()
    private val liveCheckBoxStatus = MutableLiveData<Boolean>()
    /**
     * A var because show() swaps in a fresh registry after clearing the old one.
     */
    private var cleanupRegistry = DialogCleanupRegistry()

    /**
     * Above zero only when the last setTextMessage found the balance short, and then every button
     * takes the recharge path instead of onDlgClicked.
     */
    private var rechargeAmount = 0.0

    init {
        // Gives this view an empty click listener so that taps on it are consumed.
        addViewHolder(NoopClickHolder(R.id.a))
            .addViewHolder(object : ViewHolder<View>(R.id.A0) {
                override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    // Registrations are cleared before the listener runs, so no later list update
                    // or event can rewrite the texts.
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        clearEventBus()
                        if (rechargeAmount > 0) {
                            listener.onCancelRecharge()
                        } else {
                            listener.onDlgClicked(false, getCouponIds(coupon))
                        }
                    }
                }
            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.W) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    // On an empty list the coupon line is hidden, but coupon keeps whatever value
                    // it already had.
                    val updateListener = BaseList.OnListUpdateListener {
                        if (tradeCouponList.itemCount() > 0) {
                            coupon = tradeCouponList.itemAt(0)
                            view.visibility = View.VISIBLE
                            setTextMessage()
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                    // The matching unregister is recorded right away so that clearing the registry
                    // detaches this listener.
                    tradeCouponList.registerOnListUpdateListener(updateListener)
                    cleanupRegistry.add {
                        tradeCouponList.unregisterOnListUpdateListener(updateListener)
                    }
                    observeForever(liveCouponText) { view.text = it }
                    view.setOnClickListener {
                        // The dialog stays up and subscribed: the chosen coupon comes back as a
                        // kEventSelectCoupon event, handled in onEventMainThread.
                        ARouter.getInstance().build("/pay/coupon/select")
                            .withInt("trade_type", tradeType.getValue())
                            .withInt("available", 0)
                            .withFloat("price", price)
                            .withString("coupon", coupon?.toJson()?.toString() ?: "")
                            .withLong("course_owner", courseOwnerId)
                            .navigation()
                    }
                }
            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.e) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    observeForever(liveConfirmText) { view.text = it }
                    observeForever(liveConfirmColor) { view.setTextColor(it) }
                    // While the checkbox is visible it must be ticked: otherwise it shows an error
                    // mark, no callback runs and the dialog stays open.
                    view.setOnClickListener {
                        val cbShowAgain = findViewById<CheckBox>(R.id.l)
                        if (cbShowAgain != null && cbShowAgain.visibility == View.VISIBLE) {
                            if (!cbShowAgain.isChecked) {
                                cbShowAgain.error = "!"
                                return@setOnClickListener
                            }
                        }
                        clearEventBus()
                        if (rechargeAmount > 0) {
                            listener.onRecharge(rechargeAmount)
                        } else {
                            listener.onDlgClicked(true, getCouponIds(coupon))
                        }
                        // The argument is false only on the recharge path.
                        dialog?.dismiss(rechargeAmount <= 0)
                    }
                }
            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.d) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        clearEventBus()
                        if (rechargeAmount > 0) {
                            listener.onCancelRecharge()
                        } else {
                            listener.onDlgClicked(false, getCouponIds(coupon))
                        }
                    }
                }
            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.T) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    // An empty title falls back to a fixed string resource.
                    if (!TextUtils.isEmpty(title)) {
                        view.text = title
                    } else {
                        view.text = activity.resources.getString(R.string.f)
                    }
                }
            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.S) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    observeForever(liveMessageText) { view.text = it }
                }
            })
            .addViewHolder(object : ViewHolder<CheckBox>(R.id.l) {
                override fun onGetView(dialog: RendaVelDialog?, view: CheckBox) {
                    view.movementMethod = LinkMovementMethod.getInstance()

                    // The checkbox stays at its layout visibility until showCheckBox posts text,
                    // and is then made visible even if that text is null.
                    observeForever(liveCheckBoxText) {
                        view.text = it
                        view.visibility = View.VISIBLE
                    }

                    observeForever(liveCheckBoxStatus) { view.isChecked = it }
                }
            })
        setOnByDialogDismissListener{
            clearRegistrations()
        }
    }

    /**
     * Every removal action added by observeForever, the list listener and show() lives in this
     * registry, so this one call covers all of them.
     */
    private fun clearRegistrations() {
        cleanupRegistry.clear()
    }

    /**
     * Which profile singleton supplies the balance depends on BaseApp.isParentBuild().
     */
    private fun getAccountProfile(): IAccountProfile {
        return if (BaseApp.isParentBuild()) {
            ServerAccountProfile.getInstance()
        } else {
            CustomerAccountProfile.getInstance()
        }
    }

    /**
     * A combined coupon contributes the IDs of all its sub-coupons and not its own; a null coupon
     * gives an empty array.
     */
    private fun getCouponIds(coupon: Coupon?): JSONArray {
        val array = JSONArray()
        if (coupon != null) {
            if (coupon.isCombinedCoupon) {
                for (sub in coupon.subCoupons) {
                    array.put(sub.couponId)
                }
            } else {
                array.put(coupon.couponId)
            }
        }
        return array
    }

    /**
     * The observer is wrapped in a local value so that exactly this instance can be removed later
     * through the registry.
     */
    private fun <T : Any?> observeForever(liveData: MutableLiveData<T>, onChanged: (T) -> Unit) {
        val observer = Observer<T> { newValue -> onChanged(newValue) }
        liveData.observeForever(observer)
        cleanupRegistry.add { liveData.removeObserver(observer) }
    }

    /**
     * Coupon amounts are in cents: with price 30 and left 1000, couponP is 10.0, the amount handed
     * to FormatUtils.toAmount is 2000 and the highlighted text reads "10.00". If left is 5000 the
     * shown discount is capped at "30.00", and the value handed over is -2000.
     */
    private fun setTextMessage() {
        val realPrice: Double = if (coupon == null) {
            liveCouponText.value = activity.getString(R.string.v)
            price.toDouble()
        } else {
            val couponP = coupon!!.left / 100f
            val p = FormatUtils.toAmount(Math.round((price - couponP) * 100).toLong())
            val format = DecimalFormat("##0.00")
            val disPrice = format.format(if (couponP >= price) price else coupon!!.left / 100.0)
            val format1 = activity.getString(R.string.h, disPrice)
            val start = format1.indexOf(disPrice)
            val end = disPrice.length
            liveCouponText.value = SpanUtils.setColorSpan(
                start,
                end,
                format1,
                ResourcesUtils.getColor(activity, R.color.f)
            )
            p
        }
        val s: String
        // The small tolerance keeps a balance equal to the price from triggering a recharge
        // through rounding: with realPrice 20.0 and balance 15.5, rechargeAmount becomes 4.5.
        if (realPrice > getAccountProfile().balance + 0.0001) {
            rechargeAmount = realPrice - getAccountProfile().balance
            // A balance of about zero gets a message naming only the recharge amount, while a
            // positive balance is also named alongside the shortfall.
            s = if (getAccountProfile().balance <= 0.001) {
                if (isPlayback) {
                    activity.getString(R.string.G, rechargeAmount)
                } else {
                    activity.getString(R.string.D, rechargeAmount)
                }
            } else {
                if (isPlayback) {
                    activity.getString(R.string.F, getAccountProfile().balance, rechargeAmount)
                } else {
                    activity.getString(R.string.C, getAccountProfile().balance, rechargeAmount)
                }
            }
            liveConfirmText.value =  activity.getString(R.string.e0)
        } else {
            // Resetting to zero sends later button clicks down the purchase path, even if an
            // earlier coupon had left the balance short.
            rechargeAmount = 0.0
            s = if (isPlayback) {
                // A negative price, which comes from a coupon larger than the price, is shown as
                // 0.
                activity.getString(R.string.E, if (realPrice > 0) realPrice else 0)
            } else {
                activity.getString(R.string.B, if (realPrice > 0) realPrice else 0)
            }
            liveConfirmText.value = activity.getString(R.string.d0)
        }
        liveMessageText.value = s
    }

    /**
     * Public entry point to the same teardown as dismissal.
     */
    fun clearEventBus() {
        clearRegistrations()
    }

    /**
     * Called through the EventBus subscription made in show(), on the main thread; data that is
     * not a Coupon clears the coupon through the safe cast.
     */
    fun onEventMainThread(event: Event) {
        if (CouponEventType.kEventSelectCoupon == event.type) {
            coupon = event.data as? Coupon
            setTextMessage()
        }
    }

    /**
     * Returns the dialog for chaining, and the colour reaches the confirm text once its view is
     * observed.
     */
    fun setConfirmTipTextColor(resource: Int): BuyDirectBroadcastingDialog {
        liveConfirmColor.value = ResourcesUtils.getColor(activity, resource)
        return this
    }

    override fun show() {
        // Old registrations are released and a fresh registry is installed before super.show(), so
        // registrations made from here on go into the new one and a reshown dialog does not
        // observe twice.
        clearRegistrations()
        cleanupRegistry = DialogCleanupRegistry()
        super.show()
        // Runs before the list refresh, so the no-coupon text and price appear first and are
        // replaced when the list reports a coupon.
        setTextMessage()
        val eventBus = EventBus.getDefault()
        eventBus.register(this)
        cleanupRegistry.add { eventBus.unregister(this) }

        tradeCouponList.gType = 1
        tradeCouponList.refresh()
    }

    /**
     * Chainable; setting both values makes the confirm button require the box to be ticked.
     */
    fun showCheckBox(checked: Boolean, text: CharSequence?): BuyDirectBroadcastingDialog {
        liveCheckBoxText.value = text
        liveCheckBoxStatus.value = checked
        return this
    }
}
