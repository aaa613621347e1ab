package com.obvalia.wallet.salary.model

import java.io.Serializable

/**
 * A city of a province, as the city picker hands it back in its "city" extra.
 */
data class City(val name: String) : Serializable
