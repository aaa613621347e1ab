/*
 * Lays children out left to right and wraps to a new line when the next child and its margins
 * would pass the width. With line_limit_enabled, onMeasure stops counting children once line_limit
 * lines are full and stores the count in visibleChildCount. onLayout places only that many, and
 * getChildAt can swap the last visible slot for an optional load-more view. Tapping that view
 * turns the limit off so later passes count every child, and the OnLayoutFinish listener learns
 * after each layout whether children were left out.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.rendavel.businesslib.R;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Parallel lists rebuilt on each onLayout: the views of each line and that line's height
     * including margins.
     */
    private List lines = new ArrayList();
    private List lineHeights = new ArrayList();
    private boolean lineLimitEnabled;
    private int lineLimit;

    //内部只显示指定的 childView, 其余的放弃显示
    private int visibleChildCount;
    private View loadMoreView;
    private OnLayoutFinish layoutFinishListener;

    /**
     * Whether the line limit applies now; it starts equal to lineLimitEnabled and is cleared when
     * the load-more view is tapped.
     */
    private boolean limitActive;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
            lineLimitEnabled = arr.getBoolean(R.styleable.FlowLayout_line_limit_enabled, false);
            lineLimit = arr.getInteger(R.styleable.FlowLayout_line_limit, 0);
            // Enabling the limit without a non-zero line_limit is rejected at inflation.
            if (lineLimitEnabled && lineLimit == 0) {
                throw new RuntimeException("The attr 'line_limit' must be specified!");
            }
            arr.recycle();
            limitActive = lineLimitEnabled;
        }
    }

    public boolean isLineLimitEnabled() {
        return lineLimitEnabled;
    }

    /** Whether the line limit hides some of the children (known once they are measured). */
    public boolean hasMore() {
        // The load-more view is a child too, so it is left out of the total: with 5 items plus
        // that view and 3 visible, this returns true.
        return limitActive && visibleChildCount < super.getChildCount() - (loadMoreView != null ? 1 : 0);
    }

    /**
     * Turns the limit back on, so a refilled layout is limited again even after load-more was
     * tapped.
     */
    public void reset() {
        removeAllViews();
        limitActive = lineLimitEnabled;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * While the limit applies, a load-more view exists and visibleChildCount is not exactly
     * getChildCount() - 1, index visibleChildCount - 1 answers with the load-more view, so
     * onLayout places it in the last visible slot instead of the child there; getChildCount still
     * counts the load-more view.
     */
    @Override
    public View getChildAt(int index) {
        if (!limitActive) {
            return super.getChildAt(index);
        } else if (loadMoreView != null && visibleChildCount == getChildCount() - 1) {
            return super.getChildAt(index);
        } else {
            if (index == visibleChildCount - 1) {
                if (loadMoreView == null) {
                    return super.getChildAt(index);
                } else {
                    return loadMoreView;
                }
            } else {
                return super.getChildAt(index);
            }
        }


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();

        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List lineViews = new ArrayList();
        // Only the first visibleChildCount children, as counted by the preceding onMeasure, are
        // placed.
        int cCount = visibleChildCount;

        for (int i = 0; i < cCount; ++i) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrapping rule as onMeasure, but compared against the laid-out width.
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;
                lineHeight = 0;
                lineViews = new ArrayList();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight,
                    childHeight + lp.topMargin + lp.bottomMargin);

            lineViews.add(child);
        }

        // Closes the last line, so lines holds at least one entry even with nothing visible.
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int tLeft = 0;
        int left = 0;
        int top = 0;
        int lineNum = lines.size();

        for (int i = 0; i < lineNum; ++i) {
            lineViews = (List) lines.get(i);
            lineHeight = (Integer) lineHeights.get(i);

            for (int j = 0; j < lineViews.size(); ++j) {
                View child = (View) lineViews.get(j);
                if(child.getVisibility() == GONE){
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            // Each line starts again at x = 0 and sits below the previous one by that line's
            // height.
            left = tLeft;
            top += lineHeight;
        }

        if (layoutFinishListener != null) {
            // Reports true when the line limit hides some of the children, as hasMore does.
            layoutFinishListener.onLayoutFinished(hasMore());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int layoutWidth = 0;
        int layoutHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        visibleChildCount = 0;
        // Number of lines opened so far, starting at 1.
        int viewCount = 1;
        boolean limitReached = false;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (lineWidth + childWidth > parentWidth) {
                // While the limit applies, the load-more view never opens a line or counts as
                // visible, and once the limit is reached, later children that fit on the current
                // line are not counted either.
                if (limitActive && (viewCount >= lineLimit || (loadMoreView != null && child.equals(loadMoreView)))) {
                    limitReached = true;
                } else {
                    viewCount++;
                    visibleChildCount++;

                    layoutWidth = Math.max(layoutWidth, lineWidth);
                    layoutHeight += lineHeight;
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                }
            } else {
                if (!limitReached && (loadMoreView == null || !child.equals(loadMoreView))) {
                    visibleChildCount++;
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }
            }

            // The final line is added only after the last child, so the totals include it.
            if (i == childCount - 1) {
                layoutWidth = Math.max(layoutWidth, lineWidth);
                layoutHeight += lineHeight;
            }
        }

        // An EXACTLY spec keeps the parent's size; otherwise the extent of the counted lines is
        // used.
        int finalWidth = parentWidth;
        if (widthMode != MeasureSpec.EXACTLY) {
            finalWidth = layoutWidth;
        }
        int finalHeight = parentHeight;
        if (heightMode != MeasureSpec.EXACTLY) {
            finalHeight = layoutHeight;
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Does nothing unless the limit is active; a previous load-more view is removed first, and the
     * new one gets 5 dp horizontal padding and is added as the last child.
     */
    public void setLoadMoreView(@NonNull final View view) {
        if (!limitActive) {
            return;
        }

        if (loadMoreView != null) {
            if (loadMoreView.hasFocus()) {
                loadMoreView.clearFocus();
            }
            removeView(loadMoreView);
        }
        loadMoreView = view;
        loadMoreView.setPadding(AndroidPlatformUtil.dpToPx(5, getContext()),0,AndroidPlatformUtil.dpToPx(5, getContext()),0);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the limit and removes the view, so the next measure pass counts every
                // child.
                limitActive = false;
                if (loadMoreView.hasFocus()) {
                    loadMoreView.clearFocus();
                }
                FlowLayout.this.removeView(loadMoreView);
                loadMoreView = null;
                FlowLayout.this.invalidate();
            }
        });
        addView(loadMoreView);
    }

    public void setOnLayoutFinish(OnLayoutFinish listener) {
        this.layoutFinishListener = listener;
    }

    /**
     * Fired at the end of every onLayout.
     */
    public static interface OnLayoutFinish {
        /**
         * @param linesLimited 是否有子 View 未显示
         */
        void onLayoutFinished(boolean linesLimited);
    }
}
