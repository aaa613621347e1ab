// Stands in for a helper of the SSRC resampler in the app's video compression library (not in the
// first commit).
package com.obvalia.image.videocompressor.jssrc

object I0Bessel {
    /** The modified Bessel function I0(x), summed until the terms stop counting. */
    fun a(x: Double): Double {
        var sum = 1.0
        var term = 1.0
        var k = 1
        while (true) {
            term *= (x / 2 / k) * (x / 2 / k)
            sum += term
            if (term < sum * 1e-21) return sum
            k++
        }
    }
}
