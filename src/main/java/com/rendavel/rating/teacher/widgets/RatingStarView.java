/*
 * Draws five circles in a row, 24 dp wide and 20 dp apart, filling the first currentCount in amber
 * and the rest in light gray. A touch picks a count from its x position. setInitStar and touches
 * never let the count fall below leastCount, and a changed leastCount resets the count to it.
 */
package com.rendavel.rating.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars the teacher drags or taps to give; it never goes below the least count
 * (the stars the class already gave).
 */
public class RatingStarView extends View {
    private static final int MAX_COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int starSize;
    private final int innerMargin;
    private int leastCount;
    private int currentCount;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in pixels: at density 2 a star is 48 px and a gap is 40 px; the cast drops
        // fractions.
        starSize = (int) (24 * density);
        innerMargin = (int) (20 * density);
    }

    public int getLeastCount() {
        return leastCount;
    }

    public void setLeastCount(int leastCount) {
        if (leastCount != this.leastCount) {
            this.leastCount = leastCount;
            // Setting a new floor resets the selection to it; setting the same value leaves the
            // selection as it is.
            currentCount = leastCount;
            invalidate();
        }
    }

    public void setInitStar(int count) {
        currentCount = Math.max(count, leastCount);
        invalidate();
    }

    public double getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is five stars plus four gaps: at density 1, 5*24 + 4*20 = 200 px. Padding and
        // the parent's measure specs are not applied.
        setMeasuredDimension(MAX_COUNT * starSize + (MAX_COUNT - 1) * innerMargin, starSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // A star plus the gap after it makes one slot. At density 1 a slot is 44 px, so x =
            // 100 gives 100/44 = 2, plus 1, which is three stars; an x past the last star is
            // capped at 5.
            int count = Math.min(MAX_COUNT, (int) (event.getX() / (starSize + innerMargin)) + 1);
            setInitStar(count);
        }
        // Consuming every event keeps ACTION_MOVE events coming after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < MAX_COUNT; i++) {
            paint.setColor(i < currentCount ? Color.rgb(0xFF, 0xB4, 0x00) : Color.LTGRAY);
            // A circle's center is its slot's start plus half a star.
            float cx = i * (starSize + innerMargin) + starSize / 2f;
            canvas.drawCircle(cx, starSize / 2f, starSize / 2f, paint);
        }
    }
}
