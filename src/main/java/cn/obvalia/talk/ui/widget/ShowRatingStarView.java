/*
 * Draws a read-only five-star rating from a score on a ten-point scale, picking tiny or small star
 * images and setting each star to full, half or gray.
 */
package cn.obvalia.talk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppInstance;

public class ShowRatingStarView extends FrameLayout {

    /**
     * Filled in the order of the ids star0 to star4, which is the order showRating walks.
     */
    private ImageView starViews[] = new ImageView[5];

    public ShowRatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateStars(context);
    }

    private void inflateStars(Context context) {
        LayoutInflater.from(context).
                inflate(R.layout.view_star_show_rating, this);

        starViews[0] = (ImageView) findViewById(R.id.star0);
        starViews[1] = (ImageView) findViewById(R.id.star1);
        starViews[2] = (ImageView) findViewById(R.id.star2);
        starViews[3] = (ImageView) findViewById(R.id.star3);
        starViews[4] = (ImageView) findViewById(R.id.star4);
    }

    public void showRating(double rating, boolean showTinyRating) {
        // the rating covers two points per star
        rating /= 2;
        Bitmap starBitmap = showTinyRating ? AppInstance.bitmapLoader().loadBitmap(R.drawable.tiny_star) : AppInstance.bitmapLoader().loadBitmap(R.drawable.small_star);
        Bitmap halfStartBitmap = showTinyRating ? AppInstance.bitmapLoader().loadBitmap(R.drawable.tiny_star_half) : AppInstance.bitmapLoader().loadBitmap(R.drawable.small_star_half);
        Bitmap grayStarBitmap = showTinyRating ? AppInstance.bitmapLoader().loadBitmap(R.drawable.tiny_star_gray) : AppInstance.bitmapLoader().loadBitmap(R.drawable.small_star_gray);

        // Star i is full when the halved score exceeds i + 0.5, half when it exceeds i, and gray
        // otherwise. For example, 7 becomes 3.5, giving three full stars, one half and one gray,
        // while 6 becomes 3 and leaves star 3 gray because both tests are strict.
        for (int i = 0; i < 5; ++i) {
            if ( i + 0.5 < rating) {
                starViews[i].setImageBitmap(starBitmap);
            } else if (i < rating) {
                starViews[i].setImageBitmap(halfStartBitmap);
            } else {
                starViews[i].setImageBitmap(grayStarBitmap);
            }
        }
    }

    /**
     * Always uses the small star images.
     */
    public void setRating(double rating) {
        showRating(rating, false);
    }
}
