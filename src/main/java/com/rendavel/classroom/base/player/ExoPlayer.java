/*
 * Plays one classroom media url through a media3 ExoPlayer while keeping the state numbers and
 * callbacks of its MediaPlayer base class. play builds a fresh player on each call. A listener
 * turns that player's ready, ended and error events into setState, onCompleted and onError. The
 * other methods act only while a player exists. The inherited speed field is applied both when the
 * player is built and on setSpeed, so a speed chosen before play carries into the next play.
 */
package com.rendavel.classroom.base.player;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.rendavel.classroom.base.model.MediaPlayerInfo;

/**
 * A classroom media player on ExoPlayer (media3), with the states of {@link MediaPlayer}.
 */
public class ExoPlayer extends MediaPlayer {
    /**
     * Null until play builds it and again after release, so each method that touches it checks for
     * null first.
     */
    private androidx.media3.exoplayer.ExoPlayer player;

    public ExoPlayer(@NonNull MediaPlayerInfo info) {
        super(info);
    }

    @Override
    public void play(String url, int position, boolean repeat) {
        // Releasing first means a second play never leaves an earlier player running beside the
        // new one.
        release();
        // Without a context no player can be built, so the call ends in STATE_ERROR with the
        // message "no context".
        if (context == null) {
            onError("no context");
            return;
        }
        player = new androidx.media3.exoplayer.ExoPlayer.Builder(context).build();
        player.setRepeatMode(repeat ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        if (surfaceView != null) {
            player.setVideoSurfaceView(surfaceView);
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Ready alone does not mean playing: after pause, playWhenReady is false, so a
                // later ready event (for instance after a seek) does not report playing again.
                if (playbackState == Player.STATE_READY && player != null && player.getPlayWhenReady()) {
                    setState(STATE_PLAYING);
                } else if (playbackState == Player.STATE_ENDED) {
                    onCompleted();
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                onError(String.valueOf(error.getMessage()));
            }
        });
        // A negative start is clamped, e.g. -500 becomes 0 ms; the int start is widened to the
        // long that setMediaItem takes.
        player.setMediaItem(MediaItem.fromUri(url), Math.max(position, 0));
        player.setPlaybackSpeed(speed);
        // Preparing is reported before prepare, so the callback sees preparing first and then
        // playing from the listener.
        setState(STATE_PREPARING);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void resume() {
        if (player != null && state == STATE_PAUSED) {
            player.play();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void seek(int position) {
        if (player != null) {
            // Unlike the base class, seeking is not held back while preparing, and the requested
            // position is reported at once rather than when the seek lands.
            player.seekTo(position);
            if (playerCallback != null) {
                playerCallback.onPositionChanged(getPlayerId(), position);
            }
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
        // Stopped is reported even when there is no player.
        setState(STATE_STOPPED);
    }

    @Override
    public int getPosition() {
        // The player's long position in ms is cast to int; 0 when there is no player.
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
