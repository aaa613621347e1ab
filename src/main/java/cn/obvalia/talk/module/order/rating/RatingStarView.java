/*
 * Draws a row of maxCount stars and lets the user set a count by touching or dragging across it.
 * The x position of a touch maps to a whole count through calcCountByX; the count is stored in
 * starCount, redrawn, and reported to an OnSetStarListener as an int. setInitStar can load a
 * fractional count, which onDraw shows with a half-star drawable when one is configured.
 * leastCount acts as a floor for touch and initial values, and disableModify stops touches from
 * changing the count.
 */
package cn.obvalia.talk.module.order.rating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.AndroidVersion;

import com.rendavel.rating.R;
import cn.cydevex.ResourcesUtils;

public class RatingStarView extends View {
    private final static int defaultStarRes = R.drawable.rating_star_pree;
    private final static int defaultGrayStarRes = R.drawable.rating_star_normal;

    /**
     * The default gap between stars is 20 dp, converted to pixels with the application context.
     */
    private final static int defaultInnerMargin =
            AndroidVersion.dpToPx(20f, BaseApp.getApplication());

    /**
     * Current count: fractional when loaded through setInitStar, whole when set by touch.
     */
    private double starCount;
    private Drawable starDrawable;
    private Drawable grayStarDrawable;
    private Drawable halfStarDrawable;

    private int maxCount = 5;
    private int leastCount = 0;
    private int starWidth;
    private boolean modifiable = true;

    private int starRes = defaultStarRes;
    private int grayStarRes = defaultGrayStarRes;
    private int halfStarRes = 0;
    private int innerMargin = defaultInnerMargin;

    private OnSetStarListener listener;

    public interface OnSetStarListener {
        void onSetStar(final View view, int count);
    }

    /**
     * After this, onTouchEvent returns false, and the count changes only through setInitStar or
     * setLeastCount.
     */
    public void disableModify() {
        modifiable = false;
    }

