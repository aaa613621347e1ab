package com.obvalia.wallet.salary.model

/**
 * The rule of one Airwallex account field (ent[] of /finance/basepay/airwallexfillrule/get): its
 * id, title, input hint, the message shown when the input does not match, the pattern the input
 * must match and the input kind ("number" for digits). Rules sort by id.
 */
data class AirewallexRule(
    val id: String,
    val title: String,
    val hint: String,
    val tipMessage: String,
    val regex: String,
    val inputType: String
) : Comparable<AirewallexRule> {
    override fun compareTo(other: AirewallexRule): Int = id.compareTo(other.id)
}
