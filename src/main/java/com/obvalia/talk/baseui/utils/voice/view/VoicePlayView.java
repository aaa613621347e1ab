package com.obvalia.talk.baseui.utils.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerActionListener;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerStatus;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface;
import com.obvalia.utils.FormatUtils;

/**
 * One voice (a file or an url) with its length: a tap plays it on the shared VoicePlayer, pauses
 * it, or goes on after a pause; the icon follows the player, and the listener hears each start,
 * continue, pause and stop.
 */
public class VoicePlayView extends LinearLayout implements VoicePlayerTagInterface,
        VoicePlayer.OnStatusChangedListener {
    private final ImageView playIcon;
    protected final TextView durationText;
    private TextView playTimesText;
    private String path = "";
    private VoicePlayerActionListener listener;

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.video_play);
        addView(playIcon, new LayoutParams(size, size));
        durationText = new TextView(context);
        durationText.setPadding(size / 3, 0, 0, 0);
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> onTap());
    }

    /** A voice on the server, durationSecs long. */
    public void setAudio(String url, int durationSecs) {
        setVoice(url, durationSecs);
    }

    /** A voice file, duration seconds long. */
    public void setVoice(String path, int duration) {
        VoicePlayer.getInstance().unregisterStatusListener(this.path, this);
        this.path = path == null ? "" : path;
        durationText.setText(FormatUtils.formatDuration(duration));
        VoicePlayer.getInstance().registerStatusListener(this.path, this);
        showStatus(isMine() ? VoicePlayer.getInstance().getStatus() : VoicePlayerStatus.kIdle);
    }

    /**
     * The voice that plays elsewhere (a row of a list), its length not known here: this view follows
     * the player for it and pauses or goes on with it.
     */
    public void setData(String path) {
        setVoice(path, 0);
        durationText.setText("");
    }

    /** How often the voice has been played, shown after its length. */
    public void setPlayTimes(int times) {
        if (playTimesText == null) {
            playTimesText = new TextView(getContext());
            playTimesText.setPadding(durationText.getPaddingLeft(), 0, 0, 0);
            addView(playTimesText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        playTimesText.setText(String.valueOf(times));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VoicePlayer.getInstance().unregisterStatusListener(path, this);
        VoicePlayer.getInstance().registerStatusListener(path, this);
        showStatus(isMine() ? VoicePlayer.getInstance().getStatus() : VoicePlayerStatus.kIdle);
    }

    @Override
    protected void onDetachedFromWindow() {
        VoicePlayer.getInstance().unregisterStatusListener(path, this);
        super.onDetachedFromWindow();
    }

    public void setOnVoicePlayerActionListener(VoicePlayerActionListener listener) {
        this.listener = listener;
    }

    @Override
    public String getUriTag() {
        return path;
    }

    /** Stops the player when it plays this view's voice. */
    public void stop() {
        if (isMine()) {
            VoicePlayer.getInstance().stop();
        }
    }

    private boolean isMine() {
        return !path.isEmpty() && path.equals(VoicePlayer.getInstance().getCurrentPath());
    }

    private void onTap() {
        if (path.isEmpty()) {
            return;
        }
        VoicePlayer player = VoicePlayer.getInstance();
        VoicePlayerStatus status = isMine() ? player.getStatus() : VoicePlayerStatus.kIdle;
        if (status == VoicePlayerStatus.kPlaying) {
            player.pause();
            report(VoicePlayerAction.kPause);
        } else if (status == VoicePlayerStatus.kPause) {
            player.resume();
            report(VoicePlayerAction.kContinue);
        } else if (status != VoicePlayerStatus.kPreparing) {
            player.play(getContext(), path);
            report(VoicePlayerAction.kStart);
        }
    }

    @Override
    public void onStatusChanged(VoicePlayerStatus status) {
        showStatus(status);
        if (status == VoicePlayerStatus.kIdle || status == VoicePlayerStatus.kComplete) {
            report(VoicePlayerAction.kStop);
        }
    }

    private void showStatus(VoicePlayerStatus status) {
        playIcon.setImageResource(status == VoicePlayerStatus.kPlaying || status == VoicePlayerStatus.kPreparing
                ? R.drawable.video_pause : R.drawable.video_play);
    }

    private void report(VoicePlayerAction action) {
        if (listener != null) {
            listener.onAction(this, action);
        }
    }
}
