/*
 * Animates a playing-audio icon by cycling through a list of image resources every 34 ms on the
 * view's own message queue. startAnimation posts a Runnable that reposts itself, and each run
 * advances frameIndex through eqIcons, wrapping at the end. stopAnimation, or detaching from the
 * window, removes the pending Runnable, and the last frame shown stays on screen.
 */
package cn.obvalia.talk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obvalia.talk.R;

/**
 * 当前播放的时语音播放动画
 */
public class WavingImageView extends ImageView {

    /**
     * Holds 58 frames: eq_0 up to eq_29, then back down through eq_28 to eq_1, so the loop rises
     * and falls without repeating the end frames. At 34 ms per frame, one cycle takes about 1.97
     * s.
     */
    private int[] eqIcons = {
            R.mipmap.icon_audio_play_eq_0,
            R.mipmap.icon_audio_play_eq_1,
            R.mipmap.icon_audio_play_eq_2,
            R.mipmap.icon_audio_play_eq_3,
            R.mipmap.icon_audio_play_eq_4,
            R.mipmap.icon_audio_play_eq_5,
            R.mipmap.icon_audio_play_eq_6,
            R.mipmap.icon_audio_play_eq_7,
            R.mipmap.icon_audio_play_eq_8,
            R.mipmap.icon_audio_play_eq_9,
            R.mipmap.icon_audio_play_eq_10,
            R.mipmap.icon_audio_play_eq_11,
            R.mipmap.icon_audio_play_eq_12,
            R.mipmap.icon_audio_play_eq_13,
            R.mipmap.icon_audio_play_eq_14,
            R.mipmap.icon_audio_play_eq_15,
            R.mipmap.icon_audio_play_eq_16,
            R.mipmap.icon_audio_play_eq_17,
            R.mipmap.icon_audio_play_eq_18,
            R.mipmap.icon_audio_play_eq_19,
            R.mipmap.icon_audio_play_eq_20,
            R.mipmap.icon_audio_play_eq_21,
            R.mipmap.icon_audio_play_eq_22,
            R.mipmap.icon_audio_play_eq_23,
            R.mipmap.icon_audio_play_eq_24,
            R.mipmap.icon_audio_play_eq_25,
            R.mipmap.icon_audio_play_eq_26,
            R.mipmap.icon_audio_play_eq_27,
            R.mipmap.icon_audio_play_eq_28,
            R.mipmap.icon_audio_play_eq_29,
            R.mipmap.icon_audio_play_eq_28,
            R.mipmap.icon_audio_play_eq_27,
            R.mipmap.icon_audio_play_eq_26,
            R.mipmap.icon_audio_play_eq_25,
            R.mipmap.icon_audio_play_eq_24,
            R.mipmap.icon_audio_play_eq_23,
            R.mipmap.icon_audio_play_eq_22,
            R.mipmap.icon_audio_play_eq_21,
            R.mipmap.icon_audio_play_eq_20,
            R.mipmap.icon_audio_play_eq_19,
            R.mipmap.icon_audio_play_eq_18,
            R.mipmap.icon_audio_play_eq_17,
            R.mipmap.icon_audio_play_eq_16,
            R.mipmap.icon_audio_play_eq_15,
            R.mipmap.icon_audio_play_eq_14,
            R.mipmap.icon_audio_play_eq_13,
            R.mipmap.icon_audio_play_eq_12,
            R.mipmap.icon_audio_play_eq_11,
            R.mipmap.icon_audio_play_eq_10,
            R.mipmap.icon_audio_play_eq_9,
            R.mipmap.icon_audio_play_eq_8,
            R.mipmap.icon_audio_play_eq_7,
            R.mipmap.icon_audio_play_eq_6,
            R.mipmap.icon_audio_play_eq_5,
            R.mipmap.icon_audio_play_eq_4,
            R.mipmap.icon_audio_play_eq_3,
            R.mipmap.icon_audio_play_eq_2,
            R.mipmap.icon_audio_play_eq_1
    };

    /**
     * The index of the frame last shown by the Runnable. It is not reset on stop, so a restart
     * continues where the loop left off.
     */
    private int frameIndex = 0;

    public WavingImageView(Context context) {
        this(context, null);
    }

    public WavingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WavingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInitialFrame();
    }

    @TargetApi(21)
    public WavingImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setInitialFrame();
    }

    private int getResourceId() {
        // The index is incremented before it is read, so the first frame after construction is
        // eqIcons[1]. After eqIcons[57], the index reaches 58, wraps to 0, and eq_0 is shown.
        frameIndex++;
        if (frameIndex >= eqIcons.length) {
            frameIndex = 0;
        }
        return eqIcons[frameIndex];
    }

    private void setInitialFrame() {
        // Until the first tick, the view shows eq_29.
        setImageResource(R.mipmap.icon_audio_play_eq_29);
    }

    private Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            setImageResource(getResourceId());
            // Each run schedules the next, so the chain continues until its callback is removed.
            postDelayed(frameUpdater, 34);
        }
    };

    public void startAnimation() {
        // Removing first keeps a second start from running two chains at once, which would double
        // the frame rate.
        removeCallbacks(frameUpdater);
        postDelayed(frameUpdater, 34);
    }

    public void stopAnimation() {
        removeCallbacks(frameUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the chain, so no frames are posted for a view that is no longer on screen.
        stopAnimation();
    }
}
