/*
 * Shows a row of five star images that reflects a star count. setStars lights the first N stars
 * and, depending on showUnlit, shows or removes the rest; playStarAnimation animates the most
 * recently lit star, and getNextStarPoint reports where the next star sits. The count stored by
 * setStars is the state the other two methods read, and stars are addressed 1-based through
 * getStarImage. A background given to this view is drawn on the inner content view, not on the
 * frame itself.
 */
package cn.obvalia.talk.module.classroom.classroom.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvalia.talk.baselogic.R;

import lib.talk.classroom.widget.anim.StarAnimator;

public class ClassroomStarView extends FrameLayout {

    private ImageView star0Image;
    private ImageView star1Image;
    private ImageView star2Image;
    private ImageView star3Image;
    private ImageView star4Image;
    private View contentView;
    private Drawable background;
    /**
     * Number of lit stars, which is also the 1-based position of the last lit star as getStarImage
     * counts them.
     */
    private int starCount;
    /**
     * Read only while setStars runs, so it must be set before setStars to affect the row; the
     * constructor makes it true.
     */
    private boolean showUnlit;

    /**
     * Maps a 1-based position to its image: 1 gives star0Image and 5 gives star4Image, and any
     * other value, 0 included, gives null.
     */
    private ImageView getStarImage(int index) {
        if (index == 1) {
            return star0Image;
        } else if (index == 2) {
            return star1Image;
        } else if (index == 3) {
            return star2Image;
        } else if (index == 4) {
            return star3Image;
        } else if (index == 5) {
            return star4Image;
        }
        return null;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_classroom_star, this, true);
    }

    private void bindViews() {
        star0Image = findViewById(R.id.star0);
        star1Image = findViewById(R.id.star1);
        star2Image = findViewById(R.id.star2);
        star3Image = findViewById(R.id.star3);
        star4Image = findViewById(R.id.star4);
        contentView = findViewById(R.id.content);
        // The View constructor calls setBackground for a background attribute before this class
        // has inflated its views. That drawable is held in the field and applied here once
        // contentView is bound.
        if (background != null && contentView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(background);
            } else {
                contentView.setBackgroundDrawable(background);
            }
        }
    }

    public void setShowUnlit(boolean showUnlit) {
        this.showUnlit = showUnlit;
    }

    /** A star row that is not editable takes no taps; it only shows the stars. */
    public void setEditable(boolean editable) {
        setClickable(editable);
    }

    public ClassroomStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassroomStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        bindViews();
        starCount = 0;
        showUnlit = true;
    }

    public void playStarAnimation() {
        // Uses position starCount, so the count must already point at the star meant: after
        // setStars(3) this recolours and animates star2Image.
        ImageView imageView = getStarImage(starCount);
        imageView.setImageResource(R.drawable.call_star_color);
        StarAnimator.animate(getContext(), imageView);
    }

    public Point getNextStarPoint() {
        // Looks one past the lit stars; with five lit, position 6 has no image and null is
        // returned.
        ImageView imageView = getStarImage(starCount + 1);
        if (imageView == null) {
            return null;
        }
        // Horizontal centre and bottom edge of the star, shifted by this view's left and top. A
        // star spanning 40 to 80 with bottom 50, in a view at left 100 and top 300, gives (160,
        // 350).
        Point point = new Point((imageView.getLeft() + imageView.getRight()) / 2 + getLeft(), imageView.getBottom() + getTop());
        return point;
    }

    @Override
    public void setBackground(Drawable background) {
        // Stored so that bindViews can apply it when contentView does not exist yet; the
        // superclass method is not called, so the frame keeps no background of its own.
        this.background = background;
        if (contentView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(background);
            } else {
                contentView.setBackgroundDrawable(background);
            }
        }
    }

    public void setStars(int stars) {
        this.starCount = stars;
        // Each threshold lights one more star in order, so stars = 3 sets the coloured image on
        // star0Image to star2Image and shows them. star4Image is only coloured here; its
        // visibility is set in the branches below.
        if (stars > 0) {
            star0Image.setImageResource(R.drawable.call_star_color);
            star0Image.setVisibility(VISIBLE);
        }
        if (stars > 1) {
            star1Image.setImageResource(R.drawable.call_star_color);
            star1Image.setVisibility(VISIBLE);
        }
        if (stars > 2) {
            star2Image.setImageResource(R.drawable.call_star_color);
            star2Image.setVisibility(VISIBLE);
        }
        if (stars > 3) {
            star3Image.setImageResource(R.drawable.call_star_color);
            star3Image.setVisibility(VISIBLE);
        }
        if (stars > 4) {
            star4Image.setImageResource(R.drawable.call_star_color);
        }

        // Only the positions past the count depend on showUnlit: stars = 2 with showUnlit false
        // removes star2Image to star4Image from layout with GONE. Counts above five show all five,
        // and a negative count matches no branch and changes nothing.
        if (stars > 4) {
            star0Image.setVisibility(VISIBLE);
            star1Image.setVisibility(VISIBLE);
            star2Image.setVisibility(VISIBLE);
            star3Image.setVisibility(VISIBLE);
            star4Image.setVisibility(VISIBLE);
        } else if (stars == 4) {
            star4Image.setVisibility(showUnlit ? VISIBLE : GONE);
        } else if (stars == 3) {
            star3Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star4Image.setVisibility(showUnlit ? VISIBLE : GONE);
        } else if (stars == 2) {
            star2Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star3Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star4Image.setVisibility(showUnlit ? VISIBLE : GONE);
        } else if (stars == 1) {
            star1Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star2Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star3Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star4Image.setVisibility(showUnlit ? VISIBLE : GONE);
        } else if (stars == 0) {
            star0Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star1Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star2Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star3Image.setVisibility(showUnlit ? VISIBLE : GONE);
            star4Image.setVisibility(showUnlit ? VISIBLE : GONE);
        }
    }
}
