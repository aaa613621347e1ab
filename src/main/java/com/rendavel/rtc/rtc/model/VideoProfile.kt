package com.rendavel.rtc.rtc.model

/**
 * Encoder settings an engine applies in setVideoProfile: size, frame rate, bitrate (kbps) and
 * whether the sent image is mirrored.
 */
data class VideoProfile(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val bitrate: Int,
    val mirror: Boolean = false
) {
    companion object {
        val VIDEO_PROFILE_180X180 = VideoProfile(180, 180, 15, 100)
        val VIDEO_PROFILE_240X240 = VideoProfile(240, 240, 15, 140)
        val VIDEO_PROFILE_320X240 = VideoProfile(320, 240, 15, 200)
        val VIDEO_PROFILE_360X360 = VideoProfile(360, 360, 15, 260)
        val VIDEO_PROFILE_480X480 = VideoProfile(480, 480, 15, 400)
    }
}
