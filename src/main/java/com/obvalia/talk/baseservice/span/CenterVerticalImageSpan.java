/*
 * Draws an image span centred on the text's vertical middle rather than on the baseline. getSize
 * grows the line's font metrics so a tall image fits, and draw moves the canvas so the image's
 * middle lies on the text's middle.
 */
package com.obvalia.talk.baseservice.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * An image in a text, drawn centred on the line's text height instead of sitting on the baseline.
 */
public class CenterVerticalImageSpan extends ImageSpan {

    public CenterVerticalImageSpan(@NonNull Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            int centre = textMetrics.ascent + textHeight / 2;
            // With ascent -20, descent 6 and a 40-pixel image, centre is -7 and the metrics grow
            // to ascent -27 and descent 13. An image shorter than the text leaves the metrics as
            // the text's own.
            fm.ascent = Math.min(textMetrics.ascent, centre - height / 2);
            fm.descent = Math.max(textMetrics.descent, centre + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is the bounds' right edge, so it is 0 for a drawable whose bounds were never
        // set.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        // y is the baseline, so with ascent -20 and descent 6 at y = 100 the centre is 93.
        int centre = y + (textMetrics.ascent + textMetrics.descent) / 2;
        canvas.save();
        canvas.translate(x, centre - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
