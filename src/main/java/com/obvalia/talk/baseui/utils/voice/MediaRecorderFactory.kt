package com.obvalia.talk.baseui.utils.voice

import android.media.MediaRecorder

/**
 * Makes the microphone recorders of the voice views: AAC in an MPEG-4 file (or AMR-NB in 3GP when
 * aac is false), one channel unless stereo. The caller sets the output file, prepares and starts.
 */
object MediaRecorderFactory {
    private const val AAC_SAMPLE_RATE = 44100
    private const val AMR_SAMPLE_RATE = 8000
    private const val DEFAULT_BIT_RATE = 64000

    @JvmStatic
    fun create(aac: Boolean, stereo: Boolean): MediaRecorder? = create(aac, stereo, DEFAULT_BIT_RATE)

    /**
     * Null when the system can't make a recorder.
     */
    @JvmStatic
    fun create(aac: Boolean, stereo: Boolean, bitRate: Int): MediaRecorder? = try {
        MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            if (aac) {
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(AAC_SAMPLE_RATE)
                setAudioEncodingBitRate(bitRate)
            } else {
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setAudioSamplingRate(AMR_SAMPLE_RATE)
            }
            setAudioChannels(if (stereo) 2 else 1)
        }
    } catch (e: RuntimeException) {
        null
    }
}
