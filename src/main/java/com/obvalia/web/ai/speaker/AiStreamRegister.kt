package com.obvalia.web.ai.speaker

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obvalia.log.Param
import com.obvalia.web.ai.OwnerSessionGate
import com.obvalia.web.ai.speaker.utils.SpeakingTTSHelper
import com.obvalia.web.ai.speaker.utils.StreamTTS
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error

/**
 * Speaks the text a page streams in (audio.speakText_textToAudio: id, text, scene, isEnd) through
 * one StreamTTS per id; when the last chunk is spoken the page gets the recording's url. A page
 * stops an id with audio.stopSpeak_textToAudio. Like AiAudioRegister, one bridge session at a
 * time: registering opens a new session and stops the old one's speech.
 */
object AiStreamRegister : LifecycleEventObserver {
    private const val audio = "audio"
    private val sessionGate = OwnerSessionGate<LifecycleOwner>()
    private val streams = HashMap<String, StreamTTS>()
    private var speaker: SpeakingTTSHelper? = null

    @Synchronized
    fun registerStreamHandler(context: Context, webBridge: IWebBridge, owner: LifecycleOwner?): Long {
        val transition = sessionGate.open(owner)
        transition.previousOwner?.lifecycle?.removeObserver(this)
        stopAll()
        transition.owner?.lifecycle?.addObserver(this)
        val sessionId = transition.sessionId

        webBridge.registerHandler(audio, "speakText_textToAudio") { param, callback ->
            val id = param?.optString("id", "").orEmpty()
            if (id.isEmpty()) {
                callback.onFailure(Error(audio, "Param err", 0))
                return@registerHandler false
            }
            val spoken = sessionGate.runIfCurrent(sessionId) {
                val stream = synchronized(this) {
                    streams.getOrPut(id) {
                        StreamTTS(id, speaker ?: SpeakingTTSHelper().also { speaker = it }).apply {
                            stopSpeakCallback = { streamId, url ->
                                synchronized(this@AiStreamRegister) { streams.remove(streamId) }
                                sessionGate.runIfCurrent(sessionId) {
                                    callback.onSuccess(Param().put("id", streamId).put("url", url))
                                }
                            }
                        }
                    }
                }
                stream.speakText(param.optString("text", ""), param.optString("scene", ""),
                    param.optBoolean("isEnd", false))
            }
            if (!spoken) {
                callback.onFailure(Error(audio, "Session expired", 0))
            }
            spoken
        }

        webBridge.registerHandler(audio, "stopSpeak_textToAudio") { param, callback ->
            val stopped = sessionGate.runIfCurrent(sessionId) {
                val id = param?.optString("id", "").orEmpty()
                synchronized(this) { streams.remove(id) }?.mute()
                callback.onSuccess(Param())
            }
            if (!stopped) {
                callback.onFailure(Error(audio, "Session expired", 0))
            }
            stopped
        }
        return sessionId
    }

    @Synchronized
    fun releaseSession(sessionId: Long): Boolean {
        val transition = sessionGate.close(sessionId)
        if (!transition.closed) return false
        transition.owner?.lifecycle?.removeObserver(this)
        stopAll()
        return true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // speech stops with the page's owner
        if (event == Lifecycle.Event.ON_DESTROY && sessionGate.isCurrentOwner(source)) {
            sessionGate.currentSessionId()?.let { releaseSession(it) }
        }
    }

    private fun stopAll() {
        val all = synchronized(this) { streams.values.toList().also { streams.clear() } }
        all.forEach { it.mute() }
        speaker?.release()
        speaker = null
    }
}
