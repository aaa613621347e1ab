package com.rendavel.classroom.base.player.callback

/**
 * The end of one play of a device player: it finished, or it failed with a message.
 */
interface PlayCompleteCallback {
    fun onComplete()

    fun onFailure(playerId: Long, msg: String)
}
