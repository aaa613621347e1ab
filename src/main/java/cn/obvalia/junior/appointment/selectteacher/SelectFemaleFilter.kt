/*
 * Callback that sets the shared gender filter state to 2, replacing any previous value.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

internal class SelectFemaleFilter(private val genderFilter: MutableState<Int>) : Function0<Unit> {
    override fun invoke() {
        genderFilter.value = 2
    }
}
