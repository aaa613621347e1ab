package com.obvalia.web.ai.recorder.interfaces

/**
 * Gets each frame of PCM audio a capture reads.
 */
interface OnAudioFrameCapturedListener {
    fun onAudioFrameCaptured(audioData: ByteArray?)
}
