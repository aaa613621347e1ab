/*
 * Shows a count as white text on a red oval, or a set drawable in its place. setData always stores
 * the count but changes the text and visibility only while no drawable is set; clearing the
 * drawable rebuilds the oval and replays the stored count, so a count set while the drawable
 * showed appears then.
 */
package com.obvalia.talk.baseui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A red dot with a count on it (unread messages, new items): hidden at 0, "99+" above 99. A
 * drawable set with {@link #setDrawable} is shown in place of the count.
 */
public class RedPointNumberView extends AppCompatTextView {
    /**
     * Counts above this show as 99+, e.g. 150 gives "99+" while 99 gives "99".
     */
    private static final int MAX_SHOWN = 99;

    private int data;
    private Drawable drawable;

    public RedPointNumberView(Context context) {
        this(context, null);
    }

    public RedPointNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // The int overload of setTextSize takes sp.
        setTextSize(10);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        // Hidden until a positive count or a drawable arrives.
        setVisibility(View.GONE);
    }

    public int getData() {
        return data;
    }

    public void setData(int count) {
        data = count;
        if (drawable != null) {
            return;
        }
        setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
        // Zero and negative counts hide the dot, though their text is still set.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            setText("");
            setBackground(drawable);
            // The drawable shows whatever the count is, 0 included.
            setVisibility(View.VISIBLE);
        } else {
            // A new oval is needed because setBackground(drawable) replaced the first one.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            setBackground(dot);
            setData(data);
        }
    }
}
