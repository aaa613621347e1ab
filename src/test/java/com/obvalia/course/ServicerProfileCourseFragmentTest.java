/*
 * Hosts a teacher profile's course tab in a bare FragmentActivity and checks what the tab shows
 * when the teacher has no courses. Each test commits the fragment made by newInstance and answers
 * the course request with an empty list. It then hides the s2 text view itself and waits for the
 * fragment to show it again. The second test first replaces and pops the tab, so that the wait
 * runs against the view rebuilt from the back stack.
 */
package com.obvalia.course;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.rendavel.chat.message.ChatActivity;
import com.rendavel.profile.domain.ServicerProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** A teacher profile's course tab, made as the course service makes it: no courses shows the ask-for-lessons link, which opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ServicerProfileCourseFragmentTest {

    @Test
    public void aTeacherWithoutCoursesCanBeAskedForLessonsInChat() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{}}");
        ServicerProfileCourseFragment fragment = ServicerProfileCourseFragment.newInstance(new ServicerProfile(new MemberInfo(77, 2)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView empty = fragment.requireView().findViewById(R.id.s2);
        // Hiding it first means the wait can only pass once the fragment turns it visible after
        // the empty reply, not merely because the layout starts it visible.
        empty.setVisibility(View.GONE);
        MyCouponActivityTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The 77 given to MemberInfo is sent as owner.
        assertEquals(77, new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/curriculum/get"))
                .findFirst().get().body).getLong("owner"));

        Spanned link = (Spanned) empty.getText();
        // The text must carry at least one ClickableSpan, or indexing the empty array throws;
        // calling onClick on the first span takes the place of a tap on the link.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(empty);
        assertEquals(ChatActivity.class.getName(), StartCommand.AppUnderTest.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEmptyViewStillFollowsTheListWhenTheViewComesBackFromTheBackStack() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{}}");
        ServicerProfileCourseFragment fragment = ServicerProfileCourseFragment.newInstance(new ServicerProfile(new MemberInfo(77, 2)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Another page covers the tab and back brings it again: its view is made anew, the fragment is not.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // commit only queues the replace; executePendingTransactions runs it, so the tab's view is
        // torn down before the pop rebuilds it.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // requireView now returns the rebuilt view, so this s2 is not the one from the first
        // commit.
        TextView empty = fragment.requireView().findViewById(R.id.s2);
        empty.setVisibility(View.GONE);
        MyCouponActivityTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
