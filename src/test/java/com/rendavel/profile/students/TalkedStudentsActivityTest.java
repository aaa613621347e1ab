/*
 * Navigates through ARouter to the taught-students route with uid 42 and a count of 2. The order
 * request is answered with two students. The test checks that the list shows both and that the
 * request carried uid 42.
 */
package com.rendavel.profile.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.cydevex.ui.widget.queryview.QueryListView2;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The teacher's taught students (/profile/activity/talkled/student): the count in the title, the teacher's list asked for and shown. */
@RunWith(RobolectricTestRunner.class)
public class TalkedStudentsActivityTest {

    @Test
    public void listsTheTeachersStudents() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // Two students are returned, so the list is expected to hold 2 items.
            api.reply("/klian/order/tea/stu", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":5,\"name\":\"Bo\"},{\"uid\":6,\"name\":\"Cy\"}]}}");
            ARouter.getInstance().build("/profile/activity/talkled/student")
                    .withLong("uid", 42).withInt("talked_student_count", 2).navigation();
            // The navigation call only records the intent; it is taken from the queue here and
            // launched explicitly.
            Intent intent = AppUnderTest.nextStartedActivity();
            Activity activity = AppUnderTest.launch(intent);
            QueryListView2 list = activity.findViewById(R.id.f);
            // Polls at most 50 rounds, stopping as soon as an item appears.
            for (int i = 0; i < 50 && list.getRefreshableView().getAdapter().getItemCount() == 0; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The recorded requests serve as the failure message, which helps tell a missing
            // request apart from an unparsed reply.
            assertEquals(api.requests().toString(), 2, list.getRefreshableView().getAdapter().getItemCount());
            String sent = api.requests().toString();
            // The uid 42 extra must reach the request body.
            assertTrue(sent, sent.contains("/order/tea/stu") && sent.contains("\"uid\":42"));
        }
    }
}
