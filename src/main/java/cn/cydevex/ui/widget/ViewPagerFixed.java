package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose touch handling survives the "pointerIndex out of range" that ViewPager throws
 * when a child (a zoomable picture) takes part of a multi-touch gesture: such an event is dropped.
 * Its page turns may be slowed: a fixed duration for every turn, or else the pager's own duration
 * times a factor.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private double scrollDurationFactor = 1;
    private int customizeScrollDuration;
    private boolean scrollerInstalled;

    /** Every page turn takes the pager's own duration times factor (unless a fixed one is set). */
    public void setScrollDurationFactor(double factor) {
        scrollDurationFactor = factor;
        installScroller();
    }

    /** Every page turn takes this many milliseconds; 0 goes back to the pager's own. */
    public void setCustomizeScrollDuration(int duration) {
        customizeScrollDuration = duration;
        installScroller();
    }

    private void installScroller() {
        if (scrollerInstalled) {
            return;
        }
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, customizeScrollDuration > 0
                            ? customizeScrollDuration : (int) (duration * scrollDurationFactor));
                }
            });
            scrollerInstalled = true;
        } catch (Exception e) {
            // the pager keeps its own scroller and durations
        }
    }
}
