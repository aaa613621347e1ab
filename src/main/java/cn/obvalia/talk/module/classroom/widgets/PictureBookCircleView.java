/*
 * Draws a filled circle centered in the view with radius half the smaller side. setBackgroundColor
 * changes the circle's color and redraws instead of painting a background.
 */
package cn.obvalia.talk.module.classroom.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.obvalia.talk.module.classroom.classroom.ColorResources;

public class PictureBookCircleView extends View {

    private Paint paint;

    public PictureBookCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. measured 100x60 gives center 50,30 and radius 30.
        int cx = getMeasuredWidth() >> 1;
        int cy = getMeasuredHeight() >> 1;
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        paint = new Paint();
        paint.setColor(getResources().getColor(ColorResources.c_6CEB61));
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
