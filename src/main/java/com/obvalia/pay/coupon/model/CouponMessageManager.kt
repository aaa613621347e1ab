package com.obvalia.pay.coupon.model

import android.content.Context
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.callbacks.MessageHandler
import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseservice.service.CouponMessageEventType
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Takes the "coupon gained" push messages: keeps the gained coupons per account until
 * checkCoupon hands them to the gain dialog and posts kGainNewCoupon, on which the main page
 * queues that dialog.
 */
class CouponMessageManager private constructor() : MessageHandler {

    private val cache = AccountScopedCouponCache(PreferenceCouponStore())

    /** The coupons the gain dialog shows: those the last checkCoupon took. */
    var coupons: ArrayList<Coupon> = ArrayList()
        private set

    override fun onMessage(type: Int, message: ChatMessage) {
        val content = message.content() ?: return
        try {
            cache.add(AccountImpl.getImpl().getUid(), Coupon().parse(JSONObject(content)))
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        checkCoupon()
    }

    /** Posts kGainNewCoupon when the account holds coupons not yet shown. */
    fun checkCoupon() {
        val uid = AccountImpl.getImpl().getUid()
        if (!cache.hasItems(uid)) {
            return
        }
        coupons = ArrayList(cache.consume(uid))
        EventBus.getDefault().post(Event(CouponMessageEventType.kGainNewCoupon))
    }

    /** Keeps each account's unshown coupons in the app's preferences, as JSON. */
    private class PreferenceCouponStore : AccountCouponStore<Coupon> {
        private fun preferences() =
            ContextUtil.getContext().getSharedPreferences("coupon_message", Context.MODE_PRIVATE)

        override fun read(accountId: Long): List<Coupon> {
            val list = ArrayList<Coupon>()
            val text = preferences().getString("coupons_$accountId", null) ?: return list
            try {
                val array = JSONArray(text)
                for (index in 0 until array.length()) {
                    array.optJSONObject(index)?.let { list.add(Coupon().parse(it)) }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return list
        }

        override fun write(accountId: Long, values: List<Coupon>) {
            val array = JSONArray()
            for (coupon in values) {
                array.put(coupon.toJson())
            }
            preferences().edit().putString("coupons_$accountId", array.toString()).apply()
        }
    }

    companion object {
        private val INSTANCE = CouponMessageManager()

        @JvmStatic
        fun instance(): CouponMessageManager = INSTANCE
    }
}
