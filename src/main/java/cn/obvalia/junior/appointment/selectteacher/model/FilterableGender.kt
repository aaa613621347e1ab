/*
 * Value pair of an integer gender code and its label, compared by value.
 */
package cn.obvalia.junior.appointment.selectteacher.model

data class FilterableGender(val gender: Int, val genderLabel: String)
