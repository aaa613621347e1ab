/*
 * Holds one bookable slot, built either by Gson through the SerializedName keys or by parse from a
 * JSONObject with the same keys. The getters read slot state from slotStatus and requestId, and
 * the time helpers treat stamp as seconds.
 */
package com.obvalia.base.appointment.model

import com.google.gson.annotations.SerializedName
import com.obvalia.utils.TimeUtil
import org.json.JSONObject

data class BookingSlot(
    val stamp: Long,
    @SerializedName("slot_status")
    val slotStatus: Int,
    @SerializedName("ishold")
    val isHold: Boolean,
    val occupy: Long,
    @SerializedName("lessonid")
    val lessonId: Long,
    @SerializedName("request_id")
    val requestId: Long,
    @SerializedName("booking_type")
    val bookingType: Int
) {
    companion object {

        /**
         * opt calls return 0 or false for missing keys, so a slot with no slot_status is neither
         * open nor closed.
         */
        fun parse(json: JSONObject): BookingSlot {
            return BookingSlot(
                json.optLong("stamp"),
                json.optInt("slot_status"),
                json.optBoolean("ishold"),
                json.optLong("occupy"),
                json.optLong("lessonid"),
                json.optLong("request_id"),
                json.optInt("booking_type")
            )
        }

        const val SLOT_STATUS_CLOSED = 1
        const val SLOT_STATUS_OPEN = 2

        const val BOOKING_TYPE_SINGLE = 1
        const val BOOKING_TYPE_FIXED = 2
    }

    val isClosed: Boolean
        get() {
            return slotStatus == SLOT_STATUS_CLOSED
        }

    val isOpen: Boolean
        get() {
            return slotStatus == SLOT_STATUS_OPEN
        }

    val isRequested: Boolean
        get() {
            // A missing request_id parses as 0 and counts as not requested.
            return requestId > 0
        }

    fun getDayBeginning(): Long {
        // stamp is multiplied by 1000 to give milliseconds before TimeUtil uses it.
        return TimeUtil.getDayBeginning(stamp * 1000)
    }

    fun reserveTime(): String {
        return TimeUtil.getTimeStr(stamp * 1000, "HH:mm")
    }
}
