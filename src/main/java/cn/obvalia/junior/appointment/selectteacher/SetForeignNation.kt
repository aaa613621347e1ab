/*
 * Selects the foreign-teacher option by setting the nation filter to "FOREIGN".
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

class SetForeignNation(private val nationFilter: MutableState<String>) : () -> Unit {
    override fun invoke() {
        nationFilter.value = "FOREIGN"
    }
}
