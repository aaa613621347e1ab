/*
 * Key lambda that returns null for any model passed to it.
 */
package com.obvalia.base.appointment.schedule

internal object ScheduleGridDefaultKey : (Any) -> Any? {
    override fun invoke(model: Any): Any? = null
}
