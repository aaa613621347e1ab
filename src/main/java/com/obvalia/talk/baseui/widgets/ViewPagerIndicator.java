package com.obvalia.talk.baseui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title row of a view pager: one title per page, a bar under the current title that follows
 * the pager's scrolling, and a red point on at most one title. A click on a title is handed to the
 * item-click listener with the title's index.
 */
public class ViewPagerIndicator extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int redPointSize;
    private OnItemClickListener onItemClickListener;
    private int scrollPosition;
    private float scrollOffset;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.BLACK);
        indicatorHeight = dp(2);
        redPointSize = dp(6);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Replaces the titles; each title takes an equal share of the width. */
    public void setTitles(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            FrameLayout item = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            item.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            View redPoint = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            redPoint.setBackground(dot);
            redPoint.setVisibility(View.GONE);
            item.addView(redPoint, new FrameLayout.LayoutParams(redPointSize, redPointSize,
                    Gravity.TOP | Gravity.END));
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(index);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Shows the red point on the title at position alone; a position out of range (-1) clears it. */
    public void setRedPointPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout item = (FrameLayout) getChildAt(i);
            item.getChildAt(1).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    /** Moves the bar: offset is the pager's fraction of the way from position to the next page. */
    public void onScrolled(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /** The same move as onScrolled, under the name some pages call it by. */
    public void moveIndicator(int position, float offset) {
        onScrolled(position, offset);
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float itemWidth = (float) getWidth() / count;
        float left = (scrollPosition + scrollOffset) * itemWidth;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + itemWidth, getHeight(),
                indicatorPaint);
    }
}
