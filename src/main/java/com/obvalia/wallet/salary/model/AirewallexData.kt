package com.obvalia.wallet.salary.model

/**
 * One saved Airwallex account entry (ent[] of /finance/basepay/airwallexfillinfo/get): its id,
 * the title shown and the value saved. Entries sort by id.
 */
data class AirewallexData(val id: String, val title: String, val value: String) : Comparable<AirewallexData> {
    override fun compareTo(other: AirewallexData): Int = id.compareTo(other.id)
}
