/*
 * Selects the first voice option by setting the voice filter to 1.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

class SetVoiceFilterOne(private val voiceFilter: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        voiceFilter.value = 1
    }
}
