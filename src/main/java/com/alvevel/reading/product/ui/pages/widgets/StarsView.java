/*
 * Draws three star glyphs in a row and shows a count by their transparency: lit stars are opaque
 * and the rest are dimmed. setStars clamps the count and either shows it at once or runs an int
 * animator. The animator feeds each value to showLit, so the stars light from the left.
 */
package com.alvevel.reading.product.ui.pages.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Three stars, the first "stars" of them lit. With animate the stars light one after another.
 */
public class StarsView extends LinearLayout {
    private static final int MAX_STARS = 3;
    private final TextView[] starViews = new TextView[MAX_STARS];
    private int stars;
    private ValueAnimator animator;

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_STARS; i++) {
            TextView star = new TextView(context);
            star.setText("\u2605");
            starViews[i] = star;
            addView(star);
        }
        showLit(0);
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars, boolean animate) {
        // Clamped to 0 to 3, e.g. 5 becomes 3 and -1 becomes 0.
        this.stars = Math.max(0, Math.min(MAX_STARS, stars));
        // An animation still running is cancelled so it cannot overwrite the new count.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || this.stars == 0) {
            showLit(this.stars);
            return;
        }
        animator = ValueAnimator.ofInt(0, this.stars);
        // 300 ms per star, e.g. 2 stars animate 0 to 2 over 600 ms and pass 0, 1 and 2 to showLit.
        animator.setDuration(300L * this.stars);
        animator.addUpdateListener(a -> showLit((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void showLit(int lit) {
        for (int i = 0; i < MAX_STARS; i++) {
            // Unlit stars stay visible at 30% alpha.
            starViews[i].setAlpha(i < lit ? 1f : 0.3f);
        }
    }
}
