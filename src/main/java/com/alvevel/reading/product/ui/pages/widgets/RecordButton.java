/*
 * Shows a recording indicator and plays a start cue when recording begins. While recording, an
 * infinitely repeating animator sweeps progress from 0 to 1 every two seconds, and onDraw maps
 * that value to one of the frame drawables; otherwise the idle icon is drawn centred in the view.
 * Starting a recording also plays a raw-resource cue through a MediaPlayer that is created once,
 * and reports the cue's end to a RecordPlaybackListener, or reports it at once when playback is
 * disabled. The player is released, and the listener told it stopped, only when the view is
 * detached.
 */
package com.alvevel.reading.product.ui.pages.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import com.alvevel.reading.R;

public class RecordButton extends View {

    public interface RecordPlaybackListener {
        void onPlaybackComplete();

        void onPlaybackStopped();
    }

    /**
     * Built on the first startPlayback and reused until detach.
     */
    private MediaPlayer player;
    /**
     * 0 to 1 position in the frame cycle, written by the animator through setProgress.
     */
    private float progress;
    private boolean recording;
    private boolean playbackEnabled;
    private ObjectAnimator progressAnimator;
    private int[] recordingPictureIds;
    private int idleIconId;
    private Drawable[] recordingDrawables;
    private Drawable idleDrawable;
    private RecordPlaybackListener listener;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progress = 0.0f;
        this.recording = false;
        this.playbackEnabled = true;
        this.progressAnimator = null;
        this.recordingPictureIds = new int[]{
                R.drawable.icon_read_recording_1,
                R.drawable.icon_read_recording_2,
                R.drawable.icon_read_recording_3,
                R.drawable.icon_read_recording_4,
        };
        this.idleIconId = R.drawable.icon_read_record_idle;
        this.recordingDrawables = null;
        this.idleDrawable = null;
        this.listener = null;
        loadDrawables();
    }

    /**
     * onPlaybackStopped is sent even when no player was ever created.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    /**
     * Centres the drawable in the view: a 40x40 drawable in a 100x80 view is drawn from (30, 20).
     */
    private void drawCentered(Canvas canvas, Drawable drawable) {
        int width = this.getWidth();
        int height = this.getHeight();
        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();
        canvas.save();
        canvas.translate((width - dWidth) / 2, (height - dHeight) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * One-way: from then on no cue is loaded or started, and completion is reported at once.
     */
    public void disablePlayback() {
        this.playbackEnabled = false;
    }

    /**
     * Rebuilds the frame array from the current ids and sets bounds at the origin for
     * drawCentered.
     */
    private void loadDrawables() {
        Resources resources = getContext().getResources();
        this.recordingDrawables = new Drawable[this.recordingPictureIds.length];
        for (int i = 0; i < this.recordingPictureIds.length; i++) {
            int pictureId = this.recordingPictureIds[i];
            Drawable drawable = resources.getDrawable(pictureId);
            this.recordingDrawables[i] = drawable;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        this.idleDrawable = resources.getDrawable(this.idleIconId);
        this.idleDrawable.setBounds(0, 0, this.idleDrawable
                .getIntrinsicWidth(), this.idleDrawable.getIntrinsicHeight());
    }

    public void setRecordingIcons(int idleIconId, int[] recordingPictureIds) {
        // An empty set is ignored because onDraw needs at least one frame to index.
        if (recordingPictureIds == null || recordingPictureIds.length == 0) {
            return;
        }
        this.recordingPictureIds = recordingPictureIds;
        this.idleIconId = idleIconId;
        loadDrawables();
        invalidate();
    }

    private void startPlayback(RecordPlaybackListener listener) {
        // The listener is replaced on every call, even though the player is built only once.
        this.listener = listener;
        if (this.player == null) {
            this.player = new MediaPlayer();
            // Plays on the ring stream, so that stream's volume applies.
            this.player.setAudioStreamType(AudioManager.STREAM_RING);
            this.player.setOnCompletionListener(mediaPlayer -> {
                if (RecordButton.this.listener != null) {
                    RecordButton.this.listener.onPlaybackComplete();
                }
            });
            if (this.playbackEnabled) {
                try {
                    AssetFileDescriptor fd = getResources()
                            .openRawResourceFd(R.raw.start_record);
                    if (fd == null) {
                        // Returning here also skips the start call below.
                        return;
                    }
                    try {
                        this.player.setDataSource(fd.getFileDescriptor(), fd
                                .getStartOffset(), fd.getLength());
                    } finally {
                        // Closed even if setDataSource throws.
                        fd.close();
                    }
                    // Prepares synchronously, so start below can run right away.
                    this.player.prepare();
                } catch (Exception e) {
                    // Failures are only logged, and start is still attempted below.
                    e.printStackTrace();
                }
            }
        }
        if (this.playbackEnabled) {
            // Called on each recording start, so the prepared cue plays every time.
            player.start();
        } else if (this.listener != null) {
            // With no cue to play, the cue counts as finished at once.
            this.listener.onPlaybackComplete();
        }
    }

    public void startRecording(RecordPlaybackListener listener) {
        // Ignored while already recording, so only one progress animator exists.
        if (this.recording) {
            return;
        }
        recording = true;
        // The property name "progress" is resolved to setProgress; each 2000 ms sweep gives four
        // frames 500 ms apiece.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f);
        progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(2000);
        progressAnimator.start();
        startPlayback(listener);
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        // The cue player is left as is; only the animation stops.
        recording = false;
        progressAnimator.cancel();
        progressAnimator = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recording) {
            // With four frames, a progress of 0.6 gives floor(2.4) = 2; a progress of exactly 1.0
            // gives 4, which is clamped to 3 below.
            int count = (int) Math.floor(progress * recordingDrawables.length);
            if (count >= recordingDrawables.length) {
                count = recordingDrawables.length - 1;
            }
            drawCentered(canvas, recordingDrawables[count]);
        } else {
            drawCentered(canvas, idleDrawable);
        }
    }

    // setter for ObjectAnimator
    public void setProgress(float progress) {
        this.progress = progress;
        // Schedules a redraw on the next animation frame after each animated value.
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
