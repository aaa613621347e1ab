/*
 * Room, user, signature and app identifiers passed to IRtcEngine.enterRoom.
 */
package com.rendavel.libtencentai.model

data class RtcEngineParams(
    val roomId: String,
    val userId: String,
    val userSig: String,
    val sdkAppId: Int
)
