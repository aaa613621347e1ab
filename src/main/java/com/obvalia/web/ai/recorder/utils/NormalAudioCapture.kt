package com.obvalia.web.ai.recorder.utils

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.obvalia.web.ai.recorder.interfaces.OnAudioFrameCapturedListener

/**
 * Reads 16 kHz mono 16-bit PCM from the microphone on a thread of its own and hands each frame
 * to the listener until stopCapture.
 */
@SuppressLint("MissingPermission")
class NormalAudioCapture {
    private var audioRecord: AudioRecord? = null
    private var captureThread: Thread? = null
    private var listener: OnAudioFrameCapturedListener? = null

    @Volatile
    private var started = false

    fun setOnAudioFrameCapturedListener(listener: OnAudioFrameCapturedListener?) {
        this.listener = listener
    }

    fun isCaptureStarted(): Boolean = started

    /**
     * False when the microphone can't be opened.
     */
    fun startCapture(): Boolean {
        if (started) return true
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        if (bufferSize <= 0) return false
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        } catch (e: RuntimeException) {
            return false
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            record.release()
            return false
        }
        audioRecord = record
        started = true
        captureThread = Thread({
            val buffer = ByteArray(bufferSize)
            while (started) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0 && started) {
                    listener?.onAudioFrameCaptured(buffer.copyOf(read))
                }
            }
        }, "normal audio capture").also { it.start() }
        return true
    }

    fun stopCapture() {
        if (!started) return
        started = false
        captureThread?.let { if (it !== Thread.currentThread()) it.join(JOIN_MILLIS) }
        captureThread = null
        audioRecord?.let {
            runCatching { it.stop() }
            it.release()
        }
        audioRecord = null
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val JOIN_MILLIS = 500L
    }
}
