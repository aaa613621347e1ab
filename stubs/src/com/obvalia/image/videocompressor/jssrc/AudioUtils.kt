// Stands in for the sample and WAV helpers of the SSRC resampler in the app's video compression
// library (not in the first commit).
package com.obvalia.image.videocompressor.jssrc

import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.roundToLong

object AudioUtils {

    private fun fullScale(bps: Int): Double = when (bps) {
        1 -> 128.0
        2 -> 32768.0
        3 -> 8388608.0
        else -> 2147483648.0
    }

    /**
     * Reads count samples of bps bytes from the buffer's position into out[offset..] as -1..1
     * (8-bit samples are unsigned).
     */
    fun readSamples(buffer: ByteBuffer, out: DoubleArray, offset: Int, count: Int, bps: Int, order: ByteOrder) {
        val base = buffer.position()
        for (i in 0 until count) {
            var value = 0L
            for (b in 0 until bps) {
                val index = if (order == ByteOrder.LITTLE_ENDIAN) b else bps - 1 - b
                value = value or ((buffer.get(base + i * bps + index).toLong() and 0xFF) shl (8 * b))
            }
            val signed = if (bps == 1) value - 128 else (value shl (64 - 8 * bps)) shr (64 - 8 * bps)
            out[offset + i] = signed / fullScale(bps)
        }
    }

    /**
     * Writes count samples of data[offset..] times gain as dbps-byte samples, clipped, then
     * flips the buffer; peak keeps the largest |sample| written (1 is full scale).
     */
    fun writeSamples(buffer: ByteBuffer, data: DoubleArray, offset: Int, count: Int, dbps: Int, gain: Double, order: ByteOrder, peak: DoubleArray) {
        val scale = fullScale(dbps)
        for (i in 0 until count) {
            val sample = data[offset + i] * gain
            peak[0] = maxOf(peak[0], abs(sample))
            var value = (sample * scale).roundToLong().coerceIn(-scale.toLong(), scale.toLong() - 1)
            if (dbps == 1) value += 128
            for (b in 0 until dbps) {
                val shift = if (order == ByteOrder.LITTLE_ENDIAN) 8 * b else 8 * (dbps - 1 - b)
                buffer.put(((value shr shift) and 0xFF).toByte())
            }
        }
        buffer.flip()
    }

    /** Writes the buffer from its position to its limit. */
    fun writeBuffers(output: OutputStream, buffer: ByteBuffer) {
        output.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining())
    }

    /** A 44-byte PCM WAV header with both sizes 0, to be set by updateWavHeader. */
    fun createWavHeader(channels: Int, sampleRate: Int, bitsPerSample: Int): ByteBuffer {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        val blockAlign = channels * bitsPerSample / 8
        header.put("RIFF".toByteArray()).putInt(0).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
        header.putInt(sampleRate).putInt(sampleRate * blockAlign).putShort(blockAlign.toShort())
        header.putShort(bitsPerSample.toShort())
        header.put("data".toByteArray()).putInt(0)
        header.flip()
        return header
    }

    /** The RIFF size and data size of a WAV file of fileSize bytes, each as 4 little-endian bytes. */
    fun updateWavHeader(fileSize: Int): Pair<ByteBuffer, ByteBuffer> {
        val riff = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(fileSize - 8)
        val data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(fileSize - 44)
        riff.flip()
        data.flip()
        return riff to data
    }
}
