/*
 * Shows SDAlertDlg alerts on a bare activity and records what their callbacks report in answers.
 * Confirm reports true and closes the alert. Back on an ordinary alert reports false and closes
 * it, so a second back finds nothing to handle. Back on a forced alert is consumed but leaves it
 * open with no answer.
 */
package com.obvalia.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.obvalia.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDAlertDlgTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Test
    public void confirmAnswersTrueAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDAlertDlg.show("Title", "Message", activity, answers::add);
        assertTrue(SDAlertDlg.isShowing(activity));
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.sd_alert_confirm).performClick();
        assertEquals(List.of(true), answers);
        assertFalse(SDAlertDlg.isShowing(activity));
    }

    @Test
    public void backClosesACancelableAlertAsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDAlertDlg.showDlg("Message", activity, answers::add);
        // true means the open alert handled the back press.
        assertTrue(SDAlertDlg.handleBackPressed(activity));
        assertEquals(List.of(false), answers);
        // Once no alert is showing, back is no longer handled.
        assertFalse(SDAlertDlg.handleBackPressed(activity));
    }

    @Test
    public void backIsSwallowedByAForcedAlert() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDAlertDlg.showForceAlert("Version 2", "details", activity, answers::add);
        assertTrue(SDAlertDlg.handleBackPressed(activity));
        assertTrue(SDAlertDlg.isShowing(activity));
        assertTrue(answers.isEmpty());
    }
}