    public RatingStarView(Context context,
                          @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private int calcCountByX(float x) {
        // A touch in the gap after a star counts toward the next star. For example, with a width
        // of 40 and a margin of 20, x = 70 gives 70 / 60 = 1, plus 1, so 2 stars. The value is
        // capped at maxCount.
        int unRounded = Math.min((int) (x / (innerMargin + starWidth)) + 1, maxCount);
        // leastCount is applied after the cap, so it wins when it exceeds maxCount.
        return Math.max(unRounded, leastCount);
    }

    private boolean hasHalfStar() {
        return halfStarRes != 0 && halfStarDrawable != null;
    }

    /**
     * Reads the optional XML attributes, falling back to the defaults, then loads each drawable
     * with its intrinsic size as bounds. Every star slot uses the full star's width.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array =
                    context.obtainStyledAttributes(attrs, R.styleable.RatingStar);
            try {
                maxCount = array.getInt(R.styleable.RatingStar_max_count, 5);
                leastCount = array.getInt(R.styleable.RatingStar_least_count, 0);
                starRes = array.getResourceId(R.styleable.RatingStar_star_res, defaultStarRes);
                grayStarRes = array.getResourceId(R.styleable.RatingStar_gray_star_res, defaultGrayStarRes);
                halfStarRes = array.getResourceId(R.styleable.RatingStar_half_star_res, 0);
                innerMargin = array.getDimensionPixelSize(R.styleable.RatingStar_inner_margin, defaultInnerMargin);
                modifiable = array.getBoolean(R.styleable.RatingStar_modifiable, true);
            } finally {
                array.recycle();
            }
        }

        starCount = leastCount;
        starDrawable = ResourcesUtils.getDrawable(context, starRes);
        starDrawable.setBounds(0, 0, starDrawable.getIntrinsicWidth(),
                starDrawable.getIntrinsicHeight());
        grayStarDrawable = ResourcesUtils.getDrawable(context, grayStarRes);
        grayStarDrawable.setBounds(0, 0, grayStarDrawable.getIntrinsicWidth(),
                grayStarDrawable.getIntrinsicHeight());

        if (halfStarRes != 0) {
            halfStarDrawable = ResourcesUtils.getDrawable(context, halfStarRes);
            halfStarDrawable.setBounds(0, 0, halfStarDrawable.getIntrinsicWidth(),
                    halfStarDrawable.getIntrinsicHeight());
        }

        starWidth = starDrawable.getIntrinsicWidth();
    }

    /**
     * Clamps the stored count into the range leastCount to maxCount.
     */
    public double getCurrentCount() {
        if (starCount < leastCount) {
            return leastCount;
        } else if (starCount > maxCount) {
            return maxCount;
        } else {
            return starCount;
        }
    }

    public float getLeastCount() {
        return leastCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a half star, 4.5 draws slots 0 to 3 full and slot 4 half, since |4 - 4.5| = 0.5. A
        // count of 4.6 fills slot 4, and 4.0 leaves it gray.
        double fullStarCount = Math.floor(starCount);
        int currentOffset = 0;
        for (int i = 0; i < maxCount; ++i) {
            Drawable starDrawable = this.starDrawable;
            if (hasHalfStar()) {
                // The star right after the full ones may be drawn as a half star
                if (i < fullStarCount) {
                    starDrawable = this.starDrawable;
                } else if (i == fullStarCount) {
                    if (Math.abs(i - starCount) < 0.01) {
                        starDrawable = this.grayStarDrawable;
                    } else if (Math.abs(i - starCount) <= 0.51) {
                        starDrawable = this.halfStarDrawable;
                    } else {
                        starDrawable = this.starDrawable;
                    }
                } else {
                    starDrawable = this.grayStarDrawable;
                }
            } else {
                // Without a half star a fraction rounds up: 4.5 fills slot 4, because 4 < 4.5.
                if (i < starCount) {
                    starDrawable = this.starDrawable;
                } else {
                    starDrawable = this.grayStarDrawable;
                }
            }
            canvas.save();
            canvas.translate(currentOffset, 0);
            starDrawable.draw(canvas);
            canvas.restore();
            currentOffset += starWidth + innerMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits every star plus the gaps between them, so 5 stars 40 wide with 20 gaps
        // give 280. The height is the full star's. Measure specs are ignored.
        setMeasuredDimension(starWidth * maxCount + innerMargin * (maxCount - 1),
                starDrawable.getIntrinsicHeight());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the down event keeps the move events coming, so a drag keeps updating the
        // count; when the view is locked, false lets the touch pass on.
        if (modifiable) {
            boolean needModifyState = event.getAction() == MotionEvent.ACTION_DOWN;
            needModifyState |= event.getAction() == MotionEvent.ACTION_MOVE;
            if (needModifyState) {
                double count = calcCountByX(event.getX());
                // The listener fires only when the count actually changes.
                if (count != starCount) {
                    starCount = count;
                    invalidate();
                    if (null != listener) {
                        listener.onSetStar(this, (int) starCount);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Values below leastCount are raised to it. A value of 0 or less, or one equal to the current
     * count, leaves the view as it is. This works even after disableModify, and the listener gets
     * the count truncated, so 4.5 arrives as 4.
     */
    public void setInitStar(double initStar) {
        if (initStar < leastCount) {
            initStar = leastCount;
        }

        if (initStar != starCount && initStar > 0) {
            starCount = initStar;
            invalidate();
            if (null != listener) {
                listener.onSetStar(this, (int) starCount);
            }
        }
    }

    /**
     * Changing the floor also resets the count to it, without notifying the listener.
     */
    public void setLeastCount(int count) {
        if (count != leastCount) {
            starCount = count;
            leastCount = count;
            invalidate();
        }
    }

    public void setOnSetStar(OnSetStarListener listener) {
        this.listener = listener;
    }
}
