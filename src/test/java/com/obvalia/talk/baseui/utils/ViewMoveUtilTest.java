package com.obvalia.talk.baseui.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drag helper the floating ad buttons use: a tap still clicks, a drag moves the view. */
@RunWith(RobolectricTestRunner.class)
public class ViewMoveUtilTest {

    @Test
    public void aTapWhoseFingerDriftsAFewPixelsStillClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View button = new View(activity);
        parent.addView(button, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(parent);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        new ViewMoveUtil.Builder(button).build();

        // The finger drifts 6 px over four moves, never more than 10 px from where it went down.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        for (int x = 203; x <= 206; x++) {
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 206, 200, 0));
        assertEquals(1, clicks[0]);
    }
}
