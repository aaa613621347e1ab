/*
 * Draws a tappable audio icon that plays or pauses one URL through the shared VoicePlayer and
 * mirrors that player's status. A click calls play or stop. The player reports statuses back
 * through onStatusChanged, which is the only place that starts the loading or playing animation,
 * and which tells an AudioStatusListener when playback ends unless the change is flagged silent.
 * Two ObjectAnimators drive custom properties that set the frame index or the rotation fraction,
 * and onDraw renders from those fields. The status listener is registered under the URL on play
 * and on attach, and removed on detach.
 */
package com.alvevel.reading.product.ui.pages.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerStatus;
import com.obvalia.utils.AndroidVersion;

import com.alvevel.reading.R;

public class AudioPlayButton extends View implements VoicePlayer.OnStatusChangedListener {
    /**
     * Drawn whenever the playing animation is not running, including under the loading spinner.
     */
    private Drawable staticDrawable;
    /**
     * Clicks do nothing while this is null or empty; it is also the key for the player's listener
     * registration.
     */
    private String audioUrl;
    /**
     * Set at once by play and stop and again by player statuses; a click toggles between play and
     * stop based on it.
     */
    private boolean playing;
    private AudioStatusListener statusListener;

    /**
     * Integer.MAX_VALUE is a sentinel meaning "use the middle of the view" when drawing.
     */
    private int centerX;
    private int centerY;

    private boolean playAnimating;
    /**
     * Index into playingDrawables of the frame shown while playAnimating is true.
     */
    private int currentPlayingPicture;
    private ObjectAnimator playingAnimator;
    private int[] playingIconIds;
    private Drawable[] playingDrawables;

    private String text;
    private Paint textPaint;
    /**
     * Integer.MAX_VALUE sentinels, as for centerX and centerY, select the default text position.
     */
    private int textX;
    private int textY;

    private boolean loading;
    /**
     * Fraction of a full turn, from 0 to 1, that the loading drawable is rotated.
     */
    private float loadingProgress;
    private ObjectAnimator loadingAnimator;
    private Drawable loadingDrawable;

    /**
     * True only while play or stop is running, so it mutes only statuses the player reports
     * synchronously inside that call.
     */
    private boolean silentUpdate;
    /**
     * When set, stop ends playback with VoicePlayer.stop instead of pause.
     */
    private boolean stopOnly;

