/*
 * Exercises the check-in record page along one shared path, buyBack. It sets the server replies,
 * opens the route, checks the card, presses the bar's third item, confirms the dialog and waits
 * for the purchase request. The two tests differ only in the purchase reply: ret 0 ends there,
 * while ret 4 with a message must lead to a showing dialog that contains that message. The
 * recursive shows helper finds the message in the dialog's views.
 */
package com.rendavel.rating.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.rating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The check-in record (/rating/check_in): its card shows the day's talk time and status; missed days are bought back after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class CheckInShareRecordActivityTest {

    /**
     * Polls at most 60 rounds, idling 100 ms and sleeping 20 ms each time, and returns quietly on
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppUnderTest.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the record page and confirms buying back the missed days; the stand-in answers the purchase with purchaseReply. */
    private static Activity buyBack(ApiStandIn api, String purchaseReply) throws Exception {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
        Account.getInstance();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        // The duration 150 is expected to render as R.string.d with 2. In the success-page test,
        // 59 is expected to render with 0.
        api.reply("/klian/checkin/share/info/get", "{\"ret\":0,\"ent\":{\"score\":250,\"duration\":150,\"checkin\":true}}");
        // length 2 and unitprice 100 are expected back unchanged in the purchase body; charm does
        // not appear there.
        api.reply("/klian/checkin/miss/get", "{\"ret\":0,\"ent\":{\"length\":2,\"unitprice\":100,\"charm\":5}}");
        api.reply("/klian/checkin/miss/set", purchaseReply);
        ARouter.getInstance().build("/rating/check_in").navigation();
        Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
        TextView duration = activity.findViewById(R.id.C0);
        waitFor(() -> duration.getText().length() > 0);
        assertEquals(activity.getString(R.string.d, 2), duration.getText().toString());
        // The text of z0 must equal R.string.g when checkin is true.
        assertEquals(activity.getString(R.string.g), ((TextView) activity.findViewById(R.id.z0)).getText().toString());

        // The bar's child at index 2 must be visible before it is pressed.
        ViewGroup navBar = activity.findViewById(com.obvalia.talk.baselogic.R.id.navBar);
        org.junit.Assert.assertTrue(navBar.getChildAt(2).isShown());
        navBar.getChildAt(2).performClick();
        // The confirm dialog appears asynchronously, so the test waits until the latest dialog is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.obvalia.utils.R.id.sd_alert_confirm).performClick();
        waitFor(() -> api.requests().toString().contains("/checkin/miss/set"));
        // The exact body order is uid 7 from the login, then length, then unitprice, all taken
        // from the miss reply.
        assertTrue(api.requests().toString().contains("/checkin/miss/set {\"uid\":7,\"length\":2,\"unitprice\":100}"));
        return activity;
    }

    @Test
    public void showsTheCardAndBuysBackMissedDays() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            buyBack(api, "{\"ret\":0}");
        }
    }

    @Test
    public void aShortBalanceOffersTheRecharge() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            buyBack(api, "{\"ret\":4,\"msg\":\"low balance\"}");
            // All shown dialogs are searched, because the earlier confirm dialog is also in that
            // list.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), "low balance")));
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), "low balance")));
        }
    }

    /**
     * A depth-first search: it returns true at the first TextView whose text equals the given
     * string, descends only into ViewGroups, and returns false when no view matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
