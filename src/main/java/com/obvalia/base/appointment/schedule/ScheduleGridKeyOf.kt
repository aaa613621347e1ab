/*
 * Adapts a per-item key lambda into an index-based key lookup over items.
 */
package com.obvalia.base.appointment.schedule

internal class ScheduleGridKeyOf(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
