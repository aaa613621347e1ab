/*
 * Adds a text after the icon and length that VoicePlayView lays out in its horizontal row, so it
 * sits last; setPlayCount writes a number there, while taps, the icon and the player stay with the
 * parent class.
 */
package com.obvalia.talk.baseui.utils.voice.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

import java.util.Locale;

/**
 * A voice player row that also shows how often the voice was played.
 */
public class VoiceControlView extends VoicePlayView {
    private final TextView playCountText;

    public VoiceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playCountText = new TextView(context);
        // 12 dp of left padding, scaled by the screen density and truncated, e.g. 12 × 2.0 = 24
        // px.
        playCountText.setPadding((int) (12 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(playCountText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPlayCount(int count) {
        // The default locale decides the digits used for the number.
        playCountText.setText(String.format(Locale.getDefault(), "%d", count));
    }
}
