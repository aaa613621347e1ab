/*
 * Gets the CourseService through its ARouter route and uses it the way profile pages do. The
 * service builds a QueryList for a member uid and a page size, then builds an adapter over that
 * query. Calling refresh loads from the buy-list endpoint, and the adapter fills once the reply is
 * parsed. The test checks a row's texts and the uid and limit that were sent. It also checks that
 * openMemberCourses starts OtherPurchasedCourseActivity and that createCourseFragment returns a
 * ServicerProfileCourseFragment.
 */
package com.obvalia.course.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.R;
import com.obvalia.course.ServicerProfileCourseFragment;
import com.obvalia.course.buy.OtherPurchasedCourseActivity;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.talk.baseservice.service.CourseService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** The course service, reached by its route as the profile pages use it: a member's bought courses and the teacher's course tab. */
@RunWith(RobolectricTestRunner.class)
public class CourseServiceImplTest {

    @Test
    public void aMembersBoughtCoursesListAndOpenInTheirOwnScreen() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/buy/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":11,\"left\":3,"
                + "\"info\":{\"id\":7,\"title\":\"Speaking club\"}}],\"more\":false},\"ext\":{}}");
        CourseService service = (CourseService) ARouter.getInstance().build("/course/service/course").navigation();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 42 is the member uid and 2 the limit; both are read back from the request body below.
        QueryList query = service.createCourseQuery(42L, 2);
        BaseListAdapter adapter = service.createCourseAdapter(activity, query, Channel.kCourseList, true);
        query.refresh();
        // Loading is asynchronous, so the test waits for the single item in the reply.
        MyCouponActivityTest.waitFor(() -> adapter.getCount() == 1);
        // A plain FrameLayout serves as the parent view for inflating the row.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Speaking club", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // course_lessons_left is formatted with the reply's left count, which is 3.
        assertEquals(activity.getString(R.string.course_lessons_left, 3), ((TextView) row.findViewById(R.id.tv_left)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_section).getVisibility());
        JSONObject sent = new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/buy/list")).findFirst().get().body);
        assertEquals(42L, sent.getLong("uid"));
        assertEquals(2, sent.getInt("limit"));

        service.openMemberCourses(activity, new MemberInfo(42L), 5);
        // openMemberCourses only records a start; launching that intent checks that the screen
        // builds with its nav bar.
        Activity screen = StartCommand.AppUnderTest.launch(StartCommand.AppUnderTest.nextStartedActivity());
        assertTrue(screen instanceof OtherPurchasedCourseActivity);
        assertTrue(screen.getWindow().getDecorView().findViewById(R.id.navBar) != null);

        assertTrue(service.createCourseFragment(new MemberInfo(42L), 0) instanceof ServicerProfileCourseFragment);
    }
}
