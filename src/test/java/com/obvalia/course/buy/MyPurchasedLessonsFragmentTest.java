/*
 * Exercises the purchased-lessons tab and the schedule screen it leads to, all against canned
 * replies. Three tests open the tab through MyCouponActivityTest.open with its route and take the
 * first fragment. They wait until the list adapter holds the expected number of rows and lay the
 * RecyclerView out by hand before reading its children. The booking test instead launches the
 * schedule screen directly with a Course under the kid extra. The schedule checks cover which
 * teacher kind each request carries and that only a free time is booked, and the kind picked is
 * kept in the default_foreign_teacher store flag.
 */
package com.obvalia.course.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ui.widget.queryview.QueryListView2;
import cn.obvalia.talk.module.appointment.OfficialClassScheduleTableActivity;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * The purchased-lessons tab of the bought/collected courses screen (the my page's route): rows from the server,
 * and a mini-class row's action opening its schedule, which lists the lesson times for the teacher kind picked.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPurchasedLessonsFragmentTest {

    @Test
    public void theTabListsThePurchasesAndAMiniClassOpensItsSchedule() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // The first item is a mini class (ctype 4) with left 5, leftlesson 3 and leftgift 1; the
        // second, ctype 1 with flag 2, is the row held below as refunded.
        api.reply("/klian/ugc/curriculum/buy/list", "{\"ret\":0,\"ent\":{\"more\":false,\"items\":["
                + "{\"id\":11,\"left\":5,\"leftlesson\":3,\"leftgift\":1,\"kid\":41,\"ctype\":4,\"info\":{\"id\":41,\"ctype\":4,\"title\":\"Mini class\"}},"
                + "{\"id\":12,\"left\":2,\"flag\":2,\"kid\":42,\"ctype\":1,\"info\":{\"id\":42,\"ctype\":1,\"title\":\"Free talk\"}}]}}");
        // Two schedule items, the second with occupy 9. The list is expected to show four entries
        // for them: position 1 carries the prompt, 2 the free time and 3 the occupied one.
        api.reply("/klian/ugc/curriculum/officialclass/schedule/list", "{\"ret\":0,\"ent\":{\"more\":false,"
                + "\"chinesetip\":\"Chinese tip\",\"foreigntip\":\"Foreign tip\",\"items\":[{\"stamp\":1800000000},{\"stamp\":1800003600,\"occupy\":9}]}}");

        FragmentActivity screen = (FragmentActivity) MyCouponActivityTest.open("/course/activity/buy/collection");
        Fragment tab = screen.getSupportFragmentManager().getFragments().get(0);
        // The route's first fragment is asserted to be this tab before any of its views are read.
        assertEquals(MyPurchasedLessonsFragment.class, tab.getClass());
        QueryListView2 list = tab.requireView().findViewById(R.id.purchase);
        RecyclerView rows = list.getRefreshableView();
        // Waiting for exactly two rows ties the count to the two items in the reply.
        MyCouponActivityTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Hand layout gives the RecyclerView children for getChildAt; a height of 3000 leaves room
        // for both rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);

        assertEquals(View.GONE, tab.requireView().findViewById(R.id.empty).getVisibility());
        View mini = rows.getChildAt(0);
        assertEquals("Mini class", ((TextView) mini.findViewById(R.id.s1)).getText().toString());
        // Formatted with leftlesson 3, not with left 5.
        assertEquals(screen.getString(R.string.a0, 3), ((TextView) mini.findViewById(R.id.x2)).getText().toString());
        // Formatted with leftgift 1.
        assertEquals(screen.getString(R.string.s1, 1), ((TextView) mini.findViewById(R.id.V1)).getText().toString());
        View refunded = rows.getChildAt(1);
        assertEquals(screen.getString(R.string.A), ((TextView) refunded.findViewById(R.id.I1)).getText().toString());
        assertEquals(View.GONE, refunded.findViewById(R.id.h3).getVisibility());
        // The purchase request is expected to carry uid 5 for the user signed in by
        // serverAndSignIn.
        assertEquals(5, new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/buy/list")).findFirst().get().body).getLong("uid"));

        // The mini-class row's o view opens the schedule, passing the Course itself under the kid
        // extra, with id 41 from the reply.
        mini.findViewById(R.id.o).performClick();
        Intent opened = AppUnderTest.nextStartedActivity();
        assertEquals(OfficialClassScheduleTableActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(41, ((Course) opened.getSerializableExtra("kid")).getCourseId());

        Activity schedule = AppUnderTest.launch(opened);
        ListView times = schedule.findViewById(R.id.lvSchedule);
        // Four entries for the two schedule items, as laid out in the reply note above.
        MyCouponActivityTest.waitFor(() -> times.getAdapter().getCount() == 4);
        assertEquals("Foreign tip", ((TextView) schedule.findViewById(R.id.tvForeignTeacherTip)).getText().toString());
        // The time-zone prompt (a list header) says its times once.
        String prompt = ((TextView) times.getAdapter().getView(1, null, times).findViewById(com.obvalia.talk.baseui.R.id.tvPrompt))
                .getText().toString().toLowerCase(java.util.Locale.ROOT);
        // Equal indexOf and lastIndexOf mean "times" occurs at most once in the lower-cased
        // prompt. The check also passes when the word is absent, both being -1.
        assertEquals(prompt.indexOf("times"), prompt.lastIndexOf("times"));
        View full = times.getAdapter().getView(3, null, times);
        // Position 3 is the time with occupy 9 and shows a state; position 2, the free time, hides
        // it.
        assertEquals(View.VISIBLE, full.findViewById(R.id.tvScheduleState).getVisibility());
        assertEquals(View.GONE, times.getAdapter().getView(2, null, times).findViewById(R.id.tvScheduleState).getVisibility());

        // Switching teacher kind asks again: the first request carried teachertype 2, and the one
        // after this click carries 1, still for course 41.
        schedule.findViewById(R.id.vgChineseTeacher).performClick();
        MyCouponActivityTest.waitFor(() -> api.requests().stream().filter(r -> r.path.endsWith("/schedule/list")).count() == 2);
        java.util.List<ApiStandIn.Request> asked = api.requests().stream().filter(r -> r.path.endsWith("/schedule/list"))
                .collect(java.util.stream.Collectors.toList());
        assertEquals(2, new JSONObject(asked.get(0).body).getInt("teachertype"));
        assertEquals(1, new JSONObject(asked.get(1).body).getInt("teachertype"));
        assertEquals(41, new JSONObject(asked.get(1).body).getLong("kid"));
    }

    @Test
    public void aFreeTimeIsBookedForTheTeacherKindShownAndAFullOneIsNot() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/officialclass/schedule/list", "{\"ret\":0,\"ent\":{\"more\":false,"
                + "\"items\":[{\"stamp\":1800000000},{\"stamp\":1800003600,\"occupy\":9}]}}");
        api.reply("/klian/reserve/curriculum/sub", "{\"ret\":0}");
        // Storing true before launch gives the wait below a change to see: the flag must read
        // false after the kind is switched and a time booked.
        AppKeyValueStore.putBoolean("default_foreign_teacher", true, true);
        Activity schedule = AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), OfficialClassScheduleTableActivity.class)
                .putExtra("kid", new Course(41, CourseType.kOfficialClass)));
        ListView times = schedule.findViewById(R.id.lvSchedule);
        MyCouponActivityTest.waitFor(() -> times.getAdapter().getCount() == 4);
        schedule.findViewById(R.id.vgChineseTeacher).performClick();

        // Position 3, the occupied time, is clicked first and must book nothing; position 2, the
        // free time at stamp 1800000000, is the only one sent.
        times.getAdapter().getView(3, null, times).performClick();
        times.getAdapter().getView(2, null, times).performClick();
        // The page keeps the teacher kind once the booking succeeded.
        MyCouponActivityTest.waitFor(() -> !AppKeyValueStore.getBoolean("default_foreign_teacher", true));
        java.util.List<ApiStandIn.Request> booked = api.requests().stream().filter(r -> r.path.equals("/klian/reserve/curriculum/sub"))
                .collect(java.util.stream.Collectors.toList());
        // A single booking shows that the click on the occupied time sent no request.
        assertEquals(1, booked.size());
        JSONObject body = new JSONObject(booked.get(0).body);
        assertEquals(41, body.getLong("kid"));
        // filter 1 is the value the first test saw sent as teachertype after the same kind switch.
        assertEquals(1, body.getInt("filter"));
        assertEquals(1800000000L, body.getLong("stamp"));
    }

    @Test
    public void theOwnListAlsoShowsGroupBuysAndADisabledPurchaseOpensNothing() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // The first item has itemtype 1 and a clid, and its owner 77 is named under ext users; the
        // second is disabled and carries a message.
        api.reply("/klian/ugc/curriculum/buy/list", "{\"ret\":0,\"ent\":{\"more\":false,\"items\":["
                + "{\"itemtype\":1,\"id\":3,\"clid\":8,\"info\":{\"id\":43,\"ctype\":3,\"title\":\"Group class\",\"owner\":77}},"
                + "{\"id\":13,\"left\":4,\"kid\":44,\"ctype\":1,\"disabled\":true,\"disabledmsg\":\"Paused\",\"info\":{\"id\":44,\"ctype\":1,\"title\":\"Talk\"}}]},"
                + "\"ext\":{\"users\":[{\"uid\":77,\"nick\":\"Ann\"}]}}");

        FragmentActivity screen = (FragmentActivity) MyCouponActivityTest.open("/course/activity/buy/collection");
        QueryListView2 list = screen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.purchase);
        RecyclerView rows = list.getRefreshableView();
        MyCouponActivityTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);

        assertEquals("Group class", ((TextView) rows.getChildAt(0).findViewById(R.id.s1)).getText().toString());
        assertEquals(screen.getString(R.string.a1), ((TextView) rows.getChildAt(0).findViewById(R.id.e1)).getText().toString());
        // Clicking the disabled row's Q0 view must start nothing; idling 100 ms lets any posted
        // start happen before the null check.
        rows.getChildAt(1).findViewById(R.id.Q0).performClick();
        AppUnderTest.idleFor(java.time.Duration.ofMillis(100));
        assertNull(org.robolectric.Shadows.shadowOf(screen.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withNoPurchaseTheEmptyViewShows() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/buy/list", "{\"ret\":0,\"ent\":{\"more\":false,\"items\":[]}}");

        FragmentActivity screen = (FragmentActivity) MyCouponActivityTest.open("/course/activity/buy/collection");
        View tab = screen.getSupportFragmentManager().getFragments().get(0).requireView();
        View empty = tab.findViewById(R.id.empty);
        // The request and the visible empty view are waited for together, so the empty view is
        // judged after the reply and not before the load.
        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/buy/list")) && empty.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
