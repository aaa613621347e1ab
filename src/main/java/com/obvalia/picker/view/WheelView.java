/*
 * Draws the adapter's items as a column around a float position, measured in items, and changes
 * only that position. A drag moves it directly; a fling or tap hands a target to settleAt, which
 * animates to the nearest whole item and calls onSettled to snap and report. Cyclic wheels wrap
 * indexes with floorMod, while others clamp to 0..count-1. setCurrentItem and setAdapter move the
 * wheel and resync selectedItem without reporting, so only touch-driven settles reach the
 * listener. Measuring and drawing both size rows by itemHeight.
 */
package com.obvalia.picker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.obvalia.picker.adapter.ArrayWheelAdapter;
import com.obvalia.picker.adapter.WheelAdapter;

import java.util.Collections;
import java.util.Locale;

/**
 * A vertical wheel of the adapter's items. Dragging turns it, a fling turns it further and a tap
 * turns it to the tapped item; it always settles with one item in the middle, and reports that item
 * to the listener when it differs from the last one reported or set.
 */
public class WheelView extends View {

    public enum DividerType { FILL, WRAP, CIRCLE }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Its color, and with alphaGradient its alpha, are set again for each item in onDraw, so
     * nothing set per item carries over to the next.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Pixels per dp, used to turn the dp values for text size and divider width into pixels; text
     * starts at 16 dp.
     */
    private final float density;

