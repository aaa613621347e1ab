/*
 * Callback that writes "CN" into the shared nation filter state, replacing any earlier selection.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

internal class SelectChinaNationFilter(private val nationFilter: (MutableState<String>))  :
    Function0<Unit> {
    override fun invoke() {
        nationFilter.value = "CN"
    }
}
