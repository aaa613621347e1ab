package com.rendavel.classroom.old.model

/**
 * Where the white board photo's audio stands: not playing, playing, or paused.
 */
enum class PhotoAudioStatus {
    Idle,
    Playing,
    Pausing
}
