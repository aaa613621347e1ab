/*
 * Converts a current volume and a maximum into a ratio rounded half-up to three decimals,
 * returning 0 when either value is zero or negative.
 */
package com.obvalia.web

import java.math.BigDecimal
import java.math.RoundingMode

object AudioVolumeRatio {

    @JvmStatic
    fun calculate(currentVolume: Int, maxVolume: Int): Float {
        if (currentVolume > 0 && maxVolume > 0) {
            // Clamping caps the ratio at 1, so 12 of 10 gives 1.0, while 2 of 3 gives 0.667.
            val current = kotlin.math.min(currentVolume, maxVolume)

            return BigDecimal
                .valueOf(current.toLong())
                .divide(
                    BigDecimal.valueOf(maxVolume.toLong()),
                    3,
                    RoundingMode.HALF_UP
                ).toFloat()
        }

        return 0.0f
    }
}
