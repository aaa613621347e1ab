package com.obvalia.talk.baseui.utils.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording of a class in an order row: a voice on the server with its length, which a
 * single class's row shows without the length.
 */
public class VoiceOrderView extends VoicePlayView {

    public VoiceOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudio(String url, long durationSecs) {
        setAudio(url, (int) durationSecs);
    }

    public void setDurationVisible(boolean visible) {
        durationText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
