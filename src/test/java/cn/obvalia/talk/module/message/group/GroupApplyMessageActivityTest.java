/*
 * Checks that the join-requests list follows the shared apply store. A request is added to the
 * store, the chat list's entry row is bound to it and tapped, and the started screen is launched
 * from that intent. The screen's list is then read through its adapter, and a second request added
 * while the screen is open must appear at the top. Short idles after each store change let the
 * store's updates reach the views before they are read.
 */
package cn.obvalia.talk.module.message.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavel.chat.message.message.ChatInfoItemHolder;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.weldalor.im.chat.group.GroupApplyInfo;
import cn.weldalor.im.chat.group.GroupApplyMessage;
import cn.weldalor.im.chat.group.GroupApplyMessageManager;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The chat list's join-requests entry opens the requests the apply store holds, and follows the store's changes. */
@RunWith(RobolectricTestRunner.class)
public class GroupApplyMessageActivityTest {

    /**
     * Builds a request from JSON with the given ask id, requester name and group name; user 8,
     * group dialog 3 and the ut value are the same for every request.
     */
    private static GroupApplyMessage ask(long askId, String user, String group) throws Exception {
        return new GroupApplyMessage().parse(new JSONObject("{\"askid\":" + askId + ",\"ut\":90,"
                + "\"user\":{\"uid\":8,\"name\":\"" + user + "\"},\"group\":{\"dialogid\":3,\"name\":\"" + group + "\"}}"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRequestsShowNewestFirstAndFollowTheStore() throws Exception {
        // The server is closed by try-with-resources when the test ends.
        try (ApiStandIn api = AppUnderTest.server()) {
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            GroupApplyMessage first = ask(5, "Bo", "Readers");
            GroupApplyMessageManager.getInstance().addMessage(first);
            // Gives the store 100 ms of idle time to take in the request before the entry row
            // reads it.
            AppUnderTest.idleFor(Duration.ofMillis(100));

            // the chat list's pinned join-requests entry
            ChatInfoItemHolder entry = new ChatInfoItemHolder(RuntimeEnvironment.getApplication());
            entry.bind(new GroupApplyInfo(first));
            // Tapping the bound row must start the requests screen, and the assert below checks
            // the started intent's class.
            entry.getView().performClick();
            Intent next = AppUnderTest.nextStartedActivity();
            assertNotNull(next);
            assertEquals(GroupApplyMessageActivity.class.getName(), next.getComponent().getClassName());
            Activity screen = AppUnderTest.launch(next);
            ListView list = screen.findViewById(cn.obvalia.talk.R.id.listApplyMessage);
            AppUnderTest.idleFor(Duration.ofMillis(100));
            assertEquals(1, list.getAdapter().getCount());
            // getView with no recycled view builds the row straight from the adapter, so the check
            // does not wait on the list's layout.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Bo", text(row, cn.obvalia.talk.R.id.group_apply_name));
            assertEquals("Readers", text(row, cn.obvalia.talk.R.id.group_apply_group));

            // a new request reaching the store shows on the open screen, the newest first
            GroupApplyMessageManager.getInstance().addMessage(ask(6, "Cy", "Writers"));
            AppUnderTest.idleFor(Duration.ofMillis(100));
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Cy", text(list.getAdapter().getView(0, null, list), cn.obvalia.talk.R.id.group_apply_name));
        }
    }
}
