/*
 * Value pair of an integer tag id and its name, compared by value.
 */
package cn.obvalia.junior.appointment.selectteacher.model

data class FilterableTag(val tagId: Int, val tagName: String)
