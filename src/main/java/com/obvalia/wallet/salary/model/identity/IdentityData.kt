package com.obvalia.wallet.salary.model.identity

/** A kind of identity document a salary account can name: its type code and its display name. */
data class IdentityData(val type: Int, val name: String)
