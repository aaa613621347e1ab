/*
 * Checks the progress HUD through LoadingDialogUtil, XCProgressHUD and LoadingDialog, whose
 * isShowing sees a HUD that XCProgressHUD.show put up. A back press on a shown HUD is reported as
 * handled. It closes the HUD only when the HUD was shown with true.
 */
package cn.cydevex.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XCProgressHUDTest {

    /**
     * Builds and sets up a new activity on each call, so each test starts with no HUD on its own
     * activity.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingDialogShowsAndDismissesTheHud() {
        Activity activity = activity();
        LoadingDialogUtil.show(activity);
        assertTrue(XCProgressHUD.isShowing(activity));
        LoadingDialogUtil.dismiss(activity);
        assertFalse(XCProgressHUD.isShowing(activity));
    }

    @Test
    public void backIsTakenButOnlyACancelableHudCloses() {
        Activity activity = activity();
        // With no HUD shown, back is not taken.
        assertFalse(XCProgressHUD.handleBackPressed(activity));

        XCProgressHUD.show(activity);
        assertTrue(XCProgressHUD.handleBackPressed(activity));
        assertTrue(XCProgressHUD.isShowing(activity));

        // The same activity is shown again with true, and now the next back press closes the HUD.
        XCProgressHUD.show(activity, true);
        assertTrue(XCProgressHUD.handleBackPressed(activity));
        assertFalse(XCProgressHUD.isShowing(activity));
    }

    @Test
    public void shortFormsShowAndDismiss() {
        Activity activity = activity();
        XCProgressHUD.show(activity);
        assertTrue(LoadingDialog.isShowing(activity));
        XCProgressHUD.dismiss(activity);
        assertFalse(LoadingDialog.isShowing(activity));
    }
}
