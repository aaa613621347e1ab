/*
 * Starts RemarkUserActivity from an explicit intent whose class ARouter resolves from the route,
 * so the member extra can be set by hand or left out. One test opens the screen on member 42,
 * checks the prefilled text and sends an edited remark through the bar's button. The other opens
 * it with no member and checks that the same button sends nothing and leaves the screen open.
 */
package com.rendavel.profile.remark;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivityRemarkUserBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The remark screen (/profile/activity/remark/user) opens on the member it was given: its name line and input; its bar's Save sends the remark. */
@RunWith(RobolectricTestRunner.class)
public class RemarkUserActivityTest {

    @Test
    public void opensOnTheGivenMember() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            com.obvalia.network.hostswitcher.DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Postcard card = ARouter.getInstance().build("/profile/activity/remark/user");
            // completion fills in the postcard's destination class from the route table; before
            // this call, getDestination has nothing to return.
            LogisticsCenter.completion(card);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), card.getDestination());
            intent.putExtra("member_info", new MemberInfo(42, "Ana", "", "", 2));
            RemarkUserActivity activity = (RemarkUserActivity) AppUnderTest.launch(intent);
            // The binding is looked up from the view R.id.b.
            ActivityRemarkUserBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.b));
            // The text of e must be the string U followed directly by the member's name.
            assertEquals(activity.getString(R.string.U) + "Ana", binding.e.getText().toString());
            // The field b starts out holding the member's name.
            assertEquals("Ana", binding.b.getText().toString());

            binding.b.setText("Ms Ana");
            // The view p1 comes from the baselogic resources and must read "Save".
            android.widget.TextView save = activity.findViewById(com.obvalia.talk.baselogic.R.id.p1);
            assertEquals("Save", save.getText().toString());
            save.performClick();
            // Polls at most 50 rounds, until some request's path ends with the remark endpoint.
            for (int i = 0; i < 50 && api.requests().stream().noneMatch(r -> r.path.endsWith("/account/remark/set")); i++) {
                AppUnderTest.idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The body must hold uid 42 and the edited text, so the remark is read from the field
            // at click time, not from its initial value.
            org.junit.Assert.assertTrue(api.requests().stream().anyMatch(r -> r.path.endsWith("/account/remark/set")
                    && r.body.contains("\"uid\":42") && r.body.contains("\"remark\":\"Ms Ana\"")));
        }
    }

    /**
     * The intent here carries no member_info extra at all.
     */
    @Test
    public void saveWithoutAMemberSendsNothing() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            com.obvalia.network.hostswitcher.DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Postcard card = ARouter.getInstance().build("/profile/activity/remark/user");
            LogisticsCenter.completion(card);
            RemarkUserActivity activity = (RemarkUserActivity) AppUnderTest.launch(
                    new Intent(RuntimeEnvironment.getApplication(), card.getDestination()));

            activity.findViewById(com.obvalia.talk.baselogic.R.id.p1).performClick();
            // Because the test checks that a request is absent, it idles for a fixed 300 ms
            // instead of polling for an event.
            AppUnderTest.idleFor(java.time.Duration.ofMillis(300));
            org.junit.Assert.assertFalse(activity.isFinishing());
            org.junit.Assert.assertTrue(api.requests().stream().noneMatch(r -> r.path.endsWith("/account/remark/set")));
        }
    }
}
