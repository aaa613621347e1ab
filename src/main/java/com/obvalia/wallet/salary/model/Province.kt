package com.obvalia.wallet.salary.model

import java.io.Serializable

/**
 * A province with its cities, as the province picker lists it and hands it back in its
 * "province" extra.
 */
data class Province(val name: String, val cities: ArrayList<City>) : Serializable
