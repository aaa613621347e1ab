/*
 * Routes classroom media commands, keyed by player id, either to a local player (ExoPlayer or
 * MediaPlayer) or to a player fetched from the RTC engine, based on the info's useSdkPlayer flag.
 * Two maps hold the shared state: one holds an entry for every created player, and the other holds
 * view managers that receive a player's surface view. The view manager for an id must be
 * registered with addVideoManager before create, or before a player swap, for the view to be
 * attached. Each control method looks up the entry, picks a branch and returns a status code: 0
 * for done, 1 for an unknown id and -1 for an unsupported case. Player events from both kinds are
 * forwarded to the optional mediaPlayerCallBack.
 */
package com.rendavel.classroom.newroom.calback

import android.content.Context
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View

import cn.cydevex.ui.ViewUtil

import com.rendavel.classroom.base.helper.MediaHelper
import com.rendavel.classroom.base.model.MediaPlayerInfo
import com.rendavel.classroom.base.player.ExoPlayer
import com.rendavel.classroom.base.player.MediaPlayer
import com.rendavel.classroom.base.player.callback.MediaPlayerCallBack
import com.rendavel.classroom.base.player.callback.PlayCompleteCallback
import com.rendavel.classroom.helper.VideoLogHelper
import com.rendavel.classroom.listener.VideoViewManager
import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.rtc.RTCHelper
import com.rendavel.rtc.rtc.RTCPlayer
import com.obvalia.log.TKLog
import com.obvalia.utils.storage.AppKeyValueStore

/**
 * 课堂中媒体播放器的请求回调
 * @param context 上下文对象
 * @param rtcEngine 提供 rtc 能力的引擎对象
 * @param useExoPlayer 是否默认使用 exo 播放器
 * @param useSdkVideoPlayer 是否使用 sdk 提供的视频播放器
 * @param mediaPlayerCallBack 此类中的各种播放器行为将连带回调到此类中
 */
