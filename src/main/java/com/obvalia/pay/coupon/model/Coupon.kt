package com.obvalia.pay.coupon.model

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * One coupon of the account, or a combined coupon that stands for several combinable ones.
 * Amounts are in cents, times in seconds.
 */
class Coupon : Serializable, Comparable<Coupon> {
    var couponId: Long = 0
    /** The coupon's value left to spend, in cents. */
    var left: Int = 0
    var quota: String = ""
    var remains: String = ""
    var brief: String = ""
    var createTime: Long = 0
    var expireTime: Long = 0
    private var availableFlag = false
    private var combine = false
    var isCombinedCoupon = false
        private set
    var subCoupons: ArrayList<Coupon> = ArrayList()
        private set

    fun parse(json: JSONObject): Coupon {
        couponId = json.optLong("id")
        left = json.optInt("left")
        quota = json.optString("quota")
        remains = json.optString("remains")
        brief = json.optString("brief")
        createTime = json.optLong("create_time")
        expireTime = json.optLong("expire_time")
        availableFlag = json.optBoolean("available")
        combine = json.optBoolean("combine")
        isCombinedCoupon = json.optBoolean("combined")
        subCoupons = ArrayList()
        json.optJSONArray("sub_coupons")?.let { array ->
            for (index in 0 until array.length()) {
                array.optJSONObject(index)?.let { subCoupons.add(Coupon().parse(it)) }
            }
        }
        return this
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", couponId)
        json.put("left", left)
        json.put("quota", quota)
        json.put("remains", remains)
        json.put("brief", brief)
        json.put("create_time", createTime)
        json.put("expire_time", expireTime)
        json.put("available", availableFlag)
        json.put("combine", combine)
        json.put("combined", isCombinedCoupon)
        if (isCombinedCoupon) {
            val array = JSONArray()
            for (sub in subCoupons) {
                array.put(sub.toJson())
            }
            json.put("sub_coupons", array)
        }
        return json
    }

    fun available(): Boolean = availableFlag

    /** Whether this coupon may be used together with other combinable coupons. */
    fun combineAble(): Boolean = combine

    fun neverExpired(): Boolean = expireTime <= 0

    /** Coupons order by the value left, smallest first. */
    override fun compareTo(other: Coupon): Int = left.compareTo(other.left)

    /** Adds a coupon to this combined coupon; its value adds to the combined value. */
    fun addCoupon(coupon: Coupon) {
        subCoupons.add(coupon)
        left += coupon.left
    }

    companion object {
        private const val serialVersionUID = 1L

        /** An empty combined coupon that takes its dates and state from the first coupon. */
        @JvmStatic
        fun combinedCoupon(first: Coupon): Coupon {
            val combined = Coupon()
            combined.isCombinedCoupon = true
            combined.combine = true
            combined.availableFlag = first.availableFlag
            combined.createTime = first.createTime
            combined.expireTime = first.expireTime
            return combined
        }
    }
}
