/*
 * Clips its children to a rounded rectangle the size of the layout. The radius comes from the
 * corner_radius attribute or from setCornerSize in dp. Clipping can be switched off with
 * clip_enabled, and the children then draw as in a plain FrameLayout.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rendavel.businesslib.R;
import com.obvalia.utils.AndroidPlatformUtil;

public class CornerFrameLayout extends FrameLayout {

    float cornerRadius = 0;
    boolean clipEnabled = true;

    public CornerFrameLayout(Context context) {
        this(context, null);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            loadAttributes(context, attrs);
        }
    }
    /**
     * Reads the radius in pixels (default 0) and clipping (default on); it only runs when
     * attributes are given, so instances built in code keep the field defaults.
     */
    protected void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout);
        cornerRadius = array.getDimension(R.styleable.CornerFrameLayout_corner_radius, 0);
        clipEnabled = array.getBoolean(R.styleable.CornerFrameLayout_clip_enabled, true);
        array.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the measured size, so it follows resizes; a
        // radius of 0 gives a plain rectangular clip.
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
                cornerRadius, cornerRadius, Path.Direction.CW);
        // If the canvas rejects clipPath with UnsupportedOperationException, the children are
        // drawn unclipped rather than the draw failing.
        try {
            if (clipEnabled) {
                canvas.clipPath(path);
            }
        } catch (UnsupportedOperationException e) {

        }
        super.dispatchDraw(canvas);
    }

    /**
     * Takes dp and converts to pixels, unlike the XML attribute, which is already a pixel
     * dimension; invalidate redraws with the new clip.
     */
    public void setCornerSize(int radius) {
        this.cornerRadius = AndroidPlatformUtil.dpToPx(radius, getContext());
        invalidate();
    }
}
