package cn.obvalia.junior.afterclass.material

import androidx.compose.runtime.DisposableEffectResult
import com.obvalia.talk.baseui.utils.voice.VoicePlayer

/**
 * Removes the status listener for uri when its DisposableEffect leaves composition or restarts.
 */
private class VoicePlayListenerRemover(
    private val voicePlayer: VoicePlayer,
    private val uri: String,
    private val listener: VoicePlayer.OnStatusChangedListener
): DisposableEffectResult {

    override fun dispose() {
        voicePlayer.removeListener(uri, listener)
    }
}

/**
 * Takes uri's status listener off the shared player when the item's effect leaves composition.
 */
internal fun disposeVoicePlayer(
    voicePlayer: VoicePlayer,
    uri: String,
    listener: VoicePlayer.OnStatusChangedListener
) {
    VoicePlayListenerRemover(voicePlayer, uri, listener).dispose()
}
