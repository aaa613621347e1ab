/*
 * Plays views one at a time as horizontal slide animations, queueing any that arrive while one is
 * running. `currentItem` is non-null while a slide is in progress. `removeItemRunnable` starts the
 * next queued item, or clears `currentItem` when the queue is empty. Each view is removed from the
 * layout after its own animation ends, so two views can overlap on screen briefly.
 */
package com.obvalia.livebroadcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvalia.utils.AndroidVersion;

import java.util.ArrayList;

public class SlidingView extends RelativeLayout {

    private class SlidingItem {
        private View view;
        private int duration;

        SlidingItem(View view, int duration) {
            this.view = view;
            this.duration = duration;
        }

        public View getView() {
            return view;
        }

        int getDuration() {
            return duration;
        }
    }

    public SlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * FIFO queue; items are taken from index 0 in the order `addItem` received them.
     */
    private ArrayList<SlidingItem> pendingItems = new ArrayList<>();
    private SlidingItem currentItem;
    /**
     * Drops any still-posted copies of itself before advancing, so only one pending advance exists
     * at a time.
     */
    private Runnable removeItemRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(removeItemRunnable);
            if (!pendingItems.isEmpty()) {
                currentItem = pendingItems.get(0);
                pendingItems.remove(currentItem);
                showItem(currentItem);
            } else {
                currentItem = null;
            }
        }
    };

    public SlidingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets sliding children draw outside this view's bounds while they enter and leave.
        setClipChildren(false);
    }

    /**
     * Moves from x = `distance` to x = -`duration` over (`duration` + screen width) × 3 ms. The
     * next item is scheduled after `duration` × 3 ms. For example, with a duration of 200 and a
     * screen width of 1080, the slide lasts 3840 ms and the next one starts after 600 ms.
     */
    private TranslateAnimation createSlideAnimation(int distance, int duration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(distance, -duration, 0f, 0f);
        translateAnimation.setDuration((duration + AndroidVersion.getScreenWidth(getContext())) * 3/1);
        postDelayed(removeItemRunnable, duration * 3/1);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // Keeps the view at its end position until `onAnimationEnd` removes it.
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    private void showItem(final SlidingItem item) {
        // The start offset is this view's width minus its left padding. For example, 1000 − 20
        // gives 980px.
        int width = getRight() - getLeft() - getPaddingLeft();
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(item.getView(), layoutParams);
        TranslateAnimation translateAnimation = createSlideAnimation(width, item.getDuration());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the animation callback, so the view
                // hierarchy is changed after the callback returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        item.getView().clearAnimation();
                        removeView(item.getView());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        item.getView().startAnimation(translateAnimation);
    }

    /**
     * Shows the view at once when nothing is playing; otherwise it waits in the queue.
     */
    public void addItem(View view, int duration) {
        if (currentItem == null) {
            currentItem = new SlidingItem(view, duration);
            showItem(currentItem);
        } else {
            pendingItems.add(new SlidingItem(view, duration));
        }
    }
}
