/*
 * Wraps one android.media.MediaPlayer for the classroom page and reports each state change and
 * failure through playerCallback, while playCompleteCallback hears when a play ends or fails. For
 * a video, setContext must come before play, because only setContext creates the SurfaceView the
 * picture is drawn on. play releases any earlier player, prepares the new one asynchronously and
 * starts it in the prepared listener. pause, resume, seek, getPosition and applySpeed gate on the
 * state field. In the shown code, only setState changes that field. ExoPlayer reuses these fields
 * and callbacks.
 */
package com.rendavel.classroom.base.player;

import android.content.Context;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.rendavel.classroom.base.model.MediaPlayerInfo;
import com.rendavel.classroom.base.player.callback.MediaPlayerCallBack;
import com.rendavel.classroom.base.player.callback.PlayCompleteCallback;

/**
 * One media player of the classroom page on the device's own player (android.media.MediaPlayer).
 * States reported to the page: 0 idle, 1 preparing, 2 playing, 3 paused, 4 stopped, 5 completed,
 * -1 failed. A video player shows its picture in its own SurfaceView.
 */
public class MediaPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_ERROR = -1;

    protected final MediaPlayerInfo info;
    protected Context context;
    protected MediaPlayerCallBack playerCallback;
    protected PlayCompleteCallback playCompleteCallback;
    protected SurfaceView surfaceView;
    /**
     * Read by pause, resume, seek, getPosition and applySpeed to refuse calls that the current
     * state does not allow.
     */
    protected int state = STATE_IDLE;
    /**
     * Kept across plays, so a speed set at any time is applied when the next play reaches playing.
     */
    protected float speed = 1f;
    private android.media.MediaPlayer player;

    public MediaPlayer(@NonNull MediaPlayerInfo info) {
        this.info = info;
    }

    public MediaPlayerInfo getInfo() {
        return info;
    }

    public long getPlayerId() {
        return info.getPlayerId();
    }

    public void setContext(Context context) {
        this.context = context;
        // The SurfaceView is made once and only for video players, so later calls with another
        // context keep the first view, and a null context leaves it unset.
        if (info.isVideo() && context != null && surfaceView == null) {
            surfaceView = new SurfaceView(context);
        }
    }

    public void setPlayerCallback(MediaPlayerCallBack callback) {
        this.playerCallback = callback;
    }

    public void setPlayCompleteCallback(PlayCompleteCallback callback) {
        this.playCompleteCallback = callback;
    }

    public boolean hasSurfaceView() {
        return surfaceView != null;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public int getState() {
        return state;
    }

    /**
     * Each state change passes here, so the page hears every transition in order.
     */
    protected void setState(int state) {
        this.state = state;
        if (playerCallback != null) {
            playerCallback.onStateChanged(getPlayerId(), state);
        }
    }

    protected void onError(String message) {
        // The error state is set before either callback runs, so both callbacks see getState() as
        // STATE_ERROR.
        setState(STATE_ERROR);
        if (playerCallback != null) {
            playerCallback.onPlayerError(getPlayerId(), message);
        }
        if (playCompleteCallback != null) {
            playCompleteCallback.onFailure(getPlayerId(), message);
        }
    }

    protected void onCompleted() {
        // Completed is set before onComplete runs; onComplete carries no player id, unlike
        // onFailure.
        setState(STATE_COMPLETED);
        if (playCompleteCallback != null) {
            playCompleteCallback.onComplete();
        }
    }

    /** Plays url from position (ms), looping when repeat. */
    public void play(String url, int position, boolean repeat) {
        release();
        player = new android.media.MediaPlayer();
        try {
            player.setDataSource(url);
            player.setLooping(repeat);
            if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                // A surface that is already valid is attached now; otherwise attaching waits for
                // surfaceCreated.
                if (holder.getSurface() != null && holder.getSurface().isValid()) {
                    player.setDisplay(holder);
                } else {
                    final android.media.MediaPlayer target = player;
                    holder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(@NonNull SurfaceHolder h) {
                            // Removing itself makes this a one-shot callback, so a later recreated
                            // surface does not attach again.
                            h.removeCallback(this);
                            // If play or release has run since, player no longer equals target, so
                            // the stale player is not attached to the surface.
                            if (player == target) {
                                target.setDisplay(h);
                            }
                        }

                        @Override
                        public void surfaceChanged(@NonNull SurfaceHolder h, int format, int width, int height) {
                        }

                        @Override
                        public void surfaceDestroyed(@NonNull SurfaceHolder h) {
                        }
                    });
                }
            }
            player.setOnPreparedListener(mp -> {
                // Seeks only for a positive start, e.g. 0 or -1 both play from the beginning.
                if (position > 0) {
                    mp.seekTo(position);
                }
                mp.start();
                // State becomes playing before applySpeed, which acts only in that state, so a
                // speed set earlier takes effect here.
                setState(STATE_PLAYING);
                applySpeed();
            });
            player.setOnCompletionListener(mp -> onCompleted());
            player.setOnErrorListener((mp, what, extra) -> {
                onError("play error: (" + what + ", " + extra + ")");
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            });
            // Preparing is reported before prepareAsync, so the page sees preparing and then
            // playing from the prepared listener.
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource or prepareAsync ends in the error state with the exception's
            // message, or the text "null" when it has none.
            onError(String.valueOf(e.getMessage()));
        }
    }

    public void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (player != null && state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void seek(int position) {
        // Seeking is refused until the player is prepared; the reported position is the requested
        // one, sent at once.
        if (player != null && state != STATE_IDLE && state != STATE_PREPARING) {
            player.seekTo(position);
            if (playerCallback != null) {
                playerCallback.onPositionChanged(getPlayerId(), position);
            }
        }
    }

    public void stop() {
        if (player != null) {
            // An IllegalStateException from stop is swallowed, and stopped is reported anyway.
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        setState(STATE_STOPPED);
    }

    public int getPosition() {
        // Before the player is prepared, the position reads as 0.
        if (player == null || state == STATE_IDLE || state == STATE_PREPARING) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Only a playing player is given the speed, because a non-zero speed given to a paused
        // android.media.MediaPlayer starts it playing; otherwise the value waits in speed for the
        // next prepared play.
        if (player != null && state == STATE_PLAYING) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void release() {
        // Leaves state as it was; with player null, later pause, resume and seek do nothing and
        // getPosition returns 0.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
