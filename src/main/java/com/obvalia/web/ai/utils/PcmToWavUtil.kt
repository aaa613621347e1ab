package com.obvalia.web.ai.utils

import android.media.AudioFormat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes raw PCM audio as a WAV file: the PCM data after a 44-byte RIFF header for the given
 * sample rate, channel mask (AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO) and encoding
 * (AudioFormat.ENCODING_PCM_16BIT or ENCODING_PCM_8BIT).
 */
class PcmToWavUtil(
    private val sampleRate: Int,
    private val channelConfig: Int,
    private val audioFormat: Int
) {
    companion object {
        /**
         * Writes bytes to file, replacing it; false when it can't be written.
         */
        @JvmStatic
        fun writeByteToFile(bytes: ByteArray?, file: File): Boolean {
            if (bytes == null) return false
            return try {
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { it.write(bytes) }
                true
            } catch (e: IOException) {
                false
            }
        }
    }

    /**
     * Converts the PCM file inFilename to the WAV file outFilename; false when either can't be
     * read or written.
     */
    fun pcmToWav(inFilename: String, outFilename: String): Boolean {
        val channels = if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
        val bitsPerSample = if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) 8 else 16
        val byteRate = sampleRate.toLong() * channels * bitsPerSample / 8
        return try {
            FileInputStream(inFilename).use { input ->
                FileOutputStream(outFilename).use { output ->
                    val dataLen = input.channel.size()
                    output.write(header(dataLen, dataLen + 36, byteRate, channels, bitsPerSample))
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    private fun header(dataLen: Long, riffLen: Long, byteRate: Long, channels: Int, bits: Int): ByteArray {
        val h = ByteArray(44)
        fun text(at: Int, s: String) = s.forEachIndexed { i, c -> h[at + i] = c.code.toByte() }
        fun int(at: Int, v: Long, size: Int) {
            for (i in 0 until size) h[at + i] = (v shr (8 * i) and 0xff).toByte()
        }
        text(0, "RIFF"); int(4, riffLen, 4); text(8, "WAVE"); text(12, "fmt ")
        int(16, 16, 4); int(20, 1, 2); int(22, channels.toLong(), 2); int(24, sampleRate.toLong(), 4)
        int(28, byteRate, 4); int(32, (channels * bits / 8).toLong(), 2); int(34, bits.toLong(), 2)
        text(36, "data"); int(40, dataLen, 4)
        return h
    }
}
