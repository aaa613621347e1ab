package com.rendavel.rating.model

/**
 * The state of a class's playback video ("videostatus"): none, being transcoded, ready. An
 * unknown value reads as kNon.
 */
enum class VideoStatus(val value: Int) {
    kNon(0),
    kTransCoding(1),
    kSuccess(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): VideoStatus = values().firstOrNull { it.value == value } ?: kNon
    }
}
