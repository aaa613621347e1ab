/*
 * Value pair of a country code and its name, compared by value.
 */
package cn.obvalia.junior.appointment.selectteacher.model

data class FilterableCountry(val countryCode: String, val countryName: String)
