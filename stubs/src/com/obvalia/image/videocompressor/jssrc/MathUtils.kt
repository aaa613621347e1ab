// Stands in for a helper of the SSRC resampler in the app's video compression library (not in the
// first commit): Kaiser-windowed low-pass filter design.
package com.obvalia.image.videocompressor.jssrc

import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object MathUtils {

    /** Kaiser's beta for a stop-band attenuation of aa dB. */
    fun alpha(aa: Double): Double = when {
        aa <= 21 -> 0.0
        aa <= 50 -> 0.5842 * (aa - 21).pow(0.4) + 0.07886 * (aa - 21)
        else -> 0.1102 * (aa - 8.7)
    }

    /** Kaiser window of length len at tap n (centred on 0); iBeta is I0(alpha). */
    fun win(n: Int, len: Int, alpha: Double, iBeta: Double): Double {
        val r = 2.0 * n / (len - 1)
        if (r * r > 1) return 0.0
        return I0Bessel.a(alpha * sqrt(1 - r * r)) / iBeta
    }

    /** Tap n of the ideal low-pass filter with cut-off lpf Hz at fs Hz. */
    fun hnLpf(n: Int, lpf: Double, fs: Double): Double {
        val t = 1 / fs
        if (n == 0) return 2 * lpf * t
        return sin(2 * PI * lpf * n * t) / (PI * n)
    }

    fun gcd(a: Int, b: Int): Int {
        var x = a
        var y = b
        while (y != 0) {
            val r = x % y
            x = y
            y = r
        }
        return x
    }
}
