/*
 * Holds two subtitle strings as one read-only value, compared by both fields.
 */
package cn.obvalia.junior.appointment.selectteacher.header

data class FilterStruct(val subTitle1: String, val subTitle2: String)
