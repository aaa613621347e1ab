/*
 * Takes the full width offered by the parent, sets its height to width divided by the ratio, and
 * measures each child to exactly that box.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedWHRatioFrameLayout extends FrameLayout {

    private float ratio;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = parentWidth;
        // Truncated toward zero: a width of 300 with ratio 1.5 gives a height of 200; the parent's
        // height spec is not consulted.
        int heightSize = (int) ((float) parentWidth / ratio);

        measureChildren(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        );

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * requestLayout makes the new ratio apply on the next measure pass.
     */
    public void setWHRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    protected FixedWHRatioFrameLayout() {
        super(null);
    }

    public FixedWHRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedWHRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
