/*
 * Drives the student profile route end to end against a server whose reply for each path the test
 * sets. Each test points DispatchCenter at that server's host, logs in as id 7, routes to the page
 * with a MemberInfo, launches the started activity and reads its data binding. The first test
 * polls until the reply's name reaches the title, checks the other fields and the request, then
 * feeds back a remark result and collapses the header. The second routes with the logged-in id
 * itself. Every wait idles the app's clock in 100 ms steps with a short real sleep, bounded by a
 * round count.
 */
package com.rendavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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

/** The student profile (/profile/activity/student): the loaded student's name and follower count, one title bar (the other once the header has scrolled away) whose "more" opens the remark/block/report sheet (none on your own profile), and the account id in its detail tab (CustomerProfileDetailFragment). */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileActivityTest {

    @Test
    public void showsTheLoadedStudent() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // Runs before the route, so the profile request the page sends goes to api.host().
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            // Logs in with id 7; that differs from member 42 here, unlike ownProfileHasNoMore,
            // where both ids are 7.
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // Registered before navigation so the reply is ready for the page's first load; the
            // name, displayid S42 and the badge title are what the later assertions read back.
            api.reply("/klian/profile/stu/other", "{\"ret\":0,\"user_info\":{\"uid\":42,\"name\":\"Bo\"},\"followers\":5,\"displayid\":\"S42\",\"badges\":[{\"id\":1,\"title\":\"Early bird\",\"count\":1}]}");
            ARouter.getInstance().build("/profile/activity/student")
                    .withSerializable("memberInfo", new MemberInfo(42)).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // findBinding accepts any view inside the bound layout and returns the activity's
            // ActivityCustomerProfileBinding, giving typed access to the views checked below.
            ActivityCustomerProfileBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.F));
            // the message entry waits for the server's switch
            assertEquals(View.GONE, binding.g.getVisibility());
            TextView title = binding.h.findViewById(com.obvalia.talk.baselogic.R.id.o1);
            // At most 60 rounds of 100 ms app time, about 6 s, each with 20 ms of real sleep so
            // other threads get time to deliver the reply; the loop exits as soon as the title
            // reads Bo.
            for (int i = 0; i < 60 && !"Bo".contentEquals(title.getText()); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // If the name never arrived within the 60 rounds, the failure shows up here rather
            // than in the loop.
            assertEquals("Bo", title.getText().toString());
            // one bar while the header shows
            assertEquals(View.GONE, binding.i.getVisibility());
            assertEquals(View.GONE, binding.l.getVisibility());
            // The page sends the member id as user_id, so finding 42 in the request log shows the
            // id came from the routed MemberInfo(42).
            assertTrue(api.requests().toString().contains("\"user_id\":42"));
            // The expected text is built from the same resource with displayid S42 from the reply,
            // so only the substituted id is really under test.
            assertEquals(activity.getString(R.string.profile_account_id, "S42"),
                    ((TextView) activity.findViewById(R.id.tvAccountId)).getText().toString());
            assertEquals("Early bird", activity.findViewById(R.id.badgeRoot).getContentDescription());

            // a remark saved from the menu's remark page retitles the page
            api.reply("/klian/account/remark/set", "{\"ret\":0}");
            View more = binding.h.findViewById(com.obvalia.talk.baselogic.R.id.M);
            // isShown is true only if this view and all its ancestors are visible and attached, so
            // it also checks that the bar holding it is shown.
            assertTrue(more.isShown());
            assertEquals(activity.getString(R.string.action_more), more.getContentDescription());
            more.performClick();
            android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            java.util.ArrayList<View> items = new java.util.ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches every view whose text contains the string, ignoring
            // case; get(0) takes the first and throws if nothing matched.
            sheet.getWindow().getDecorView().findViewsWithText(items, activity.getString(R.string.y0), View.FIND_VIEWS_WITH_TEXT);
            items.get(0).performClick();
            // The intent is kept because receiveResult below must be given the same intent the
            // page started.
            android.content.Intent started = AppUnderTest.nextStartedActivity();
            Activity remark = AppUnderTest.launch(started);
            ((TextView) remark.findViewById(R.id.b)).setText("Bobby");
            remark.findViewById(com.obvalia.talk.baselogic.R.id.p1).performClick();
            // Waits up to 100 rounds for the screen to finish after the save click, which depends
            // on the remark/set reply registered above.
            for (int i = 0; i < 100 && !remark.isFinishing(); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The finished screen's result intent is delivered to the profile by hand as RESULT_OK
            // for the intent it started, so the profile's result handling runs before the title is
            // checked.
            org.robolectric.Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                    org.robolectric.Shadows.shadowOf(remark).getResultIntent());
            assertEquals("Bobby", title.getText().toString());

            // the header scrolled away: the collapsed bar and its divider in place of the other
            binding.b.setExpanded(false, false);
            // The visibility switch follows the collapse only after idling, so this loop polls for
            // it with the same 60-round bound.
            for (int i = 0; i < 60 && binding.i.getVisibility() != View.VISIBLE; i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals(View.VISIBLE, binding.l.getVisibility());
            assertEquals(View.GONE, binding.h.getVisibility());
            // the collapsed bar's "more" opens the same sheet
            View collapsedMore = binding.i.findViewById(com.obvalia.talk.baselogic.R.id.M);
            assertTrue(collapsedMore.isShown());
            collapsedMore.performClick();
            // Comparing identity with sheet shows that this click made a new dialog rather than
            // reusing the first.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != sheet);
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void ownProfileHasNoMore() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // uid 7 equals the logged-in id 7, so the page shows the user's own profile.
            api.reply("/klian/profile/stu/other", "{\"ret\":0,\"user_info\":{\"uid\":7,\"name\":\"Me\"}}");
            ARouter.getInstance().build("/profile/activity/student")
                    .withSerializable("memberInfo", new MemberInfo(7)).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            ActivityCustomerProfileBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.F));
            // neither bar offers the remark/block/report sheet for yourself
            assertEquals(View.GONE, binding.h.findViewById(com.obvalia.talk.baselogic.R.id.M).getVisibility());
            assertEquals(View.GONE, binding.i.findViewById(com.obvalia.talk.baselogic.R.id.M).getVisibility());
        }
    }
}
