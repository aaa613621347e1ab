/*
 * Draws a row of stars, lighting the first currentCount and graying the rest, and lets the user
 * tap or drag to change the count. Layout attributes set the star count, the lowest allowed count,
 * both drawables, the gap, and whether touch is accepted; initAttrs reads them once per
 * constructor. The lit star's intrinsic size fixes both the measured size and the slot width that
 * onDraw and countAtX share, so drawing and hit testing line up. Callers read the choice through
 * getCurrentCount.
 */
package cn.obvalia.talk.ui.rating;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;

public class RatingStarView extends View{

    private final int defaultMaxCount = 5;
    private final int defaultLeastCount = 0;
    private final int defaultStarRes = AppResources.DrawableRes.rating_star_pree;
    private final int defaultGrayStarRes = AppResources.DrawableRes.rating_star_normal;
    /**
     * A 20dp gap, converted with the app context when the view is created.
     */
    private final int defaultMargin = LocaleUtil.dpToPx(20f, AppConfig.getContext());

    private Drawable starDrawable;
    private Drawable grayStarDrawable;

    //最大星数
    private int maxCount = defaultMaxCount;
    //最少星数
    private int leastCount = defaultLeastCount;
    //是否可以修改
    private boolean modifiable = true;
    //star res
    private int starRes = defaultStarRes;
    //灰色 star res
    private int grayStarRes = defaultGrayStarRes;
    //内间距
    private int innerMargin = defaultMargin;
    //当前星数
    private int currentCount;
    //star 宽度
    private int starWidth;

    public RatingStarView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RatingStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RatingStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @TargetApi(21)
    public RatingStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    /**
     * Changing the floor also resets the current count to it, discarding any higher selection.
     * Passing the same value does nothing.
     */
    public void setLeastCount(int leastCount) {
        if (leastCount != this.leastCount) {
            currentCount = leastCount;
            this.leastCount = leastCount;
            invalidate();
        }
    }

    public int getLeastCount() {
        return leastCount;
    }

    /**
     * Clamps only from below; for example, with leastCount 1 a count of 0 becomes 1. Counts above
     * maxCount are stored as given, and onDraw lights at most maxCount stars.
     */
    public void setInitStar(int count) {
        if (count < leastCount) {
            count = leastCount;
        }
        if (count != this.currentCount) {
            currentCount = count;
            invalidate();
        }
    }

    private void initAttrs(Context context, AttributeSet set) {
        // Without an AttributeSet the defaults stay. The TypedArray is recycled in finally even if
        // a read throws.
        if (null != set) {
            TypedArray a = context.obtainStyledAttributes(set, AppResources.StyleableRes.RatingStar);
            try {
                maxCount = a.getInt(AppResources.StyleableRes.RatingStar_max_count, defaultMaxCount);
                leastCount = a.getInt(AppResources.StyleableRes.RatingStar_least_count, defaultLeastCount);
                starRes = a.getResourceId(AppResources.StyleableRes.RatingStar_star_res, defaultStarRes);
                grayStarRes = a.getResourceId(AppResources.StyleableRes.RatingStar_gray_star_res, defaultGrayStarRes);
                innerMargin = a.getDimensionPixelSize(AppResources.StyleableRes.RatingStar_inner_margin, defaultMargin);
                modifiable = a.getBoolean(AppResources.StyleableRes.RatingStar_modifiable, true);
            } finally {
                a.recycle();
            }
        }
        // The view starts at the floor count. Bounds are set at intrinsic size because
        // Drawable.draw paints inside its bounds, and onDraw moves the canvas rather than the
        // bounds.
        currentCount = leastCount;
        starDrawable = context.getResources().getDrawable(starRes);
        starDrawable.setBounds(0, 0, starDrawable.getIntrinsicWidth(),
                starDrawable.getIntrinsicHeight());
        grayStarDrawable = context.getResources().getDrawable(grayStarRes);
        grayStarDrawable.setBounds(0, 0, grayStarDrawable.getIntrinsicWidth(),
                grayStarDrawable.getIntrinsicHeight());
        // Only the lit star's width is kept, so the gray star is placed on the same slots.
        starWidth = starDrawable.getIntrinsicWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. For example, 5 stars of 40px with a 20px gap give 5 * 40 + 4
        // * 20 = 280px wide, and the height is the lit star's height.
        int width = maxCount * starWidth + (maxCount -1) * innerMargin;
        int height = starDrawable.getIntrinsicHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the following MOVE events coming. A read-only view
        // returns false so touches pass to its parent.
        if (modifiable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                int count = countAtX(event.getX());
                if (count != currentCount) {
                    currentCount = count;
                    invalidate();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    private int countAtX(float xPos) {
        // Each slot spans one star plus the gap after it. With 40px stars and a 20px gap, x = 70
        // gives 70 / 60 = 1, plus 1 = 2 stars, while x = 50, inside the first gap, still gives 1.
        int count = (int)(xPos / (innerMargin + starWidth)) + 1;
        // The count is capped at maxCount, so a move past the last star lights every star.
        if (count > maxCount) {
            count = maxCount;
        }
        // The floor is applied last, so a touch left of the view, or on a star below leastCount,
        // yields leastCount.
        if (count <= leastCount) {
            count = leastCount;
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startLeft = 0;
        for (int i = 0; i < maxCount; i++) {
            Drawable drawable = i < currentCount ? starDrawable : grayStarDrawable;

            // save and restore undo the translate, so each drawable, bounded at the origin, lands
            // in its own slot.
            canvas.save();
            canvas.translate(startLeft, 0);
            drawable.draw(canvas);
            canvas.restore();

            startLeft += (starWidth + innerMargin);
        }
    }

}
