/*
 * Pairs a millisecond date value with a selectable flag, compared by value.
 */
package cn.obvalia.junior.appointment.selectteacher.header

data class DateStruct(val dateMills: Long, val selectAble: Boolean)
