/*
 * Restores the defaults: gender and voice go to 0, and nation goes to "NONE", which ApplyFilter
 * turns into two empty nation lists.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

class ResetFilters(private val genderFilter: MutableState<Int>, private val voiceFilter: MutableState<Int>, private val nationFilter: MutableState<String>) : () -> Unit {
    override fun invoke() {
        genderFilter.value = 0
        voiceFilter.value = 0
        nationFilter.value = "NONE"
    }
}
