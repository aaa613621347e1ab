/*
 * Drives the course screens under Robolectric against canned server replies and checks both what
 * each screen sends and what it shows. Each test gets an ApiStandIn from
 * MyCouponActivityTest.serverAndSignIn and registers a JSON reply for one path. It then opens the
 * screen from a plain host activity, either from an Intent it builds or by calling the screen's
 * own launcher and launching the Intent the host started. Sent requests are read back through body
 * and list sizes through rows. The create-class tests share openCreateClass, and the last one also
 * hands the lesson-time screen's result back to the create screen.
 */
package com.obvalia.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView;

import com.obvalia.course.base.CourseClass;
import com.obvalia.course.create.CreateCourseClassActivity;
import com.obvalia.course.create.CreateCourseClassLessonTimeActivity;
import com.obvalia.course.create.history.ClassCourseHistoryActivity;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** Course screens, each opened the way the app opens it, with replies from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    /**
     * Finds the first recorded request whose path ends with the suffix and parses its body as
     * JSON, so "/class/create" matches "/klian/ugc/curriculum/class/create". Later requests to the
     * same path are not seen, and with no match Optional.get throws NoSuchElementException,
     * failing the test.
     */
    private static JSONObject body(ApiStandIn api, String path) throws Exception {
        return new JSONObject(api.requests().stream().filter(r -> r.path.endsWith(path)).findFirst().get().body);
    }

    /**
     * Counts the adapter items of the refresh list under listId by unwrapping its inner view, so
     * it reflects parsed rows rather than laid-out children; the cast throws if the id names
     * another kind of view.
     */
    private static int rows(Activity screen, int listId) {
        return ((BaseRefreshRecyclerView<?>) screen.findViewById(listId)).getRefreshableView().getAdapter().getItemCount();
    }

    @Test
    public void aLessonGroupListsTheGroupsLessonsAskedByItsType() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // One item with "more":false, so a single page fills the list; the group's type also comes
        // back under ext.
        api.reply("/klian/ugc/curriculum/group/have", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":3,\"ctype\":1,"
                + "\"title\":\"Travel talk\",\"owner\":5}],\"more\":false},\"ext\":{\"group\":{\"type\":\"travel\"}}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The "type" extra is the screen's only input here, and the test expects it to reach the
        // request as gtype.
        Intent intent = new Intent(host, com.obvalia.course.category.LessonGroupDetailActivity.class).putExtra("type", "travel");
        Activity screen = StartCommand.AppUnderTest.launch(intent);

        // Waiting for a non-empty list first means the request has been recorded before body reads
        // it.
        MyCouponActivityTest.waitFor(() -> rows(screen, R.id.d) > 0);
        assertEquals("travel", body(api, "/curriculum/group/have").getString("gtype"));
        assertTrue(rows(screen, R.id.d) > 0);
    }

    @Test
    public void theClassHistoryListsTheCoursesClasses() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/class/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":8,\"title\":\"Evening\","
                + "\"index\":2,\"start\":0}],\"more\":false},\"ext\":{}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen's own launcher packs course 31 into an Intent on the host; that Intent is
        // taken from the host's shadow and launched, so the extras arrive as the app packs them.
        ClassCourseHistoryActivity.launch(host, 31);
        Activity screen = StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity());

        MyCouponActivityTest.waitFor(() -> rows(screen, R.id.c) > 0);
        // Course 31 given to the launcher must come back as kid in the request body.
        assertEquals(31, body(api, "/curriculum/class/list").getLong("kid"));
        // Exactly one row, matching the single item in the reply.
        assertEquals(1, rows(screen, R.id.c));
        // The page's bar names it.
        assertEquals("Past classes", ((android.widget.TextView) screen.findViewById(com.obvalia.talk.baselogic.R.id.navBar)
                .findViewById(com.obvalia.talk.baselogic.R.id.o1)).getText().toString());
    }

    /** The create-class screen for course 31 and price 4, opened as its starter opens it. */
    private static Activity openCreateClass() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Of the arguments after the host, the tests check only 31, the course, and 4, which is
        // sent back as priceid.
        CreateCourseClassActivity.start(host, 31, 4, 1800, 1);
        return StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aClassNeedsANameAndOnceCreatedItsLessonsAreTimed() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/class/create", "{\"ret\":0,\"ent\":{\"info\":{\"id\":8,\"title\":\"Evening\"},"
                + "\"lessons\":[{\"id\":1}]}}");
        Activity screen = openCreateClass();
        // The confirm id comes from the baselogic module's R class, not this module's.
        int confirm = com.obvalia.talk.baselogic.R.id.e;

        // The name field is still empty here, so this click must send nothing, as the next
        // assertion checks.
        screen.findViewById(confirm).performClick();
        assertFalse(api.requests().stream().anyMatch(r -> r.path.endsWith("/class/create")));

        ((EditText) screen.findViewById(com.obvalia.talk.baselogic.R.id.et_input)).setText("Evening");
        screen.findViewById(confirm).performClick();
        // A started activity appears only after the create reply, so once the wait ends the
        // request has been recorded as well.
        MyCouponActivityTest.waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        JSONObject sent = body(api, "/class/create");
        assertEquals("Evening", sent.getString("name"));
        // Price 4 from openCreateClass is sent as priceid.
        assertEquals(4, sent.getLong("priceid"));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(CreateCourseClassLessonTimeActivity.class.getName()));
    }

    @Test
    public void lessonsLeftWithoutATimeKeepTheClassesFirstAndLastStart() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/class/create", "{\"ret\":0,\"ent\":{\"info\":{\"id\":8,\"title\":\"Evening\"},"
                + "\"lessons\":[{\"id\":1,\"start\":300},{\"id\":2},{\"id\":3,\"start\":500}]}}");
        Activity screen = openCreateClass();
        ((EditText) screen.findViewById(com.obvalia.talk.baselogic.R.id.et_input)).setText("Evening");
        screen.findViewById(com.obvalia.talk.baselogic.R.id.e).performClick();
        MyCouponActivityTest.waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);

        // Back on the lesson-time screen hands the lessons back, the second one still without a time.
        Intent timing = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity times = StartCommand.AppUnderTest.launch(timing);
        // The lesson-time screen sets its result on back; receiveResult then hands that code and
        // Intent to the create screen, since the two launched activities are not linked for
        // results on their own.
        StartCommand.AppUnderTest.step(times, "back");
        Shadows.shadowOf(screen).receiveResult(timing, Shadows.shadowOf(times).getResultCode(),
                Shadows.shadowOf(times).getResultIntent());
        // The create screen finishes with the class under result_course_class. With lessons timed
        // 300, unset and 500, the class starts at 300 and ends at 500, so the untimed middle
        // lesson moves neither bound.
        CourseClass made = (CourseClass) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("result_course_class");
        assertEquals(300, made.getStartTime());
        assertEquals(500, made.getEndTime());
    }
}