class ClassroomMediaPlayerCallback(
    private val context: Context,
    private val rtcEngine: () -> RTCEngine?,
    private val useExoPlayer: Boolean,
    private val useSdkVideoPlayer: Boolean,
    private val mediaPlayerCallBack: MediaPlayerCallBack? = null
) : IClassroomMediaPlayer {

    /**
     * Holds one entry per player id for both kinds. For SDK players the stored MediaPlayer is
     * built from the info only, and it is never given a context or callbacks. Its info decides the
     * branch, and the real RTC player is fetched from the engine on every call.
     */
    private var mMediaPlayers = HashMap<Long, MediaPlayer?>()
    /**
     * Filled only by addVideoManager and read by create and replacePlayer. destroy keeps these
     * entries, and only destroyResource clears them.
     */
    private var mPlayerUsers = HashMap<Long, VideoViewManager>()

    companion object {
        private const val MEDIA_PLAYER = "MediaPlayer"
    }

    /**
     * Returns null when the id is already present, so create skips a duplicate and still returns
     * 0. Otherwise it builds an ExoPlayer or a MediaPlayer, reports this object as its player
     * callback, and installs a failure handler that swaps the player kind.
     */
    private fun setUpMediaPlayer(
        context: Context,
        info: MediaPlayerInfo,
        useExoPlayer: Boolean
    ): MediaPlayer? {
        if (mMediaPlayers.containsKey(info.playerId)) {
            return null
        }
        val mediaPlayer = if (useExoPlayer) {
            ExoPlayer(info)
        } else {
            MediaPlayer(info)
        }
        mediaPlayer.setContext(context)
        mediaPlayer.setPlayerCallback(this)
        // The failure handler reports the error first and then decides on a swap using the
        // useExoPlayer value captured here. Replacement players are given this same handler. For
        // example, a message containing "-38" from a MediaPlayer stores true and swaps in an
        // ExoPlayer. A message without "-38", such as "timeout", from an ExoPlayer stores false
        // and swaps in a MediaPlayer. A "-38" message while useExoPlayer is true causes no swap.
        mediaPlayer.setPlayCompleteCallback(object : PlayCompleteCallback {
            override fun onComplete() {
            }

            override fun onFailure(playerId: Long, msg: String) {
                onPlayerError(playerId, msg)
                if (!TextUtils.isEmpty(msg) && msg.contains("-38")) {
                    if (!useExoPlayer) {
                        AppKeyValueStore.putBoolean(
                            "play_media_use_exoplayer",
                            true,
                            true
                        )

                        //change to exoplayer
                        val player = ExoPlayer(info)
                        player.setContext(context)
                        player.setPlayerCallback(this@ClassroomMediaPlayerCallback)
                        player.setPlayCompleteCallback(this)
                        replacePlayer(playerId, player)
                    }
                } else if (useExoPlayer) {
                    AppKeyValueStore.putBoolean(
                        "play_media_use_exoplayer",
                        false,
                        true
                    )
                    //change to origin media player
                    val player = MediaPlayer(info)
                    player.setContext(context)
                    player.setPlayerCallback(this@ClassroomMediaPlayerCallback)
                    player.setPlayCompleteCallback(this)
                    replacePlayer(playerId, player)
                }
                TKLog.info(MEDIA_PLAYER, msg)
            }
        })
        return mediaPlayer
    }

    /**
     * Releases the old entry before storing the new one, so only one player per id stays live. The
     * new surface view is made visible and handed over only when a view manager is registered for
     * the id. Otherwise the method returns early and the view is not attached.
     */
    private fun replacePlayer(playerId: Long, player: MediaPlayer) {
        mMediaPlayers[playerId]?.release()
        mMediaPlayers[playerId] = player
        if (player.hasSurfaceView()) {
            val videoViewManager = mPlayerUsers[playerId] ?: return
            ViewUtil.setVisible(true, player.surfaceView)
            videoViewManager.setUpVideoView(player.surfaceView)
        }
    }

    /**
     * Returns null when the engine or its player for this id is missing. create then removes the
     * entry it stored and returns -1. The size argument receives the count of existing SDK
     * players, so the first SDK player gets 0 and the second gets 1.
     */
    private fun setUpRtcPlayer(
        context: Context,
        playerId: Long,
        audioEnable: Boolean,
        size: Int
    ): View? {
        val engine = rtcEngine.invoke()
        val rtcPlayer = engine?.getPlayer(playerId)

        if (rtcPlayer != null) {
            val surfaceView = SurfaceView(context)
            rtcPlayer.startPlayback(
                playerId,
                audioEnable, size
            )

            // The state callback ignores its first argument and reports with the outer playerId.
            // The progress callback truncates the Long position to Int.
            rtcPlayer.setStateChangedCallback(RTCPlayer.OnStateChangedCallback { _, state ->
                onStateChanged(playerId, state)
            })
            rtcPlayer.setProgressChangedCallback(
                RTCPlayer.OnProgressChangedCallback { position, _ ->
                    onPositionChanged(playerId, position.toInt())
                })

            rtcPlayer.setPlayCompleteCallback(object : RTCPlayer.PlayCompleteCallback {
                override fun onComplete() {
                }

                // Reports with the id that the RTC player passes in, which shadows the outer
                // playerId.
                override fun onFailure(playerId: Long, msg: String) {
                    onPlayerError(playerId, msg)
                }
            })

            // The same SurfaceView is both set as the render target and returned, so create can
            // hand it to the view manager.
            rtcPlayer.setRenderView(surfaceView)
            return surfaceView
        }
        return null
    }

    /**
     * Replaces any manager already registered for the id. A manager added after create gets no
     * view until the player is replaced.
     */
    override fun addVideoManager(playerId: Long, manager: VideoViewManager) {
        mPlayerUsers[playerId] = manager
    }

    override fun create(
        info: MediaPlayerInfo?
    ): Int {
        if (info != null) {

            // A video that asks for the SDK player is sent to a local player when SDK video
            // playback is disabled. This changes the info object the caller passed in.
            if (info.isVideo && info.useSdkPlayer() && !useSdkVideoPlayer) {

                info.setUseSdkPlayer(false)
            }

            if (info.useSdkPlayer()) {

                val engine = rtcEngine.invoke()
                if (engine == null) {
                    TKLog.info(MEDIA_PLAYER, "create error: not supported")
                    return -1
                }

                // For an id that already exists, the method reports success without setting
                // anything up again.
                if (mMediaPlayers.containsKey(info.playerId)) {
                    return 0
                }

                // Counts only entries whose info uses the SDK player. Local players do not count
                // toward the limit.
                var mediaPlayerCount = 0
                val set: Set<Map.Entry<Long, MediaPlayer?>> = mMediaPlayers.entries
                for ((_, value) in set) {
                    if ((value != null) && (value.info.useSdkPlayer())) {
                        mediaPlayerCount++
                    }
                }

                // Suppose three SDK entries are already stored and the engine is named "zego". The
                // fourth SDK create then returns -1. Other engine names have no cap here.
                if (mediaPlayerCount >= 3 &&
                    engine.getEngineDesc().engineName == "zego"
                ) {
                    TKLog.info(MEDIA_PLAYER, "The number of MediaPlayer exceeds the limit")
                    return -1
                }

                val player = MediaPlayer(info)
                // The entry is stored before the RTC view is set up. If setup fails, the entry is
                // removed before -1 is returned.
                mMediaPlayers.put(info.playerId, player)

                val surfaceView =
                    setUpRtcPlayer(context, info.playerId, info.audioEnabled(), mediaPlayerCount)
                // Success does not require a view manager. Without one, the view is created but
                // not attached.
                if (surfaceView != null) {
                    val videoViewManager = mPlayerUsers[info.playerId]
                    if (videoViewManager != null) {
                        videoViewManager.setUpVideoView(surfaceView)
                        VideoLogHelper.log("ClassroomMediaPlayer: 120")
                    }
                    return 0
                }
                mMediaPlayers.remove(info.playerId)
                return -1
            } else {

                // Local branch: a null result means the id already exists, and the method falls
                // through to return 0.
                val player =
                    setUpMediaPlayer(context, info, useExoPlayer)
                if (player != null) {
                    mMediaPlayers.put(info.playerId, player)

                    if (player.hasSurfaceView()) {
                        val surfaceView = player.surfaceView
                        val videoViewManager = mPlayerUsers[player.playerId]
                        if (videoViewManager != null) {
                            ViewUtil.setVisible(true, surfaceView)
                            videoViewManager.setUpVideoView(surfaceView)
                            VideoLogHelper.log("ClassroomMediaPlayer 188")
                        }
                    }
                }
            }
        }
        // A null info also returns 0.
        return 0
    }

    override fun destroy(
        playerId: Long
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return 1
        }

        // Local players are stopped and released, while SDK players are released through
        // the engine. The view manager registered for the id is kept.
        if (!mediaPlayer.info.useSdkPlayer()) {
            mediaPlayer.stop()
            mediaPlayer.release()
        } else {
            val engine = rtcEngine.invoke()

            if (engine != null) {
                engine.getPlayer(playerId)?.let {
                    engine.getPlayer(playerId).release()
                }
            }
        }
        mMediaPlayers.remove(playerId)
        return 0
    }

    /**
     * Releases only local players and does not call release on RTC players through the engine.
     * Both maps are cleared, so view managers must be registered again before new players can show
     * video.
     */
    override fun destroyResource() {
        val set: Set<Map.Entry<Long, MediaPlayer?>> = mMediaPlayers.entries
        for ((_, value1) in set) {
            val mediaPlayer = value1
            if (mediaPlayer?.info != null) {
                if (!mediaPlayer.info.useSdkPlayer()) {
                    mediaPlayer.release()
                }
            }
        }
        mMediaPlayers.clear()
        mPlayerUsers.clear()
    }

    /**
     * Only sets looping on the RTC player. In the code shown here it does not start playback. For
     * a local player it returns 0 without doing anything. It returns -1 when the engine or the RTC
     * player is missing.
     */
    override fun directPlay(
        playerId: Long,
        repeat: Boolean
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return 1
        }
        if (!mediaPlayer.info.useSdkPlayer()) {
            return 0
        }
        val engine = rtcEngine.invoke() ?: return -1
        val rtcPlayer = engine.getPlayer(playerId) ?: return -1
        rtcPlayer.setLooping(repeat)
        return 0
    }

    override fun getDuration(url: String?): Long {

        if (url != null) {
            if (url.startsWith("http")) {
                return MediaHelper.readDuration(url)
            } else if (url.startsWith("file://")) {
                return MediaHelper.readDuration(RTCHelper.getLocalFilePath(context, url))
            }
        }
        return -1
    }

    override fun getMediaPlayer(playerId: Long): MediaPlayer? {
        return mMediaPlayers[playerId]
    }

    /**
     * Returns -1 for an unknown id or a missing RTC player. The RTC position is a Long and is
     * truncated to Int.
     */
    override fun getPosition(
        playerId: Long
    ): Int {
        var postion = -1
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return postion
        }

        if (mediaPlayer.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val player = enegine?.getPlayer(playerId)
            if (player != null) {
                return player.position.toInt()
            } else {
                TKLog.info(MEDIA_PLAYER, "getPosition error: not supported")
            }
        } else {
            postion = mediaPlayer.position
        }
        return postion
    }

    /**
     * Reads the state of the stored entry, which for SDK players is the wrapper's state and not
     * one fetched from the engine. Returns -1 for an unknown id.
     */
    override fun getState(
        playerId: Long
    ): Int {
        return mMediaPlayers[playerId]?.state ?: -1
    }

    /**
     * These three forwarders receive events from local players, which were given this object as
     * their callback, and from the RTC player lambdas. They do nothing when no mediaPlayerCallBack
     * was given.
     */
    override fun onPlayerError(playerId: Long, msg: String) {
        mediaPlayerCallBack?.onPlayerError(playerId, msg)
    }

    override fun onPositionChanged(playerId: Long, position: Int) {
        mediaPlayerCallBack?.onPositionChanged(playerId, position)
    }

    override fun onStateChanged(playerId: Long, state: Int) {
        mediaPlayerCallBack?.onStateChanged(playerId, state)
    }

    override fun pause(
        playerId: Long
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return 1
        }

        // Checked before either branch, using the stored entry's state. A state of 5 returns 2 and
        // nothing is paused.
        if (mediaPlayer.state == 5) {
            return 2
        }
        // When the RTC player is missing, this only logs and still returns 0. resume, seek and
        // stop behave the same way.
        if (mediaPlayer.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val rtcPlayer = enegine?.getPlayer(playerId)
            if (rtcPlayer != null) {
                rtcPlayer.pause()
            } else {
                TKLog.info(MEDIA_PLAYER, "pause error: not supported")
            }
        } else {
            mediaPlayer.pause()
        }
        return 0
    }

    /**
     * Checks run in order: an unknown id returns 1, then a null url returns 2. Unlike pause, a
     * missing RTC player returns -1 here.
     */
    override fun play(
        playerId: Long,
        url: String?,
        position: Int,
        repeat: Boolean
    ): Int {
        val player = mMediaPlayers[playerId]
        if (player == null) {
            TKLog.info(MEDIA_PLAYER, "player not found")
            return 1
        }
        if (url == null) {
            TKLog.info(MEDIA_PLAYER, "url is null")
            return 2
        }
        if (player.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val rtcPlayer = enegine?.getPlayer(playerId)
            if (rtcPlayer != null) {
                rtcPlayer.play(url, position, repeat)
            } else {
                TKLog.info(MEDIA_PLAYER, "play error: not supported")
                return -1
            }
        } else {
            player.play(url, position, repeat)
        }
        return 0
    }

    /**
     * Local players are not preloaded and get 0. SDK players return the result of open directly.
     */
    override fun preload(
        playerId: Long,
        url: String?,
        position: Int
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            TKLog.info(MEDIA_PLAYER, "player not found.")
            return 1
        }

        if (url == null) {
            TKLog.info(MEDIA_PLAYER, "url is null.")
            return 2
        }

        if (mediaPlayer.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val rtcPlayer = enegine?.getPlayer(playerId)
            if (rtcPlayer != null) {
                return rtcPlayer.open(url, position)
            }
            TKLog.info(MEDIA_PLAYER, "play error: not supported.")
            return -1
        }
        return 0
    }

    override fun resume(
        playerId: Long
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return 1
        }

        if (mediaPlayer.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val rtcPlayer = enegine?.getPlayer(playerId)
            if (rtcPlayer != null) {
                rtcPlayer.resume()
            } else {
                TKLog.info(MEDIA_PLAYER, "resume error: not supported")
            }
        } else {
            mediaPlayer.resume()
        }
        return 0
    }

    override fun seek(
        playerId: Long,
        position: Int
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return 1
        }
        if (mediaPlayer.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val player = enegine?.getPlayer(playerId)
            if (player != null) {
                player.seek(position.toLong())
            } else {
                TKLog.info(MEDIA_PLAYER, "seek error: not supported")
            }
        } else {
            mediaPlayer.seek(position)
        }
        return 0
    }

    /**
     * Returns 1 both for an unknown id and for a missing engine or RTC player. A local player only
     * has its speed property set.
     */
    override fun setSpeed(
        playerId: Long,
        speed: Float
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer != null) {
            if (!mediaPlayer.info.useSdkPlayer()) {
                mediaPlayer.speed = speed
                return 0
            }

            val engine = rtcEngine.invoke()
            val player = engine?.getPlayer(playerId)
            if (player != null) {
                player.setSpeed(speed)
                return 0
            }
        }
        return 1
    }

    /**
     * Volume is applied only to SDK players. Local entries, unknown ids and missing RTC players
     * all return -1, and SDK players return the value from setVolume.
     */
    override fun setVolume(
        playerId: Long,
        volume: Int
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return -1
        }
        if (mediaPlayer.info.useSdkPlayer()) {

            val enegine = rtcEngine.invoke()

            val player = enegine?.getPlayer(playerId)
            if (player != null) {
                return player.setVolume(volume)
            }
        }
        return -1
    }

    /**
     * Stopping keeps the map entry, so the player can be played again. Only destroy removes the
     * entry.
     */
    override fun stop(
        playerId: Long
    ): Int {
        val mediaPlayer = mMediaPlayers[playerId]
        if (mediaPlayer == null) {
            return 1
        }

        if (mediaPlayer.info.useSdkPlayer()) {
            val enegine = rtcEngine.invoke()
            val rtcPlayer = enegine?.getPlayer(playerId)
            if (rtcPlayer != null) {
                rtcPlayer.stop()
            } else {
                TKLog.info(MEDIA_PLAYER, "stop error: not supported")
            }
        } else {
            mediaPlayer.stop()
        }
        return 0
    }
}
