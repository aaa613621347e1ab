package cn.cydevex.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A tappable stretch of text that hands the tap to a click listener. Underlined only when asked;
 * a color of 0 keeps the text's own color (callers color it with a span of their own).
 */
public class RendaVelClickableSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private final boolean underline;
    private final int color;

    public RendaVelClickableSpan(View.OnClickListener listener, boolean underline, int color) {
        this.listener = listener;
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        if (color != 0) {
            ds.setColor(color);
        }
        ds.setUnderlineText(underline);
    }
}
