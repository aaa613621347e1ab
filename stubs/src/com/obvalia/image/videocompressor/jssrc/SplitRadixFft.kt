// Stands in for the real FFT of the SSRC resampler in the app's video compression library (not in
// the first commit). Same data layout as the split-radix rdft it replaces; ip and w are not needed.
package com.obvalia.image.videocompressor.jssrc

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class SplitRadixFft {

    /**
     * Real DFT of a[0 until n], n a power of two, in place. isgn 1: a[2k] = sum a[j] cos(2 pi jk/n),
     * a[2k+1] = sum a[j] sin(2 pi jk/n) for 0 < k < n/2, a[0] and a[1] the values at k = 0 and
     * n/2. isgn -1 undoes it, scaled by n/2.
     */
    @Suppress("UNUSED_PARAMETER")
    fun rdft(n: Int, isgn: Int, a: DoubleArray, ip: IntArray, w: DoubleArray) {
        val re = DoubleArray(n)
        val im = DoubleArray(n)
        if (isgn >= 0) {
            for (j in 0 until n) re[j] = a[j]
            fft(re, im, -1)
            a[0] = re[0]
            a[1] = re[n / 2]
            for (k in 1 until n / 2) {
                a[2 * k] = re[k]
                a[2 * k + 1] = -im[k]
            }
        } else {
            re[0] = a[0]
            re[n / 2] = a[1]
            for (k in 1 until n / 2) {
                re[k] = a[2 * k]
                im[k] = -a[2 * k + 1]
                re[n - k] = a[2 * k]
                im[n - k] = a[2 * k + 1]
            }
            fft(re, im, 1)
            for (j in 0 until n) a[j] = re[j] / 2
        }
    }

    /** Iterative radix-2 complex FFT; sign -1 forward, 1 inverse (unscaled). */
    private fun fft(re: DoubleArray, im: DoubleArray, sign: Int) {
        val n = re.size
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j xor bit
            if (i < j) {
                var t = re[i]; re[i] = re[j]; re[j] = t
                t = im[i]; im[i] = im[j]; im[j] = t
            }
        }
        var len = 2
        while (len <= n) {
            val angle = sign * 2 * PI / len
            for (start in 0 until n step len) {
                for (k in 0 until len / 2) {
                    val wr = cos(angle * k)
                    val wi = sin(angle * k)
                    val a = start + k
                    val b = a + len / 2
                    val xr = re[b] * wr - im[b] * wi
                    val xi = re[b] * wi + im[b] * wr
                    re[b] = re[a] - xr
                    im[b] = im[a] - xi
                    re[a] += xr
                    im[a] += xi
                }
            }
            len = len shl 1
        }
    }
}
