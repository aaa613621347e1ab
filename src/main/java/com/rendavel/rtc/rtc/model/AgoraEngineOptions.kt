/*
 * Carries the channel profile, client role and web interoperability flag for an engine as one
 * value; the integer ranges are lint annotations, not run-time checks.
 */
package com.rendavel.rtc.rtc.model

import androidx.annotation.IntRange

data class AgoraEngineOptions(@IntRange(
    from = 0L,
    to = 1L
) val channelProfile: Int,
                              @IntRange(
                                  from = 1L,
                                  to = 2L
                              ) val role: Int,
                              val enableWebInteroperability: Boolean)
