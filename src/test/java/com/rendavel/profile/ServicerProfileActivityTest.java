package com.rendavel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.account.image.MemberInfo;
import com.rendavel.profile.databinding.ActivityServicerProfileBinding;
import com.rendavel.profile.domain.ServicerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The teacher profile (/profile/activity/teacher), opened as the user route opens it, shows what the server sends, its detail tab (ServicerProfileDetailFragment) first; followers and schedule open their screens. */
@RunWith(RobolectricTestRunner.class)
public class ServicerProfileActivityTest {

    @Test
    public void showsTheLoadedTeacher() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/profile/teacher/other/v2", "{\"ret\":0,\"uid\":42,\"name\":\"Ana\",\"displayid\":\"A42\","
                    + "\"followers\":3,\"online_special_price\":\"9.9\",\"price\":0.1,\"colorbar\":\"#FF0000\"}");
            ARouter.getInstance().build("/profile/activity/teacher")
                    .withSerializable("profile", new ServicerProfile(new MemberInfo(42)))
                    .navigation();
            Intent intent = AppUnderTest.nextStartedActivity();
            Activity activity = AppUnderTest.launch(intent);
            ActivityServicerProfileBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.tv_name));
            for (int i = 0; i < 100 && !"Ana".contentEquals(binding.tvName.getText()); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals("Ana", binding.tvName.getText().toString());
            assertEquals("ID: A42", binding.tvId.getText().toString());
            assertEquals("3", binding.tvFollowerCount.getText().toString());
            // A price that rounds to 0.1 keeps the online special price, shown in place of the tag picture.
            assertEquals(View.VISIBLE, binding.tvSpecialPrice.getVisibility());
            assertEquals("9.9", binding.tvSpecialPrice.getText().toString());
            assertTrue(api.requests().stream().anyMatch(r -> r.toString().contains("/profile/teacher/other/v2")));
            // The first tab is the detail fragment, its head above the teacher's moments.
            assertTrue(activity.findViewById(R.id.profile_detail_moments_title) != null);

            // The followers entry holds the count and opens the teacher's followers.
            assertEquals(binding.vgFollowers, binding.tvFollowerCount.getParent());
            binding.vgFollowers.performClick();
            Intent followers = AppUnderTest.awaitStart(Duration.ofSeconds(3));
            assertEquals("cn.obvalia.talk.module.profile.follow.FollowersActivity", followers.getComponent().getClassName());
            assertEquals(3, followers.getIntExtra("fav_count", 0));
            // Schedule, with a word, opens the teacher's schedule (no unfinished course to choose from).
            assertEquals("Schedule", ((android.widget.TextView) binding.btnSchedule).getText().toString());
            binding.btnSchedule.performClick();
            Intent schedule = AppUnderTest.awaitStart(Duration.ofSeconds(5));
            assertEquals("com.obvalia.base.appointment.schedule.OtherScheduleTableActivity", schedule.getComponent().getClassName());
            // The call button holds its word and the price line, inside the call area.
            assertEquals(binding.btnCall, binding.tvCall.getParent());
            assertEquals(binding.vgCallArea, binding.btnCall.getParent());
            // Back, a picture that says so, closes the profile.
            assertEquals("Back", binding.imgBack.getContentDescription());
            binding.imgBack.performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aSavedRemarkBecomesTheShownName() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/profile/teacher/other/v2", "{\"ret\":0,\"uid\":6,\"name\":\"Teacher Bo\"}");
            ARouter.getInstance().build("/profile/activity/teacher")
                    .withSerializable("profile", new ServicerProfile(new MemberInfo(6))).navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            ActivityServicerProfileBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.tv_name));
            for (int i = 0; i < 100 && !"Teacher Bo".contentEquals(binding.tvName.getText()); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals("Teacher Bo", binding.tvName.getText().toString());

            // More, then the remark entry: the remark screen's saved text comes back as the result.
            binding.imgMore.performClick();
            AppUnderTest.step(activity, "tap:" + activity.getString(R.string.y0));
            Intent remark = AppUnderTest.nextStartedActivity();
            assertEquals("com.rendavel.profile.remark.RemarkUserActivity", remark.getComponent().getClassName());
            org.robolectric.Shadows.shadowOf(activity).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("remark", "Coach Bo"));
            assertEquals("Coach Bo", binding.tvName.getText().toString());
        }
    }
}
