/*
 * Listener for player state, position and error events, each tagged with the player's id.
 */
package com.rendavel.classroom.base.player.callback

interface MediaPlayerCallBack {

    fun onStateChanged(playerId: Long, state: Int)

    fun onPositionChanged(playerId: Long, position: Int)

    fun onPlayerError(playerId: Long, msg: String)
}
