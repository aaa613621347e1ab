/*
 * Wraps one ExoPlayer in a full-size PlayerView with no on-screen controls, and registers itself
 * as the player's listener so the playing flag reaches Compose as state. Callers load a file with
 * setVideoFile, drive it with play and pause, and call releasePlayer when finished.
 */
package com.obvalia.compose.utils.video

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.obvalia.utils.LogEx
import java.io.File

class VideoPlayerHelper(
    val context: Context
) : Player.Listener {
    private val _isPlaying = mutableStateOf(false)

    val isPlaying: State<Boolean> = _isPlaying
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        LogEx.info("onIsPlayingChanged, isPlaying: $isPlaying")
        _isPlaying.value = isPlaying
    }

    /**
     * Must stay declared above playerView, because property initializers run in order and
     * playerView assigns this player.
     */
    private var exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build()
    val playerView: PlayerView = PlayerView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        player = exoPlayer
        useController = false
    }

    init {
        exoPlayer.addListener(this)
    }

    /**
     * A null file leaves the current media untouched.
     */
    fun setVideoFile(videoFile: File?) {
        videoFile?.absolutePath?.let {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(it)))
            exoPlayer.prepare()
        }
    }

    fun play() {
        // Always seeks to 0 first, so play after pause restarts the clip instead of resuming.
        if (!exoPlayer.isPlaying()) {
            exoPlayer.seekTo(0)
            exoPlayer.play()
        }
    }

    fun pause() {
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause()
        }
    }

    fun releasePlayer() {
        exoPlayer.release()
    }
}
