/*
 * Launches the reply page for order 5 with an explicit intent, then presses the navigation bar's
 * third child, which must be shown and read Send. The first press, with nothing set, must send no
 * reply/set request. After the text Thank you is set on binding's b, a second press must finish
 * the page and log a request with orderid 5 and that reply.
 */
package com.rendavel.rating.teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityReplyOrderBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The teacher's reply to a student's comment: an empty reply is not sent; a reply is sent and the page closes. */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {

    @Test
    public void sendsTheReplyOnTheOrder() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/teacherapi/evaluate/reply/set", "{\"ret\":0}");
            // order_id is put as a long (5L), and it comes back in the request body as orderid 5.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("order_id", 5L);
            Activity activity = AppUnderTest.launch(intent);
            ActivityReplyOrderBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.b));
            ViewGroup navBar = activity.findViewById(com.obvalia.talk.baselogic.R.id.navBar);

            // Index 2 depends on the navigation bar's child order; if the bar's children change,
            // this index and the two uses below must change with it.
            org.junit.Assert.assertTrue(navBar.getChildAt(2).isShown());
            org.junit.Assert.assertEquals("Send", ((android.widget.TextView) navBar.getChildAt(2)).getText().toString());
            navBar.getChildAt(2).performClick();
            AppUnderTest.idleFor(Duration.ofMillis(300));
            // With nothing entered, the click must not reach the server.
            assertFalse(api.requests().toString().contains("reply/set"));

            binding.b.setText("Thank you");
            navBar.getChildAt(2).performClick();
            // Waits up to 60 rounds of a 100 ms idle plus a 20 ms sleep for the page to finish
            // after the send, stopping early once it does.
            for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(activity.isFinishing());
            assertTrue(api.requests().toString().contains("/teacherapi/evaluate/reply/set {\"orderid\":5,\"reply\":\"Thank you\"}"));
        }
    }
}
