/*
 * Drives SDAlertDlg and SDInputAlertDlg on a Robolectric activity through static helpers that take
 * the activity: show, isShowing, the back-press handlers and dismissal. The tests pin down which
 * answer, if any, reaches the callback for each way a dialog closes. A back press on a
 * non-cancelable alert is taken but closes nothing, and one on a cancelable alert answers false.
 * dismissIfShowing closes without answering, and the input dialog reports its ok flag together
 * with its text.
 */
package cn.cydevex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDAlertDlgTest {

    @Test
    public void backClosesOnlyACancelableAlertAsACancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        // setCancelable(false) is chained onto the dialog that show returns, so the flag is
        // applied after the alert is already up.
        SDAlertDlg.show("Leave?", activity, answers::add).setCancelable(false);
        assertTrue(SDAlertDlg.handleBackPressed(activity));
        assertTrue(SDAlertDlg.isShowing(activity));
        assertTrue(answers.isEmpty());

        // The form that also takes a title; no cancelable flag is set here, and the back press
        // below does close it.
        SDAlertDlg.show("Title", "Leave?", activity, answers::add);
        // This calls handleBackPress rather than handleBackPressed; it closes the alert and hands
        // false to the callback, and the later handleBackPressed finds nothing showing.
        assertTrue(SDAlertDlg.handleBackPress(activity));
        assertFalse(SDAlertDlg.isShowing(activity));
        assertEquals(Arrays.asList(false), answers);
        assertFalse(SDAlertDlg.handleBackPressed(activity));
    }

    @Test
    public void dismissIfShowingClosesWithoutAnAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        SDAlertDlg.show("Leave?", activity, answers::add).setConfirmText("Yes").setCancelVisible(false);
        // Returns true when a dialog was open and got closed, and false on the second call with
        // nothing left; in neither case does the callback receive anything.
        assertTrue(SDAlertDlg.dismissIfShowing(activity));
        assertFalse(SDAlertDlg.dismissIfShowing(activity));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void inputAlertGivesTheTextOnOkAndFalseOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        SDInputAlertDlg.showDlg("Class name", "Math", activity, (ok, value) -> answers.add(ok + ":" + value));
        // The latest dialog is cast to the platform AlertDialog so that its positive button can be
        // clicked directly.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued on it, so the answer has arrived
        // before it is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("true:Math"), answers);

        SDInputAlertDlg.showDlg("Class name", "", activity, (ok, value) -> answers.add(ok + ":" + value));
        // Back answers false along with the empty text that was passed in, which the callback
        // records as "false:".
        assertTrue(SDInputAlertDlg.handleBackPressed(activity));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("true:Math", "false:"), answers);
        // Returns false because the back press has already closed the input dialog.
        assertFalse(SDInputAlertDlg.dismiss(activity));
    }
}
