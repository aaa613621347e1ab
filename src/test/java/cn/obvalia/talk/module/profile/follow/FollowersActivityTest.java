package cn.obvalia.talk.module.profile.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.profile.domain.ServicerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.cydevex.ui.widget.queryview.QueryListView;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** A teacher's followers count on the junior teacher profile opens the list of that teacher's followers. */
@RunWith(RobolectricTestRunner.class)
public class FollowersActivityTest {

    @Test
    public void theProfilesFollowerCountOpensTheTeachersFollowers() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/profile/teacher/other/v2", "{\"ret\":0,\"uid\":42,\"name\":\"Ana\",\"followers\":3}");
            api.reply("/klian/ugc/live/follower/list", "{\"ret\":0,\"ent\":{\"more\":false,\"userinfos\":["
                    + "{\"uid\":8,\"name\":\"Bo\"},{\"uid\":9,\"name\":\"Cy\"}]}}");
            ARouter.getInstance().build("/profile/activity/teachernew")
                    .withSerializable("profile", new ServicerProfile(new MemberInfo(42)))
                    .withLong("teacher_id", 42).navigation();
            Activity profile = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            for (int i = 0; i < 80; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                TextView name = profile.findViewById(com.rendavel.profile.R.id.M);
                if (name != null && "Ana".contentEquals(name.getText())) {
                    break;
                }
                Thread.sleep(20);
            }

            profile.findViewById(com.rendavel.profile.R.id.w).performClick();
            Intent next = AppUnderTest.nextStartedActivity();
            assertNotNull(next);
            assertEquals(FollowersActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3, next.getIntExtra("fav_count", 0));
            Activity followers = AppUnderTest.launch(next);
            ListView list = null;
            for (int i = 0; i < 80; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                list = ((QueryListView) followers.findViewById(cn.obvalia.talk.R.id.qvMemberInfo)).getRefreshableView();
                if (list.getAdapter().getCount() > 1 + 1) {
                    break;
                }
                Thread.sleep(20);
            }
            // the pull-down header row comes first
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Bo", ((MemberInfo) list.getAdapter().getItem(1)).getName());
            assertTrue(api.requests().stream().anyMatch(r -> r.path.endsWith("/ugc/live/follower/list")
                    && r.body.contains("\"uid\":42")));

            // a follower's row opens that member's profile
            list.performItemClick(list.getChildAt(1), 1, 0);
            Intent member = AppUnderTest.nextStartedActivity();
            assertNotNull(member);
            assertEquals(8, ((MemberInfo) member.getSerializableExtra("memberInfo")).getUid());
        } finally {
            // The profile load asks whether the user is a vip student; the answer is kept for 5 s across tests.
            Field lastSync = SSLevelStudentChecker.class.getDeclaredField("lastSyncTime");
            lastSync.setAccessible(true);
            lastSync.setLong(null, 0L);
            Field querying = SSLevelStudentChecker.class.getDeclaredField("isQuerying");
            querying.setAccessible(true);
            querying.setBoolean(null, false);
        }
    }
}
