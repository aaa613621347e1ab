/*
 * Draws a custom horizontal slider on top of the platform SeekBar: a white background, a track
 * line, tick marks every 10 units, a thumb bitmap and a label showing the value divided by 10.
 * onMeasure fixes the height at 45dp and derives pixelsPerStep, endX and trackY, which both onDraw
 * and the touch handler rely on, so drawing and touch mapping only line up after a measure pass.
 * When editing is enabled, each touch event turns x into a progress value snapped down to
 * stepSize, redraws, and reports the value to the listener.
 */
package cn.obvalia.talk.module.order.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import talk.resources.base.ColorRes2;
import talk.resources.base.DrawableRes2;

public class CustomSeekBar extends SeekBar {

    private int measuredWidth;
    private int height;
    private int endX;

    private Bitmap thumbBitmap;
    private int thumbHalfWidth;
    private int thumbHalfHeight;

    /**
     * Color resource ids: index 0 is the track and tick color, index 1 is the label color.
     */
    private int[] colors = {ColorRes2.text_color_b2, ColorRes2.text_color_50};

    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint textPaint;

    /**
     * This view's own progress value, kept apart from the SeekBar's; setProgress, touch handling
     * and onDraw all read and write this field.
     */
    private int progress = 0;
    private int stepSize = 1;
    /**
     * Horizontal pixels per progress unit, computed in onMeasure; zero until the first measure.
     */
    private float pixelsPerStep = 0;

    private int trackY = 0;

    private boolean canModify;

    private CoursewareLoader responseListener;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes2.advice_seek_bar_thumb);
        thumbHalfWidth = thumbBitmap.getWidth() / 2;
        thumbHalfHeight = thumbBitmap.getHeight() / 2;

        trackPaint = new Paint(Paint.DITHER_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(getResources().getColor(colors[0]));
        trackPaint.setStrokeWidth(1);

        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.DITHER_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(colors[1]));

        thumbPaint = new Paint(Paint.DITHER_FLAG);
        thumbPaint.setAntiAlias(true);
    }

    /**
     * Rounds progress down to a multiple of stepSize by subtracting the remainder, e.g. 53 with
     * stepSize 5 becomes 50; stepSize must be non-zero because it is the modulo divisor.
     */
    private void snapProgressToStep() {
        if (progress % stepSize != 0) {
            int progressStepRemainder = progress % stepSize;
            progress = progress - progressStepRemainder;
        }
    }

    /**
     * Maps a touch x to progress: at or left of the track start gives 0, past endX gives the max,
     * and in between the offset from the track start divided by pixelsPerStep, truncated and then
     * snapped. For example width 1000, thumb width 40 and max 100 give pixelsPerStep 9.6 and endX
     * 980, so x 510 yields 490 / 9.6 = 51, snapped to 50 with stepSize 5.
     */
    private void updateProgressFromTouch(int x, int y) {
        if (x <= thumbHalfWidth) {
            progress = 0;
        } else if (x <= endX) {
            progress = (int) ((x - thumbHalfWidth) / pixelsPerStep);
            snapProgressToStep();
        } else {
            progress = getMax();
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared track paint is switched to white to clear the whole view, then back to the
        // track color before the line is drawn.
        trackPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), trackPaint);
        trackPaint.setColor(getResources().getColor(colors[0]));
        canvas.drawLine(thumbHalfWidth, trackY, endX, trackY, trackPaint);

        // Ticks fall every 10 units from 0; 0 and max get ticks of thumb half height and the rest
        // get half that. A max that is not a multiple of 10 gets no tick at its end, since the
        // loop stops at the last multiple of 10 not above max.
        for (int i = 0; i < getMax() + 1; i += 10) {
            if (i == 0 || i == getMax()) {
                canvas.drawLine(thumbHalfWidth + i * pixelsPerStep, trackY - thumbHalfHeight, thumbHalfWidth + i * pixelsPerStep, trackY, trackPaint);
            } else {
                canvas.drawLine(thumbHalfWidth + i * pixelsPerStep, trackY - thumbHalfHeight / 2, thumbHalfWidth + i * pixelsPerStep, trackY, trackPaint);
            }
        }
        // The bitmap's left edge is at progress * pixelsPerStep, which puts its centre at
        // thumbHalfWidth + progress * pixelsPerStep, the same x as the matching tick; its top is
        // trackY minus four thirds of the half height.
        canvas.drawBitmap(thumbBitmap, progress * pixelsPerStep, (height * 2 / 3 - thumbHalfHeight * 4 / 3), thumbPaint);
        // Label shows progress / 10 with one decimal, e.g. 35 becomes 3.5, drawn from the thumb's
        // left edge at a quarter of the height.
        canvas.drawText(String.format("%.1f", (float)progress / 10), progress * pixelsPerStep, height * 1 / 4, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        // Height is forced to 45dp whatever the parent asked; the width keeps the superclass's
        // measurement.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        setMeasuredDimension(measuredWidth, height);
        // The track spans the width minus one full thumb width, so the thumb's centre stays inside
        // the view at both ends; getMax() must be non-zero here.
        pixelsPerStep = (measuredWidth - thumbBitmap.getWidth()) / (getMax() * 1.0f);
        trackY = height * 2 / 3;
        endX = (int) (thumbHalfWidth + getMax() * pixelsPerStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With editing off, the event goes entirely to the SeekBar's own handling and the listener
        // is not called.
        if (!canModify) {
            return super.onTouchEvent(event);
        }

        // The superclass still sees the event, but its result is ignored and this view always
        // consumes the event; the listener gets the current progress after every action, including
        // ones other than down, move and up.
        super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateProgressFromTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(x, y);
                break;
            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(x, y);
                break;
        }
        responseListener.onProgress(progress);
        return true;
    }

    /**
     * Swaps between the normal and gray thumb images; there is no invalidate, so the new image
     * appears on the next redraw.
     */
    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
        if (canModify) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes2.advice_seek_bar_thumb);
        } else {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes2.advice_seek_bar_thumb_gray);
        }
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    public void setResponseOnTouch(CoursewareLoader listener) {
        responseListener = listener;
    }

    /**
     * A new step immediately snaps the current progress down to it and redraws.
     */
    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
        snapProgressToStep();
        this.invalidate();
    }
}
