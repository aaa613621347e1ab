package cn.obvalia.talk.module.profile.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Application;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.obvalia.utils.ContextUtil;
import com.rendavel.main.customer.RouteTables;
import com.rendavel.my.databinding.FragmentMyCustomerBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
    public void theMyPagesFollowingsEntryShowsCountedTabsAndTheFollowedMembers() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Application app = RuntimeEnvironment.getApplication();
            ContextUtil.init(app);
            DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
            AccountHelper.getAccount();
            AccountImpl.getImpl().updateLoginState(true, 0, "", "");
            RouteTables.INSTANCE.register();
            ARouter.init(app);
            api.reply("/klian/ugc/live/follow/list", "{\"ret\":0,\"ent\":{\"more\":false,\"userinfos\":["
                    + "{\"uid\":8,\"name\":\"Bo\"}]}}");

            // the my page's followings entry (a guest's page: no profile, no counts)
            Fragment my = (Fragment) ARouter.getInstance().build("/my/fragment/customer_my").navigation();
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
            ShadowLooper.idleMainLooper();
            FragmentMyCustomerBinding page = DataBindingUtil.getBinding(my.requireView());
            page.C.performClick();
            Intent next = AppUnderTest.nextStartedActivity();
            assertNotNull(next);
            assertEquals(FollowingsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(0, next.getIntExtra("followingtea", -1));
            // signed in, with a profile that counts one followed student
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            next.putExtra("followingstu", 1);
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
                if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1
                        && api.requests().stream().anyMatch(r -> r.body.contains("\"cate\":2"))) {
                    break; // the members listed, and the teachers tab's own request gone out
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
