/*
 * Opens the student profile through its route, switches its pager to the notes tab, and has the
 * test server answer both the profile request and the note list request. openNotesTab does the
 * shared setup in order: dispatch hosts, a signed-in account, the two replies, then navigation,
 * launch and the tab switch. Each test then polls until its list row or its empty text appears.
 */
package com.obvalia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.databinding.ActivityCustomerProfileBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The notes tab of the student profile ({@link CustomerProfileNoteFragment}): the student's notes from the server, or the empty text when there are none. */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileNoteFragmentTest {

    private Activity openNotesTab(ApiStandIn api, String notes) throws Exception {
        // The server's host is the only dispatch host, so the app's API calls go to the test
        // server.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
        Account.getInstance();
        // Signs in as uid 7 with a token, while the profile opened below belongs to uid 42.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        api.reply("/klian/profile/stu/other", "{\"ret\":0,\"user_info\":{\"uid\":42,\"name\":\"Bo\"}}");
        api.reply("/klian/wechat/enjoynote/note/list", "{\"ret\":0,\"ent\":{\"more\":false,\"items\":" + notes + "}}");
        ARouter.getInstance().build("/profile/activity/student")
                .withSerializable("memberInfo", new MemberInfo(42)).navigation();
        // The navigation call only records the start, and the recorded intent is then launched
        // explicitly.
        Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
        ActivityCustomerProfileBinding binding = DataBindingUtil.findBinding(activity.findViewById(com.rendavel.profile.R.id.F));
        // Index 1 is the notes tab, and passing false skips the scroll animation.
        binding.F.setCurrentItem(1, false);
        AppUnderTest.idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void listsTheStudentsNotes() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity activity = openNotesTab(api, "[{\"id\":3,\"title\":\"Hello\",\"content\":\"text\"}]");
            ListView list = activity.findViewById(R.id.b);
            // Polls up to 60 rounds. Each round idles 100 ms of app time and sleeps 20 ms of real
            // time so the background request can complete.
            for (int i = 0; i < 60 && list.getCount() == 0; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The recorded requests serve as the failure message, so a miss shows what was
            // actually sent.
            assertEquals(api.requests().toString(), 1, list.getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Hello", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            // Some request has to carry uid 42, the member the profile was opened for, not the
            // signed-in uid 7.
            assertTrue(api.requests().toString().contains("\"uid\":42"));
            // With one note listed, the empty text stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.d).getVisibility());
        }
    }

    @Test
    public void showsTheEmptyTextWithoutNotes() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity activity = openNotesTab(api, "[]");
            TextView empty = activity.findViewById(R.id.d);
            for (int i = 0; i < 60 && empty.getVisibility() != View.VISIBLE; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(activity.getString(R.string.u), empty.getText().toString());
        }
    }
}
