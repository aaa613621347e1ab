/*
 * Draws an 8 dp dot as an oval GradientDrawable set as the background of one child ImageView. Each
 * setData call builds a new drawable, and both constructors end in setData with the online status.
 */
package com.obvalia.baselogic.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendavel.profile.domain.ServicerStatus;

/**
 * A servicer's status dot: green online, orange busy, grey offline. It shows online until setData
 * is called; a null status keeps the current dot.
 */
public class StatusView extends FrameLayout {
    private final ImageView statusIcon;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusIcon = new ImageView(context);
        // The size in dp scaled by the screen density, e.g. 8 dp gives 16 px at density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        addView(statusIcon, new LayoutParams(size, size));
        setData(ServicerStatus.kOnline);
    }

    public void setData(ServicerStatus status) {
        if (status == null) {
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        switch (status) {
            case kOnline:
                dot.setColor(Color.parseColor("#FF4CAF50"));
                break;
            case kBusy:
                dot.setColor(Color.parseColor("#FFFF9800"));
                break;
            // Any status other than online or busy, offline included, gets grey.
            default:
                dot.setColor(Color.parseColor("#FFBDBDBD"));
                break;
        }
        statusIcon.setBackground(dot);
    }
}
