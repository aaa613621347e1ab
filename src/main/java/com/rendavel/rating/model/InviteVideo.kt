package com.rendavel.rating.model

/**
 * Holds a video URL, its duration and a status code, with empty or zero defaults.
 */
data class InviteVideo(val url: String = "", val duration: Int = 0, val status: Int = 0)
