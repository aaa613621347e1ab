/*
 * Appends captured audio frames into one growing byte buffer between start and stop. On stop, a
 * worker thread writes the buffer to a temporary PCM file and converts it to WAV, then reports the
 * result on the main thread. A timeout gate on the same worker stops the recording automatically
 * after three minutes. Start, stop and release share the instance lock. Once released, no new
 * recording starts, listener callbacks are suppressed, and pending conversions delete their
 * output.
 */
package com.obvalia.web.ai.recorder.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obvalia.utils.storage.AppStoragePaths
import com.obvalia.web.R
import com.obvalia.web.ai.recorder.interfaces.OnAudioFrameCapturedListener
import com.obvalia.web.ai.recorder.interfaces.RecordeListener
import com.obvalia.web.ai.utils.PcmToWavUtil
import java.io.File

@SuppressLint("MissingPermission")
class NormalAudioRecorder(private val context:Context, private val mListener: RecordeListener):
    OnAudioFrameCapturedListener {

    companion object {
        /**
         * 180,000 ms is three minutes; the timeout calls stopRecorder(false), so the audio is
         * delivered as after a normal stop.
         */
        private const val RECORDING_TIMEOUT_MILLIS = 180_000L
    }

    private var mTotalBuffer: ByteArray? = null
    private var mStartTimeMills = 0L
    private var mAudioCapture: NormalAudioCapture? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val workScheduler = HandlerThreadRecorderScheduler("normal audio${System.currentTimeMillis()}")
    /**
     * Read without the lock by frame callbacks and by the worker and main-thread runnables, hence
     * volatile.
     */
    @Volatile
    private var released = false
    private val mAutoEndRunnable = Runnable {
        stopRecorder(false)
    }
    private val timeoutGate = RecorderTimeoutGate(workScheduler, mAutoEndRunnable)

    /**
     * Copies both arrays into a new one, so each frame copies everything captured so far; 3200 and
     * 640 byte inputs give 3840 bytes, with bt2 starting at index 3200.
     */
    private fun byteMerger(bt1: ByteArray, bt2: ByteArray): ByteArray {
        val bt3 = ByteArray(bt1.size + bt2.size)
        System.arraycopy(bt1, 0, bt3, 0, bt1.size)
        System.arraycopy(bt2, 0, bt3, bt1.size, bt2.size)
        return bt3
    }

    private fun isRecording(): Boolean = mAudioCapture != null && mAudioCapture!!.isCaptureStarted()

    /**
     * Not synchronized; frames after release or while capture is not running are ignored.
     */
    override fun onAudioFrameCaptured(audioData: ByteArray?) {
        if (released || !isRecording()) {
            return
        }
        // The first frame becomes the buffer as is; each later frame is appended after it.
        val newData = if (mTotalBuffer == null) {
            audioData
        } else {
            val last = mTotalBuffer!!
            val current = audioData!!
            byteMerger(last, current)
        }
        mTotalBuffer = newData
    }

    @Synchronized
    fun release() {
        if (released) {
            return
        }
        released = true
        timeoutGate.release()
        mainHandler.removeCallbacksAndMessages(null)
        // Capture and buffer are dropped here, while a conversion already queued still runs but
        // deletes its WAV instead of reporting.
        mAudioCapture?.stopCapture()
        mAudioCapture = null
        mTotalBuffer = null
    }

    @Synchronized
    fun startRecorder() {
        if (released) {
            return
        }
        // Restarting discards any unfinished capture and buffer without a callback, and the
        // schedule call below replaces any pending timeout.
        mTotalBuffer = null
        mStartTimeMills = System.currentTimeMillis()
        mAudioCapture?.stopCapture()
        mAudioCapture = NormalAudioCapture()
        mAudioCapture?.setOnAudioFrameCapturedListener(this)
        mAudioCapture?.startCapture()
        timeoutGate.schedule(RECORDING_TIMEOUT_MILLIS)
    }

    @Synchronized
    fun stopRecorder(isCancel:Boolean) {
        // The timeout is cancelled first so it cannot fire a second stop later.
        timeoutGate.cancel()
        // With no running capture, a normal stop reports the not-started failure, while a cancel
        // or a released recorder just clears state silently.
        if (!isRecording()) {
            mAudioCapture?.stopCapture()
            mAudioCapture = null
            mTotalBuffer = null
            if (!isCancel && !released) {
                mListener.onRecordFailed(0, context.getString(R.string.record_has_not_start))
                return
            }
            return
        }
        mAudioCapture?.stopCapture()
        mAudioCapture = null;
        // The buffer is moved into a local, so the worker job owns it and a new recording can
        // start meanwhile.
        val totalBuffer = mTotalBuffer;
        mTotalBuffer = null;

        // A cancel, a null buffer (no frame arrived) or a released recorder ends here with no
        // callback.
        if (!isCancel && totalBuffer != null && !released) {
            var duration = System.currentTimeMillis() - mStartTimeMills
            // Duration is wall-clock time since startRecorder; for example, 420 ms is reported as
            // too short and nothing is written.
            if (duration < 500) {
                mListener.onRecordFailed(0, context.getString(R.string.record_time_too_short))
                return
            }
            workScheduler.post(Runnable {
                var tempfile = File(AppStoragePaths.voiceCacheDir() + System.currentTimeMillis() + ".pcm")
                val wavFilePath = AppStoragePaths.voiceCacheDir() + System.currentTimeMillis() + ".wav"
                var success = false
                try {
                    // Success needs both the raw write and the conversion with the fixed arguments
                    // 16000, 16, 2; any exception counts as failure.
                    if (PcmToWavUtil.writeByteToFile(totalBuffer, tempfile)
                        && PcmToWavUtil(16000, 16, 2).pcmToWav(tempfile.path,wavFilePath)
                    ) {
                       success = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val wavSuccess = success
                // The temporary PCM file is deleted whether or not conversion worked.
                tempfile.delete()
                // Released is checked on the worker and again on the main thread, because release
                // can happen between the two; either way the WAV is deleted and no callback runs.
                if (released) {
                    File(wavFilePath).delete()
                    return@Runnable
                }
                mainHandler.post(Runnable {
                    if (released) {
                        File(wavFilePath).delete()
                        return@Runnable
                    }
                    if (wavSuccess) {
                        mListener.onRecordSuccess(wavFilePath, duration)
                    } else {
                        mListener.onRecordFailed(0, "Wav trans failed.")
                    }
                })
            })
        }
    }

}
