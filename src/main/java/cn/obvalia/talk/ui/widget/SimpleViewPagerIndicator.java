package cn.obvalia.talk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width tab titles over a view pager, with a bar under the current one that follows
 * the pager's scroll. One tab may carry a red point; tapping a title reports its position.
 */
public class SimpleViewPagerIndicator extends LinearLayout {
    public interface OnItemClick {
        void onItemClick(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles = new String[0];
    private int redPointPosition = -1;
    private int scrollPosition;
    private float scrollOffset;
    private OnItemClick onItemClick;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(Color.BLACK);
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(this.titles[i]);
            tv.setOnClickListener(v -> {
                if (onItemClick != null) {
                    onItemClick.onItemClick(position);
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        invalidate();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The tab that shows a red point; -1 for none. */
    public void setRedPointPosition(int position) {
        redPointPosition = position;
        invalidate();
    }

    public int getRedPointPosition() {
        return redPointPosition;
    }

    /** Follows the pager: the bar sits under position, moved on by offset (0 to 1) of a tab. */
    public void setScrollOffset(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.length == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) titles.length;
        float left = tabWidth * (scrollPosition + scrollOffset);
        float height = getResources().getDisplayMetrics().density * 2;
        canvas.drawRect(left, getHeight() - height, left + tabWidth, getHeight(), paint);
        if (redPointPosition >= 0 && redPointPosition < titles.length) {
            float radius = height * 2;
            int old = paint.getColor();
            paint.setColor(Color.RED);
            canvas.drawCircle(tabWidth * (redPointPosition + 1) - radius * 2, radius * 2, radius, paint);
            paint.setColor(old);
        }
    }
}
