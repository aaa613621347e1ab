/*
 * Five clickable stars that show a rating on a 0–10 scale, with two units per star. A click on
 * star i sets the rating to (i+1)*2 while modification is allowed. setRating, whether reached from
 * a click or from outside, selects the stars whose index is below the truncated rating/2.
 */
package com.rendavel.rating.student.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rendavel.rating.R;

public class DoRatingStarView extends FrameLayout implements View.OnClickListener {
    /**
     * initViews fills this in order from star1 to star5, so index i is the (i+1)th star. Any
     * layout used must contain all five ids.
     */
    private final View[] starViews = new View[5];
    private boolean canModify;
    /**
     * Returned unchanged by getRating, including odd or fractional values that cannot be shown
     * exactly.
     */
    private double rating;


    public DoRatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_do_rating_star, this);
        starViews[0] = findViewById(R.id.star1);
        starViews[1] = findViewById(R.id.star2);
        starViews[2] = findViewById(R.id.star3);
        starViews[3] = findViewById(R.id.star4);
        starViews[4] = findViewById(R.id.star5);

        for (int i = 0; i < 5; i ++) {
            starViews[i].setOnClickListener(this);
        }

        canModify = true;
    }

    public double getRating() {
        return this.rating;
    }

    @Override
    public void onClick(View v) {
        // When modification is off, clicks are ignored, but setRating still works for code.
        if (canModify){
            for (int i=0; i<5; i++) {
                if (v == starViews[i]) {
                    // Clicking the third star (i = 2) sets the rating to 6.
                    setRating((i+1)*2);
                }
            }
        }
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public void setRating(double rating) {
        this.rating = rating;
        // The rating is truncated, so 7.0 selects three stars while getRating still returns 7.0.
        // Values of 10 or more select all five stars, and values below 2 select none.
        int cnt = (int) (this.rating / 2.0);
        for (int i=0; i<5; i++) {
            starViews[i].setSelected(i<cnt);
        }
    }
}
