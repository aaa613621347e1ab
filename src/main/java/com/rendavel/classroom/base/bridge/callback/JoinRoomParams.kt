package com.rendavel.classroom.base.bridge.callback

/**
 * Holds the room id, vendor, bitrate, optional key, preview and isLookClass flags, and uid that
 * RoomCallback.joinRoom receives.
 */
data class JoinRoomParams(
    val roomID: Long,
    val vendor: Int,
    val bitrate: Int,
    val key: String?,
    val preview: Boolean,
    val isLookClass: Boolean,
    val uid: Long,
)
