/*
 * Checks the hold-to-confirm dialog from ParentCheckDlg.create, with results collecting each code
 * its callback reports. touch sends one motion event at point (5, 5), and wait advances the paused
 * main looper by the given time, so countdown steps run without real waiting. Holding for three
 * seconds counts 3, 2, 1, then reports 0 and closes. Letting go at two seconds reports nothing and
 * hides the count, and the close button reports 1.
 */
package com.obvalia.talk.baseui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvalia.talk.baselogic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParentCheckDlgTest {
    private final List<Integer> results = new ArrayList<>();

    private ParentCheckDlg open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return ParentCheckDlg.create(activity, results::add);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and every action uses the same
        // point, so only the action differs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void holdingThreeSecondsPasses() {
        ParentCheckDlg dlg = open();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        View press = dlg.findViewById(R.id.ll_check_parent_press);
        TextView count = dlg.findViewById(R.id.text_count);

        touch(press, MotionEvent.ACTION_DOWN);
        // The count shows 3 as soon as the press goes down, before any time passes.
        assertEquals("3", count.getText().toString());
        wait(1000);
        assertEquals("2", count.getText().toString());
        wait(1000);
        assertEquals("1", count.getText().toString());
        // The third second ends the countdown, and both the result 0 and the dismissal fall within
        // it.
        wait(1000);

        assertEquals(List.of(0), results);
        assertFalse(window.isShowing());
    }

    @Test
    public void lettingGoEarlyStartsOver() {
        ParentCheckDlg dlg = open();
        View press = dlg.findViewById(R.id.ll_check_parent_press);
        touch(press, MotionEvent.ACTION_DOWN);
        wait(2000);
        touch(press, MotionEvent.ACTION_UP);
        // Three more seconds after the release is longer than a full countdown. An empty result
        // therefore shows the release dropped the pending steps.
        wait(3000);

        assertTrue(results.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, dlg.findViewById(R.id.text_count).getVisibility());
    }

    @Test
    public void theCloseButtonReportsOne() {
        // showCloseButton returns the dialog, so it chains straight onto create.
        ParentCheckDlg dlg = open().showCloseButton();
        dlg.findViewById(R.id.img_close).performClick();
        assertEquals(List.of(1), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
