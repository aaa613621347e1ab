package com.obvalia.base.appointment.schedule

/**
 * BookingSlotGrid items() 的默认 contentType lambda，恒返回 null。
 */
internal object BookingSlotGridNullKeyLambda : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
