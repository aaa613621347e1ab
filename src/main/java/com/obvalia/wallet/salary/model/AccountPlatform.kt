/*
 * Serializable record of a platform's name, integer id and URL.
 */
package com.obvalia.wallet.salary.model

import java.io.Serializable

data class AccountPlatform(
    val platformName: String, val platformId: Int, val platformUrl: String
) : Serializable
