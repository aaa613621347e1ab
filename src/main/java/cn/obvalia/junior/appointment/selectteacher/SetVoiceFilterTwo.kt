/*
 * Selects the second voice option by setting the voice filter to 2.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.runtime.MutableState

class SetVoiceFilterTwo(private val voiceFilter: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        voiceFilter.value = 2
    }
}