    /**
     * Starts empty so that measuring, drawing and touch work before a real adapter is set. An
     * empty wheel draws only its divider and ignores touches.
     */
    private WheelAdapter<?> adapter = new ArrayWheelAdapter<>(Collections.emptyList());
    private OnItemSelectedListener onItemSelectedListener;
    /** Wheel position in items: the item at round(position) sits in the middle. */
    private float position;
    /** The item last reported or set, so a settle on the same item reports nothing. */
    private int selectedItem;
    private boolean cyclic = true;
    /** The wheel draws no label, so this only keeps what the picker asked for. */
    private boolean centerLabel = true;
    /**
     * When set, onDraw fades each item by its distance from the middle.
     */
    private boolean alphaGradient;
    private int textColorOut = Color.LTGRAY;
    private int textColorCenter = 0xFF555555;
    private int dividerColor = 0xFFDDDDDD;
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Kept odd and at least 3 by setItemsVisibleCount, so one row sits exactly in the middle.
     */
    private int itemsVisible = 5;
    private int gravity = Gravity.CENTER;
    /**
     * Non-null only while a settle runs; stopAnimation and the end listener both null it.
     */
    private ValueAnimator animator;
    /**
     * Finger y at the last down or move, so each move shifts the wheel only by the distance since
     * the previous event.
     */
    private float lastY;
    /**
     * True once a fling or tap has started a settle during this touch, so ACTION_UP does not start
     * a second settle over it.
     */
    private boolean gestureHandled;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(16 * density);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: a fling at −2000 px/s with 80 px items targets 2000 × 0.25 / 80 = 6.25
                // items further on, so the wheel settles 6 items later. The flag is set first
                // because ACTION_UP is handled after this call.
                gestureHandled = true;
                // About a quarter second of travel at the fling's speed.
                settleAt(position - velocityY * 0.25f / itemHeight());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                gestureHandled = true;
                // A tap 100 px below the middle with 80 px items adds 1.25. From position 3 the
                // target is 4.25, which rounds to item 4, the row just below.
                settleAt(position + (e.getY() - getHeight() / 2f) / itemHeight());
                return true;
            }
        });
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Keeps the wheel's position; a wheel that does not wrap is brought back inside the new items.
     */
    public void setAdapter(WheelAdapter<?> adapter) {
        // Cancelling first keeps a running settle from later overwriting the position with an end
        // computed for the old items.
        stopAnimation();
        this.adapter = adapter;
        // Rounded, then clamped against the new count. A non-cyclic wheel at 7 given 5 items moves
        // to 4; a cyclic one keeps 7 and shows item 7 mod 5 = 2.
        position = clamp(Math.round(position));
        // Syncing here means a later settle on this same item reports nothing.
        selectedItem = getCurrentItem();
        // The width depends on the widest item text, so a new adapter needs a new measure.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        int count = adapter.getItemsCount();
        if (count == 0) {
            return 0;
        }
        int item = Math.round(position);
        // Example with 5 items: position −1.2 rounds to −1, giving 4 when cyclic and 0 otherwise;
        // 2.6 rounds to 3 in both modes.
        return cyclic ? Math.floorMod(item, count) : Math.max(0, Math.min(count - 1, item));
    }

    /**
     * Moves the wheel to index at once, without telling the listener.
     */
    public void setCurrentItem(int index) {
        stopAnimation();
        // A cyclic wheel keeps index as given, so 12 with 5 items shows item 2. A non-cyclic one
        // clamps, so 9 becomes 4.
        position = clamp(index);
        selectedItem = getCurrentItem();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Position becomes the current item as computed under the new mode, rounded and then
        // wrapped or clamped, so the wheel sits on a whole index.
        position = getCurrentItem();
        invalidate();
    }

    public void isCenterLabel(boolean isCenterLabel) {
        centerLabel = isCenterLabel;
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    /**
     * size is in dp; 0 or less keeps the current size.
     */
    public void setTextSize(float size) {
        if (size > 0) {
            textPaint.setTextSize(size * density);
            requestLayout();
            invalidate();
        }
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        if (type != null) {
            dividerType = type;
            invalidate();
        }
    }

    /**
     * width is in dp.
     */
    public void setDividerWidth(float width) {
        dividerPaint.setStrokeWidth(width * density);
        invalidate();
    }

    /**
     * An item's height is its text height times this; below 1 counts as 1.
     */
    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = Math.max(1f, multiplier);
        requestLayout();
        invalidate();
    }

    /**
     * An even count shows one more, so one item sits in the middle; at least 3.
     */
    public void setItemsVisibleCount(int count) {
        // 4 becomes 5. 1 stays as it is and is then raised to 3, as is any negative count.
        if (count % 2 == 0) {
            count++;
        }
        itemsVisible = Math.max(3, count);
        requestLayout();
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Uses the larger of the font's ascent-to-descent span and the text size. Example: at 32
        // px text with a 30 px span, an item is 32 × 1.6 = 51.2 px tall.
        return Math.max(fm.descent - fm.ascent, textPaint.getTextSize()) * lineSpacingMultiplier;
    }

    private float clamp(float target) {
        int count = adapter.getItemsCount();
        // Cyclic positions need no limit because getCurrentItem and onDraw wrap them; an empty
        // adapter has no range to clamp to.
        if (cyclic || count == 0) {
            return target;
        }
        // With 5 items, −0.7 becomes 0 and 6.3 becomes 4, so a drag stops at the ends.
        return Math.max(0, Math.min(count - 1, target));
    }

    private void stopAnimation() {
        if (animator != null) {
            // Listeners go first because cancel also ends the animation, which would otherwise run
            // onSettled and report an item mid-gesture.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Turns the wheel to the item nearest target, then reports it.
     */
    private void settleAt(float target) {
        stopAnimation();
        // Rounding before clamping makes the end a whole index, so the settle always stops with
        // one item centred.
        float end = clamp(Math.round(target));
        animator = ValueAnimator.ofFloat(position, end);
        // 150 ms plus 60 ms per item of travel, capped at 600 ms: 3 items take 330 ms, and 8 items
        // would take 630 ms, so they take 600.
        animator.setDuration((long) Math.min(600, 150 + 60 * Math.abs(end - position)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            position = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animator = null;
                // Setting the exact end drops any float drift from the last animated frame before
                // onSettled reads it.
                position = end;
                onSettled();
            }
        });
        animator.start();
    }

    private void onSettled() {
        int item = getCurrentItem();
        if (cyclic) {
            // Snapping to the wrapped index keeps position within 0..count-1 after each settle,
            // however many turns came before.
            position = item;
        }
        invalidate();
        // Comparing with selectedItem means a settle back onto the item already reported or set
        // stays silent.
        if (item != selectedItem) {
            selectedItem = item;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event leaves the whole gesture to other views.
        if (!isEnabled() || adapter.getItemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopAnimation();
            gestureHandled = false;
            lastY = event.getY();
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the drag once the finger is on the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Fed before the switch, so on ACTION_UP the detector's fling or tap callback runs first
        // and sets gestureHandled.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving down lowers position and shows earlier items: 40 px down with 80
                // px items subtracts 0.5.
                position = clamp(position - (event.getY() - lastY) / itemHeight());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A plain release with no fling or tap settles on the nearest item.
                if (!gestureHandled) {
                    settleAt(position);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Whole numbers show with two digits, as times do ("05").
     */
    private String contentText(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof Integer) {
            return String.format(Locale.getDefault(), "%02d", (Integer) item);
        }
        return item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        // Only the first 100 items are measured, so a wider text past that does not widen the
        // view.
        int count = Math.min(adapter.getItemsCount(), 100);
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(contentText(adapter.getItem(i))));
        }
        int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * itemsVisible) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec sets or caps it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        int count = adapter.getItemsCount();
        // The middle item's width sizes the WRAP and CIRCLE dividers; an empty wheel gives them
        // width 0.
        String centerText = count == 0 ? "" : contentText(adapter.getItem(getCurrentItem()));
        drawDivider(canvas, centerY, itemHeight, textPaint.measureText(centerText));
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One row beyond the visible ones on each side, so partly scrolled-in items are drawn: 5
        // visible gives half = 3.
        int half = itemsVisible / 2 + 1;
        // Example: position 2.4 with half 3 draws i from −1 to 6.
        for (int i = (int) Math.floor(position) - half; i <= (int) Math.ceil(position) + half; i++) {
            int index = cyclic ? Math.floorMod(i, count) : i;
            // On a non-cyclic wheel, rows before the first or after the last item stay blank.
            if (index < 0 || index >= count) {
                continue;
            }
            float offset = i - position;
            String text = contentText(adapter.getItem(index));
            // Only the row within half an item of the middle takes the centre color; during a drag
            // this switches as rows cross the middle.
            textPaint.setColor(Math.abs(offset) < 0.5f ? textColorCenter : textColorOut);
            if (alphaGradient) {
                // With half 3, an item 1.5 rows off the middle draws at alpha 255 × 0.5 = 127, and
                // at 3 rows or more it is invisible.
                textPaint.setAlpha((int) (255 * Math.max(0f, 1f - Math.abs(offset) / half)));
            }
            float textWidth = textPaint.measureText(text);
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            // Subtracting half of ascent plus descent centres the glyphs on the row's middle,
            // which sits offset × itemHeight from the view's centre.
            float baseline = centerY + offset * itemHeight - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, x, baseline, textPaint);
        }
    }

    private void drawDivider(Canvas canvas, float centerY, float itemHeight, float textWidth) {
        dividerPaint.setColor(dividerColor);
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        if (dividerType == DividerType.CIRCLE) {
            // The circle's diameter is the larger of the middle text's width and the item height,
            // centred on the view.
            canvas.drawCircle(getWidth() / 2f, centerY, Math.max(textWidth, itemHeight) / 2f, dividerPaint);
            return;
        }
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.WRAP) {
            float pad = textPaint.getTextSize() / 2f;
            // Example: 300 px wide, 100 px text and 32 px text size give a pad of 16, so the lines
            // run from 84 to 216, kept within the view.
            left = Math.max(0, (getWidth() - textWidth) / 2f - pad);
            right = Math.min(getWidth(), (getWidth() + textWidth) / 2f + pad);
        }
        canvas.drawLine(left, top, right, top, dividerPaint);
        canvas.drawLine(left, bottom, right, bottom, dividerPaint);
    }
}
