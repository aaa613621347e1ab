package cn.obvalia.talk.module.profile.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.cydevex.ui.widget.queryview.QueryListView;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The my page's followings entry opens the two tabs: followed teachers and the followed members' list. */
@RunWith(RobolectricTestRunner.class)
public class FollowingsActivityTest {

    private static String title(ViewPagerIndicator indicator, int index) {
        return ((TextView) ((ViewGroup) indicator.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theFocusRouteShowsCountedTabsAndTheFollowedMembers() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/ugc/live/follow/list", "{\"ret\":0,\"ent\":{\"more\":false,\"userinfos\":["
                    + "{\"uid\":8,\"name\":\"Bo\"}]}}");
            // as the my page opens it
            ARouter.getInstance().build("/profile/activity/my/focus")
                    .withInt("followingstu", 1).withInt("followingtea", 0).navigation();
            Intent next = AppUnderTest.nextStartedActivity();
            assertNotNull(next);
            assertEquals(FollowingsActivity.class.getName(), next.getComponent().getClassName());
            Activity followings = AppUnderTest.launch(next);

            ViewPagerIndicator indicator = followings.findViewById(cn.obvalia.talk.R.id.svpiTitle);
            // a count of 0 drops the suffix
            assertEquals(followings.getString(cn.obvalia.talk.R.string.my_favourite_title_teacher), title(indicator, 0));
            assertEquals(followings.getString(cn.obvalia.talk.R.string.my_favourite_title_student) + "(1)",
                    title(indicator, 1));

            ListView list = null;
            for (int i = 0; i < 80; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                QueryListView students = followings.findViewById(cn.obvalia.talk.R.id.qvMemberInfo);
                list = students == null ? null : students.getRefreshableView();
                if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1) {
                    break;
                }
                Thread.sleep(20);
            }
            // the pull-down header row comes first
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Bo", ((MemberInfo) list.getAdapter().getItem(1)).getName());
            assertTrue(api.requests().stream().anyMatch(r -> r.path.endsWith("/ugc/live/follow/list")
                    && r.body.contains("\"uid\":7")));
            // the teachers tab asks for the followed teachers
            assertTrue(api.requests().stream().anyMatch(r -> r.path.endsWith("/ugc/live/follow/list")
                    && r.body.contains("\"cate\":2")));

            // a row opens that member's profile
            list.performItemClick(list.getChildAt(1), 1, 0);
            Intent member = AppUnderTest.nextStartedActivity();
            assertNotNull(member);
            assertEquals(8, ((MemberInfo) member.getSerializableExtra("memberInfo")).getUid());
        }
    }
}
