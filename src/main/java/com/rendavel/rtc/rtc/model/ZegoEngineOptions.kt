/*
 * Groups bitrate, orientation, rotation, supervise and surface-reset flags into one value with
 * generated equality and copy.
 */
package com.rendavel.rtc.rtc.model

data class ZegoEngineOptions(
    val bitrate: Int,
    val orientation: Int,
    val isCameraRotated: Boolean,
    val isSuperviseMode: Boolean,
    val resetLocalSurface: Boolean,
    val resetRemoteSurface: Boolean
)
