// Stands in for the dither and noise shaper of the SSRC resampler in the app's video compression
// library (not in the first commit): triangular dither, with first-order error feedback when the
// dither type is above 1.
package com.obvalia.image.videocompressor.jssrc

import java.util.Random
import kotlin.math.abs
import kotlin.math.roundToInt

class NoiseShaper {
    private var minval = Int.MIN_VALUE
    private var maxval = Int.MAX_VALUE
    private var amplitude = 0.0
    private var errors = DoubleArray(0)
    private val random = Random(0)

    /**
     * freq and pdfType are kept for the caller's sake: this shaper works the same at every rate.
     * noiseAmp is the dither's size in output steps.
     */
    @Suppress("UNUSED_PARAMETER")
    fun initShaper(freq: Int, channels: Int, minval: Int, maxval: Int, type: Int, pdfType: Int, noiseAmp: Double) {
        this.minval = minval
        this.maxval = maxval
        amplitude = noiseAmp
        errors = DoubleArray(channels)
    }

    /**
     * Quantizes value (in output steps) for channel ch, clipped to the range; peak keeps the
     * largest |value| seen.
     */
    fun doShaping(value: Double, peak: DoubleArray, type: Int, ch: Int): Int {
        peak[0] = maxOf(peak[0], abs(value))
        val shaped = if (type > 1) value - errors[ch] else value
        val dither = (random.nextDouble() - random.nextDouble()) * amplitude
        val out = (shaped + dither).roundToInt().coerceIn(minval, maxval)
        errors[ch] = out - shaped
        return out
    }
}
