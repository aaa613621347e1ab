/*
 * Launches the block screen directly with a MemberInfo for member 42, after pointing
 * DispatchCenter at the test server and logging in as id 7. The tests type into c, click b and,
 * where a dialog appears, click its confirm button. The black/add reply then decides the outcome:
 * ret 0 ends with RESULT_OK and a logged request carrying the reason and the id, while ret 1 keeps
 * the screen open with the text still typed. The third test leaves through the navigation bar's
 * back view with text typed.
 */
package com.rendavel.profile.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.rendavel.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** Blocking a member: an empty reason is refused; a reason, once confirmed, is sent and the screen closes with OK. */
@RunWith(RobolectricTestRunner.class)
public class SetBlackActivityTest {

    @Test
    public void confirmedReasonIsSentAndClosesWithOk() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/account/black/add", "{\"ret\":0}");
            // Started by class rather than by route, with the member under the profile extra.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBlackActivity.class);
            intent.putExtra("profile", new MemberInfo(42, "Ana", "", "", 2));
            Activity activity = AppUnderTest.launch(intent);

            // With nothing typed yet, this click must neither finish the screen nor show a dialog.
            activity.findViewById(R.id.b).performClick();
            assertFalse(activity.isFinishing());
            // getLatestDialog is null when no dialog has been made at all, so both null and a
            // hidden dialog count as no dialog.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

            ((EditText) activity.findViewById(R.id.c)).setText("rude");
            activity.findViewById(R.id.b).performClick();
            // The request goes out only after the dialog's confirm button is clicked.
            ShadowDialog.getLatestDialog().findViewById(com.obvalia.utils.R.id.sd_alert_confirm).performClick();
            // Up to 50 rounds of 100 ms for the reply to arrive and the screen to finish.
            for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The request log is the failure message, showing whether black/add was sent at all.
            assertTrue(api.requests().toString(), activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            String sent = api.requests().toString();
            // All three must appear in the logged requests: the path, the reason typed above and
            // the member id 42.
            assertTrue(sent, sent.contains("/account/black/add") && sent.contains("rude") && sent.contains("42"));
        }
    }

    @Test
    public void refusedRequestKeepsTheScreenAndTheReason() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // A nonzero ret with a message; the screen is expected to stay open.
            api.reply("/klian/account/black/add", "{\"ret\":1,\"msg\":\"no\"}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBlackActivity.class);
            intent.putExtra("profile", new MemberInfo(42, "Ana", "", "", 2));
            Activity activity = AppUnderTest.launch(intent);
            ((EditText) activity.findViewById(R.id.c)).setText("rude");
            activity.findViewById(R.id.b).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.obvalia.utils.R.id.sd_alert_confirm).performClick();
            // The loop ends once the request is logged, which may be before its reply is handled.
            for (int i = 0; i < 50 && !api.requests().toString().contains("black/add"); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The extra 500 ms lets the reply be processed, so the checks below see the state
            // after the refusal rather than before it.
            AppUnderTest.idleFor(Duration.ofMillis(500));
            assertFalse(activity.isFinishing());
            assertEquals("rude", ((EditText) activity.findViewById(R.id.c)).getText().toString());
        }
    }

    @Test
    public void theBarsBackAsksBeforeDroppingATypedReason() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // This test registers no reply, since it never confirms.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBlackActivity.class);
            intent.putExtra("profile", new MemberInfo(42, "Ana", "", "", 2));
            Activity activity = AppUnderTest.launch(intent);
            ((EditText) activity.findViewById(R.id.c)).setText("rude");

            NavigationBar bar = activity.findViewById(com.obvalia.talk.baselogic.R.id.navBar);
            // The bar's own back view is clicked, not the system back key.
            bar.getBackView().performClick();
            AppUnderTest.idleFor(Duration.ofMillis(100));
            // A showing dialog and an unfinished activity mean the typed text is not dropped
            // without asking.
            assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
        }
    }
}
