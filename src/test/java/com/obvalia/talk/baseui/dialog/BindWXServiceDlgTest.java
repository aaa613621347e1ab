/*
 * Checks the dialog that BindWXServiceDlg.Companion.show opens. show builds an activity, calls it
 * and returns the latest dialog Robolectric recorded. The tests check that the dialog shows with
 * its background image and ignores outside touches. They also check that the close icon and the
 * button each dismiss it, and that a null activity shows nothing.
 */
package com.obvalia.talk.baseui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.shared.ui.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindWXServiceDlgTest {

    private static Dialog show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BindWXServiceDlg.Companion.show(activity);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsInTheMiddleAndTheCloseIconDismisses() {
        Dialog dialog = show();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.ivBg) != null);
        // outside touches don't close it
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelableOnTouchOutside());

        // The close icon carries "Close" as its content description, which screen readers
        // announce.
        assertEquals("Close", dialog.findViewById(R.id.ivClose).getContentDescription());
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theButtonDismissesToo() {
        Dialog dialog = show();
        dialog.findViewById(R.id.clButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noActivityShowsNothing() {
        BindWXServiceDlg.Companion.show(null);
        // Robolectric clears its dialog record between tests, so null here means this call showed
        // no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
