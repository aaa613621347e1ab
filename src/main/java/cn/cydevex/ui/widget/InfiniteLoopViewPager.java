package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that, with auto play on, moves to the next page every interval and goes back to the
 * first page after the last. It plays only while attached to a window.
 */
public class InfiniteLoopViewPager extends ViewPager {
    private boolean autoPlay;
    private long intervalMillSeconds = 5000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            schedule();
        }
    };

    public InfiniteLoopViewPager(Context context) {
        super(context);
    }

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    public void setIntervalMillSeconds(long intervalMillSeconds) {
        this.intervalMillSeconds = intervalMillSeconds;
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (autoPlay && isAttachedToWindow()) {
            postDelayed(next, intervalMillSeconds);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
