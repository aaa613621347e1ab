package com.obvalia.wallet.salary.model

import java.io.Serializable

/**
 * A bank the salary card can be at, as the bank picker lists it and hands back in its "bank" extra.
 */
data class Bank(val name: String) : Serializable
