/*
 * Callback that sets the shared gender filter state to 1, overwriting any earlier choice.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

internal class SelectMaleFilter(private val genderFilter: MutableState<Int>) : Function0<Unit> {
    override fun invoke() {
        genderFilter.value = 1
    }
}
