/*
 * Opens a teacher's course list from the teacher's profile and follows a row to its course detail.
 * The list is fed one course whose owner is 7, the same 7 given to the profile, and the request
 * must carry that owner. Once the adapter holds a row, the RecyclerView is measured and laid out
 * by hand so that a child exists to click.
 */
package com.obvalia.course;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.talk.baseservice.course.Channel;
import com.rendavel.profile.domain.ServicerProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** A teacher's course list, started from the teacher's profile: the teacher's courses; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class ServicerCourseActivityTest {

    @Test
    public void listsTheTeachersCoursesAndARowOpensItsDetail() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // The ext users entry names uid 7, the course's owner.
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":51,\"ctype\":1,\"title\":\"Grammar\","
                + "\"owner\":7,\"cover\":{\"url\":\"c.png\"}}],\"more\":false},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ann\"}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The 7 given to MemberInfo is what the request is expected to send as owner.
        ServicerCourseActivity.start(host, new ServicerProfile(new MemberInfo(7, 2)), Channel.kCourseList.getValue());
        Activity screen = StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity());
        BaseRefreshRecyclerView<?> list = screen.findViewById(R.id.qv_courses);
        RecyclerView rows = (RecyclerView) list.getRefreshableView();
        MyCouponActivityTest.waitFor(() -> rows.getAdapter().getItemCount() >= 1);

        assertEquals(7, new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/curriculum/get")).findFirst().get().body).getLong("owner"));
        // Measuring and laying out by hand gives the RecyclerView attached children; until then
        // getChildCount can be zero and getChildAt null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // The last laid-out child is clicked through its K3 view.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.K3).performClick();
        Intent next = StartCommand.AppUnderTest.nextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the clicked course under the "Course" extra, carrying id 51 from
        // the reply.
        assertEquals(51, ((Course) next.getSerializableExtra("Course")).getCourseId());
    }
}
