/*
 * Clips everything its children draw to a rounded rectangle the size of the measured layout. The
 * radius comes from the corner_pixels attribute or from setCornerPixels, and it defaults to 0,
 * which gives square corners.
 */
package cn.obvalia.talk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obvalia.talk.R;

/**
 * 拐角的FrameLayout
 */
public class CornerFrameLayout extends FrameLayout {
    /**
     * A radius in pixels, used for both the x and the y corner radius.
     */
    int cornerPixels = 0;

    public CornerFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When the layout is built in code without attributes, the radius stays 0 until
        // setCornerPixels is called.
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout);
        // Read with getInteger, so the attribute is a plain integer taken as raw pixels and is not
        // scaled as a dimension.
        cornerPixels = ta.getInteger(R.styleable.CornerFrameLayout_corner_pixels, 0);
        // The TypedArray must be recycled once its values have been read.
        ta.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the measured size, so it follows resizes; for
        // example, 200×100 with a radius of 16 gives a 200×100 rectangle with 16px corners.
        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
                cornerPixels, cornerPixels, Path.Direction.CW);
        // The clip is applied before the children draw. The layout's own background is drawn
        // before dispatchDraw, so it is not clipped.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    /**
     * 修改圆角半径
     *
     * @param pixels 半径(像素)
     */
    public void setCornerPixels(int pixels) {
        cornerPixels = pixels;
        // Invalidating forces a redraw so the new radius is applied.
        invalidate();
    }
}
