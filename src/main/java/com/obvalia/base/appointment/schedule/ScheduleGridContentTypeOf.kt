/*
 * Adapts a per-item content-type lambda into an index-based lookup over the item list.
 */
package com.obvalia.base.appointment.schedule

internal class ScheduleGridContentTypeOf(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
