/*
 * Draws a filled circle, centred and as large as the shorter side allows, in a colour that
 * setBackgroundColor changes instead of the view background.
 */
package com.rendavel.classroom.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rendavel.classroom.R;

public class PictureBookCircleView extends View {

    private Paint paint;

    public PictureBookCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 120x80 view gives a centre of (60, 40) and a radius of 40.
        int cx = getMeasuredWidth() >> 1;
        int cy = getMeasuredHeight() >> 1;
        int radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The paint exists only after inflation, so onDraw and setBackgroundColor need the view to
        // come from XML.
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.picture_book_circle));
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
