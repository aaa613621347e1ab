package com.rendavel.classroom.newroom.interfaces

import com.rendavel.classroom.base.bridge.callback.MediaPlayerRegisterCallback
import com.rendavel.classroom.base.player.MediaPlayer
import com.rendavel.classroom.base.player.callback.MediaPlayerCallBack
import com.rendavel.classroom.listener.VideoViewManager

/**
 * The classroom's media players as the page's player bridge drives them, plus the views that show
 * the players' videos and the teardown of all of them.
 */
interface IClassroomMediaPlayer : MediaPlayerRegisterCallback, MediaPlayerCallBack {

    /** The view a player's video goes to, by player id. */
    fun addVideoManager(playerId: Long, manager: VideoViewManager)

    fun getMediaPlayer(playerId: Long): MediaPlayer?

    /** Releases every player. */
    fun destroyResource()
}
