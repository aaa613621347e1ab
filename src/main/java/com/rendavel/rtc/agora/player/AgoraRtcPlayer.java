/*
 * Plays one local audio file at a time through Android's MediaPlayer and reports its lifecycle
 * through the callbacks set on it. open stops any earlier player and prepares a new one.
 * startPlayback, or play, which opens and then starts, begins playback and posts a progress task
 * on the main looper. That task reports position and duration every 500 ms until pause, stop,
 * completion or an error removes it. Positive loop counts are counted down in onCompletion, while
 * a negative count uses MediaPlayer's own looping. release stops playback, drops the callbacks and
 * marks the player released.
 */
package com.rendavel.rtc.agora.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.rendavel.rtc.rtc.RTCHelper;
import com.rendavel.rtc.rtc.RTCPlayer;

import io.agora.rtc2.RtcEngineEx;

/**
 * A remote user's media player of the Agora engine: plays a file, reports its state (1 playing,
 * 2 paused, 3 stopped), its progress every 500 ms while playing, and its end or failure.
 */
public class AgoraRtcPlayer implements RTCPlayer {
    /**
     * State codes passed as the state callback's second argument; notifyState always passes 0 as
     * the first.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;

    private final Context context;
    private final RtcEngineEx engine;
    /**
     * Main-looper handler, so the progress task and the progress callback run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnStateChangedCallback stateCallback;
    private OnProgressChangedCallback progressCallback;
    private PlayCompleteCallback completeCallback;
    private int loopCount;
    private boolean released;
    /**
     * Reposts itself every 500 ms; each start path removes it before posting, so only one copy
     * runs.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && progressCallback != null) {
                progressCallback.onProgress(getPosition(), player.getDuration());
            }
            // It reposts even with no player or callback; only removeCallbacks stops it.
            handler.postDelayed(this, 500);
        }
    };

    public AgoraRtcPlayer(Context context, RtcEngineEx engine) {
        this.context = context;
        this.engine = engine;
    }

    public boolean isReleased() {
        return released;
    }

    private void notifyState(int state) {
        if (stateCallback != null) {
            stateCallback.onStateChanged(0, state);
        }
    }

    @Override
    public void setStateChangedCallback(OnStateChangedCallback callback) {
        stateCallback = callback;
    }

    @Override
    public void setProgressChangedCallback(OnProgressChangedCallback callback) {
        progressCallback = callback;
    }

    @Override
    public void setPlayCompleteCallback(PlayCompleteCallback callback) {
        completeCallback = callback;
    }

    /**
     * loopCount is how many more times the file plays after the first; a negative count loops
     * until stopped.
     */
    @Override
    public int open(String resPath, int loopCount) {
        // Releases any earlier player and its progress task, so that player's state callback gets
        // STATE_STOPPED before the new file opens.
        stop();
        this.loopCount = loopCount;
        try {
            player = new MediaPlayer();
            player.setDataSource(RTCHelper.resolveAssetPath(context, resPath));
            // Only a negative count uses MediaPlayer looping, and a looping player does not call
            // onCompletion; positive counts are replayed by onCompletion instead.
            player.setLooping(loopCount < 0);
            player.setOnCompletionListener(mp -> onCompletion());
            player.setOnErrorListener((mp, what, extra) -> {
                handler.removeCallbacks(progressTask);
                if (completeCallback != null) {
                    completeCallback.onFailure(what, "play error: " + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            return 0;
        } catch (Exception e) {
            if (completeCallback != null) {
                completeCallback.onFailure(-1, String.valueOf(e.getMessage()));
            }
            return -1;
        }
    }

    private void onCompletion() {
        // Worked case: with loopCount 2 the file plays three times. The first completion leaves 1,
        // the second leaves 0, and the third stops and reports.
        if (loopCount > 0) {
            loopCount--;
            player.seekTo(0);
            player.start();
            return;
        }
        handler.removeCallbacks(progressTask);
        notifyState(STATE_STOPPED);
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    @Override
    public void startPlayback(long pos, boolean forcePlaybackRTCDownStream, int repeatCount) {
        if (player == null) {
            return;
        }
        if (pos > 0) {
            // A pos of 0 or less plays from the current position; the long is narrowed to int
            // milliseconds.
            player.seekTo((int) pos);
        }
        player.start();
        notifyState(STATE_PLAYING);
        // Removing before posting keeps a single progress task when playback is started twice.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void play(String rtcBgmPath, int loopCount, boolean needPlayForAI) {
        if (open(rtcBgmPath, loopCount) == 0) {
            // Starts only if open succeeded, from position 0.
            startPlayback(0, needPlayForAI, loopCount);
        }
    }

    @Override
    public void setSpeed(float speed) {
        // PlaybackParams exist from API 23; on older systems the speed stays unchanged.
        if (player != null && android.os.Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /** volume 0 to 100. */
    @Override
    public int setVolume(int volume) {
        if (player == null) {
            return -1;
        }
        // Clamps to 0..100 and scales: 150 becomes 1.0, 40 becomes 0.4 and -5 becomes 0.
        float v = Math.max(0, Math.min(100, volume)) / 100f;
        player.setVolume(v, v);
        return 0;
    }

    @Override
    public void setLooping(boolean loop) {
        // Turning looping off also clears any remaining positive count, so the current pass is the
        // last.
        loopCount = loop ? -1 : 0;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    @Override
    public void seek(long pos) {
        if (player != null) {
            player.seekTo((int) pos);
        }
    }

    @Override
    public void pause() {
        // Only a playing player is paused, so a second pause sends no extra state.
        if (player != null && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            notifyState(STATE_PAUSED);
        }
    }

    @Override
    public void resume() {
        // Any player that is not playing is started here, not only one that was paused.
        if (player != null && !player.isPlaying()) {
            player.start();
            notifyState(STATE_PLAYING);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            // A released MediaPlayer cannot be reused, so the field is cleared and the next open
            // builds a new one.
            player.release();
            player = null;
            notifyState(STATE_STOPPED);
        }
    }

    @Override
    public void release() {
        stop();
        // Callbacks are cleared after stop, so they still receive the final STATE_STOPPED.
        stateCallback = null;
        progressCallback = null;
        completeCallback = null;
        released = true;
    }

    /** Audio only: there is no picture to show. */
    @Override
    public void setRenderView(View view) {
    }
}