    /**
     * Shifts by half the intrinsic size so the drawable's middle lands on (x, y); a 48x48 drawable
     * at (100, 60) is drawn from (76, 36). save and restore keep the translation from affecting
     * later draws.
     */
    private void drawCentered(Canvas canvas, Drawable drawable, int x, int y) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        canvas.save();
        canvas.translate(x - width / 2, y - height / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    private void init(Context context) {
        staticDrawable = null;
        playing = false;
        centerX = Integer.MAX_VALUE;
        centerY = Integer.MAX_VALUE;
        playAnimating = false;
        currentPlayingPicture = 0;
        playingAnimator = null;
        playingIconIds = new int[]{
                R.drawable.icon_read_audio_play_1,
                R.drawable.icon_read_audio_play_2,
                R.drawable.icon_read_audio_play_3,
        };
        // Sized here, but replaced by setIconResources a few steps later.
        playingDrawables = new Drawable[playingIconIds.length];

        textX = Integer.MAX_VALUE;
        textY = Integer.MAX_VALUE;

        Resources resources = getResources();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int textSize = AndroidVersion.dpToPx(15.0F, context);
        textPaint.setTextSize(textSize);

        // The third playing frame doubles as the static icon.
        setIconResources(playingIconIds, R.drawable.icon_read_audio_play_3);

        loading = false;
        loadingProgress = 0;
        loadingAnimator = null;
        // Bounds start at the origin so drawCentered can place the drawable by translation alone.
        loadingDrawable = resources.getDrawable(R.drawable.icon_read_loading_white);
        loadingDrawable.setBounds(0, 0, loadingDrawable.getIntrinsicWidth(), loadingDrawable
                .getIntrinsicHeight());

        silentUpdate = false;
        stopOnly = false;

        setOnClickListener(new OnClickListener() {
            @AutoClick
            @Override
            public void onClick(View view) {
                ClickTracker.trackClick(view);
                if (audioUrl == null || audioUrl.length() == 0) {
                    return;
                }
                // The listener can veto the click; it is given the current playing state so it can
                // tell a start from a stop.
                if (statusListener != null && !statusListener.canPlay(playing)) {
                    return;
                }
                // Passing true means statuses reported during this call do not trigger
                // onPlaybackEnded.
                if (playing) {
                    stop(true);
                } else {
                    play(true);
                }
            }
        });
    }

    private void startLoadingAnimation() {
        // Clears any running animation first so only one animator drives the view at a time.
        stopAnimations();
        loading = true;
        loadingAnimator = ObjectAnimator.ofFloat(this,
                new Property<AudioPlayButton, Float>(Float.class, "loadingProgress") {
                    @Override
                    public Float get(AudioPlayButton button) {
                        return button.loadingProgress;
                    }

                    @Override
                    public void set(AudioPlayButton button, Float value) {
                        button.setLoadingProgress(value);
                    }
                }, 0.0f, 1.0f);
        // One full turn per second, repeated until cancelled.
        loadingAnimator.setDuration(1000);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.start();
    }

    private void startPlayingAnimation() {
        stopAnimations();
        playAnimating = true;
        int target = playingDrawables.length;
        // With three frames the int value sweeps 0 to 3 over 1600 ms. Values 0, 1 and 2 each show
        // for about 533 ms, and 3 is reached only at the cycle's end, where
        // setCurrentPlayingPicture ignores it.
        playingAnimator = ObjectAnimator.ofInt(this,
                new Property<AudioPlayButton, Integer>(Integer.class, "currentPlayingPicture") {
                    @Override
                    public Integer get(AudioPlayButton button) {
                        return button.currentPlayingPicture;
                    }

                    @Override
                    public void set(AudioPlayButton button, Integer value) {
                        button.setCurrentPlayingPicture(value);
                    }
                }, 0, target);
        playingAnimator.setDuration(1600);
        playingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        playingAnimator.setInterpolator(new LinearInterpolator());
        playingAnimator.start();
    }

    /**
     * Both flags are cleared here as well as in each helper, so callers can rely on the view being
     * idle afterwards.
     */
    private void stopAnimations() {
        stopLoadingAnimation();
        stopPlayingAnimation();
        loading = false;
        playAnimating = false;
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        loading = false;
        invalidate();
    }

    private void stopPlayingAnimation() {
        if (playingAnimator != null) {
            playingAnimator.cancel();
            playingAnimator = null;
        }
        playAnimating = false;
        invalidate();
    }

    private void setCurrentPlayingPicture(int currentPlayingPicture) {
        // An out-of-range value keeps the previous frame, but a redraw is still scheduled.
        if (currentPlayingPicture >= 0 && currentPlayingPicture < playingDrawables.length) {
            this.currentPlayingPicture = currentPlayingPicture;
        }
        // Schedules the redraw for the next animation frame, so it can be called from the
        // animator's thread.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void setLoadingProgress(float progress) {
        loadingProgress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onStatusChanged(VoicePlayerStatus status) {
        // The shared player reports a finished file as kComplete: the play has ended as at kIdle.
        if (status == VoicePlayerStatus.kIdle || status == VoicePlayerStatus.kComplete) {
            // Both animations and the playing flag are cleared whichever one was active.
            stopPlayingAnimation();
            stopLoadingAnimation();
            playing = false;
            if (!silentUpdate) {
                // The listener is called later on the view's message queue, after this status
                // handling has returned.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusListener != null) {
                            statusListener.onPlaybackEnded(AudioPlayButton.this);
                        }
                    }
                });
            }
        } else if (status == VoicePlayerStatus.kPreparing) {
            // Shows the spinner until a later status replaces it.
            startLoadingAnimation();
        } else if (status == VoicePlayerStatus.kPlaying) {
            playing = true;
            // startPlayingAnimation cancels the loading spinner before starting the frame cycle.
            startPlayingAnimation();
        } else if (status == VoicePlayerStatus.kPause) {
            // A pause only clears the flag and leaves the animator state as it is.
            playing = false;
        }
    }

    /**
     * One-way; there is no call that turns it back off.
     */
    public void setStopOnly() {
        stopOnly = true;
    }

    public boolean isPlaying() {
        return playing;
    }


    public void play(boolean silentUpdate) {
        // Set before the player reports, so a second click that comes before kPlaying still stops.
        playing = true;
        this.silentUpdate = silentUpdate;
        // Registering before calling play lets the first status reach this view.
        VoicePlayer.getInstance().registerStatusListener(audioUrl, this);
        VoicePlayer.getInstance().play(getContext(), audioUrl);
        this.silentUpdate = false;
    }

    /**
     * Replaces the frame drawables; a staticIconId of 0 keeps the current static drawable.
     */
    public void setIconResources(int[] iconIds, int staticIconId) {
        playingDrawables = new Drawable[iconIds.length];
        Resources resources = getResources();
        for (int i = 0; i < playingDrawables.length; i++) {
            Drawable drawable = resources.getDrawable(iconIds[i]);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            playingDrawables[i] = drawable;
        }
        if (staticIconId != 0) {
            staticDrawable = resources.getDrawable(staticIconId);
            staticDrawable.setBounds(0, 0, staticDrawable.getIntrinsicWidth(), staticDrawable
                    .getIntrinsicHeight());
        }
    }

    /**
     * Does not invalidate; the new centre takes effect on the next draw.
     */
    public void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setTextPosition(int x, int y) {
        // Left alignment makes x the left edge of the text; by default the paint is centre-aligned
        // and x is the middle.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textX = x;
        textY = y;
    }

    /**
     * Animations stop at once rather than waiting for the player's status.
     */
    public void stop(boolean silentUpdate) {
        playing = false;
        this.silentUpdate = silentUpdate;
        stopAnimations();
        if (stopOnly) {
            VoicePlayer.getInstance().stop();
        } else {
            // Redraws the static icon before pausing.
            invalidate();
            VoicePlayer.getInstance().pause();
        }
        this.silentUpdate = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the registration, so it is restored here when a URL is known.
        if (audioUrl != null) {
            VoicePlayer.getInstance().registerStatusListener(audioUrl, this);
        }
        // Animators cancelled on detach keep their references, so they start again from here.
        if (loadingAnimator != null) {
            loadingAnimator.start();
        }
        if (playingAnimator != null) {
            playingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels without nulling the references, so onAttachedToWindow can restart them.
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        if (playingAnimator != null) {
            playingAnimator.cancel();
        }
        VoicePlayer.getInstance().removeListener(audioUrl, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // The centerX sentinel decides the default for both coordinates.
        int cx = centerX == Integer.MAX_VALUE ? (width / 2) : centerX;
        int cy = centerX == Integer.MAX_VALUE ? (height / 2) : centerY;
        if (playAnimating) {
            Drawable picture = playingDrawables[currentPlayingPicture];
            drawCentered(canvas, picture, cx, cy);
        } else {
            drawCentered(canvas, staticDrawable, cx, cy);
        }
        if (loading && loadingDrawable != null) {
            canvas.save();
            // Rotates around the icon's centre; a progress of 0.25 gives 90 degrees, and restore
            // undoes the rotation for the text.
            canvas.rotate(loadingProgress * 360, cx, cy);
            drawCentered(canvas, loadingDrawable, cx, cy);
            canvas.restore();
        }
        if (text != null && text.length() > 0) {
            int textWidth = (int) textPaint.measureText(text);
            int textHeight = (int) textPaint.getTextSize();
            int x = textX == Integer.MAX_VALUE ? (width / 2) : textX;
            // By default the baseline sits at (height - textSize) / 2; in a 100 px tall view with
            // a 40 px text size that is 30.
            int y = textY == Integer.MAX_VALUE ? ((height - textHeight) / 2) : textY;
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Receives clicks for approval and is told when playback ends with a status that was not
     * flagged silent.
     */
    public interface AudioStatusListener {
        boolean canPlay(boolean playing);

        void onPlaybackEnded(AudioPlayButton button);
    }

    public void setAudioStatusListener(AudioStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Does not move an existing listener registration; the new URL is registered on the next play
     * or attach.
     */
    public void setAudioUrl(String url) {
        audioUrl = url;
    }

    /**
     * Redraws at once; setTextColor does not, so call it before setText.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Constructor used when the view is inflated from a layout.
     */
    public AudioPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
