/*
 * Launches CheckInShareSuccessActivity directly, with the info reply giving score 0, duration 59
 * and checkin false. The test waits for z0 to become visible, then checks its text, the text of
 * C0, and that i0 is gone.
 */
package com.rendavel.rating.customer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.rating.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The check-in success page hosts the check-in card (CheckInShareFragment): a day not yet checked in shows its score and the unchecked status. */
@RunWith(RobolectricTestRunner.class)
public class CheckInShareSuccessActivityTest {

    @Test
    public void hostsTheCheckInCard() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // The duration 59 is expected to render as R.string.d with 0, and checkin false as
            // R.string.f.
            api.reply("/klian/checkin/share/info/get", "{\"ret\":0,\"ent\":{\"score\":0,\"duration\":59,\"checkin\":false}}");
            Activity activity = AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), CheckInShareSuccessActivity.class));
            TextView status = activity.findViewById(R.id.z0);
            // The test waits on z0's visibility rather than its text, at most 60 rounds, so the
            // check runs only after the reply has been applied.
            for (int i = 0; i < 60 && status.getVisibility() != View.VISIBLE; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals(activity.getString(R.string.f), status.getText().toString());
            assertEquals(activity.getString(R.string.d, 0), ((TextView) activity.findViewById(R.id.C0)).getText().toString());
            // With checkin false, the view i0 must be GONE.
            assertEquals(View.GONE, activity.findViewById(R.id.i0).getVisibility());
        }
    }
}
