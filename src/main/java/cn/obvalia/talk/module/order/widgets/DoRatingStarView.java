/*
 * Shows five star views from an inflated layout and keeps a rating on a 0 to 10 scale, two points
 * per star. While editing is allowed, clicking a star sets the rating to that star's position
 * times two, and setRating updates which stars appear selected.
 */
package cn.obvalia.talk.module.order.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import talk.resources.base.IdRes;
import talk.resources.base.LayoutRes;

public class DoRatingStarView extends FrameLayout implements View.OnClickListener {

    private boolean canModify;
    private double rating;
    private View[] starViews;

    public DoRatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        starViews = new View[5];
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.view_star_do_rating, this);
        starViews[0] = this.findViewById(IdRes.star0);
        starViews[1] = this.findViewById(IdRes.star1);
        starViews[2] = this.findViewById(IdRes.star2);
        starViews[3] = this.findViewById(IdRes.star3);
        starViews[4] = this.findViewById(IdRes.star4);

        for (int i = 0; i < 5; i++) {
            starViews[i].setOnClickListener(this);
        }
        canModify = true;
    }

    public double getRating() {
        return this.rating;
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.trackClick(view);
        if (!this.canModify) {
            return;
        }

        // Each star maps to an even rating, e.g. the third star (index 2) gives 6.
        for (int i = 0; i < 5; i++) {
            if (view == starViews[i]) {
                setRating((i + 1) * 2);
            }
        }
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public void setRating(double rating) {
        this.rating = rating;

        // The number of selected stars is rating / 2, truncated, so 7 selects three stars and a
        // half star never shows; ratings above 10 select all five.
        int ratingInt = (int) (rating / 2);
        for (int i = 0; i < 5; i++) {
            starViews[i].setSelected(i < ratingInt);
        }
    }
}
