/*
 * One weekday cell: the index reported on a tap, plus its two label texts.
 */
package cn.obvalia.junior.appointment.view

data class TimeTable(val index: Int, val en: String, val zh: String)
