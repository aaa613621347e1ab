/*
 * Opens the course creation form with the ordinary-course create type and drives its pickers.
 * pickFirst covers the round trip each picker needs: read the intent the form started, launch it,
 * tap its first row, and hand its result back to the form through receiveResult, because the two
 * screens are launched separately. The tests check the picked names on the form and that the
 * sub-category picker needs a category first. They also check that the length picker sets the dur
 * sent on save, and that back after a pick does not finish the form.
 */
package com.obvalia.course.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.category.CourseCategorySelectActivity;
import com.obvalia.course.category.SubCategorySelectActivity;
import com.obvalia.course.create.model.CreateType;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** A new course: its category and sub-category picked on their select screens and handed back to the form. */
@RunWith(RobolectricTestRunner.class)
public class CourseCreateActivityTest {

    /**
     * Opens an empty form with no course extra; the length test instead builds its own intent
     * carrying a course.
     */
    private static Activity createScreen() {
        return StartCommand.AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), CourseCreateActivity.class)
                .putExtra("create_type", CreateType.kOrdinaryCourse));
    }

    /** Opens the screen the form started, taps its first row and hands the result back to the form. */
    private static void pickFirst(Activity form, String expectedScreen) throws Exception {
        // The form's click only records a start; this reads the intent it started and checks that
        // it targets the expected screen.
        Intent asked = StartCommand.AppUnderTest.nextStartedActivity();
        assertEquals(expectedScreen, asked.getComponent().getClassName());
        Activity select = StartCommand.AppUnderTest.launch(asked);
        AdapterView<?> rows = select.findViewById(R.id.b);
        // Rows come from the category reply, so the test waits until the adapter exists and holds
        // at least one row.
        MyCouponActivityTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Calls the list's item-click path for position 0, which picks Talk on the category screen
        // and Daily on the sub-category screen.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Delivers the select screen's result code and intent to the form as the answer to asked.
        shadowOf(form).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void theCategoryAndSubCategoryPickedComeBackToTheForm() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        replyCategories(api);
        Activity form = createScreen();

        form.findViewById(R.id.course_create_category).performClick();
        pickFirst(form, CourseCategorySelectActivity.class.getName());
        assertEquals("Talk", ((TextView) form.findViewById(R.id.course_create_category)).getText().toString());

        // This click starts the sub-category picker only because a category was picked just
        // before.
        form.findViewById(R.id.course_create_sub_category).performClick();
        pickFirst(form, SubCategorySelectActivity.class.getName());
        assertEquals("Daily", ((TextView) form.findViewById(R.id.course_create_sub_category)).getText().toString());
    }

    @Test
    public void aSubCategoryNeedsACategoryFirst() throws Exception {
        MyCouponActivityTest.serverAndSignIn();
        Activity form = createScreen();
        form.findViewById(R.id.course_create_sub_category).performClick();
        // With no category chosen, the click starts nothing, so there is no started activity to
        // read.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
    @Test
    public void theLessonLengthRowSetsTheLengthSentWithTheCourse() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/save", "{\"ret\":0,\"ent\":{\"info\":{\"id\":31}}}");
        org.json.JSONArray photos = new org.json.JSONArray();
        for (int i = 1; i <= 6; i++) {
            photos.put(new org.json.JSONObject().put("id", i).put("url", "https://127.0.0.1:1/" + i + ".png"));
        }
        com.obvalia.course.base.Course course = new com.obvalia.course.base.Course().parse(new org.json.JSONObject()
                .put("id", 31).put("ctype", 1).put("title", "Talk").put("desc", "Daily").put("photos", photos));
        // A Course passed under "Course" opens the form on existing course 31, whose save request
        // is answered above.
        CourseCreateActivity form = (CourseCreateActivity) StartCommand.AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(),
                CourseCreateActivity.class).putExtra("Course", course).putExtra("create_type", CreateType.kOrdinaryCourse));

        form.findViewById(R.id.course_create_duration).performClick();
        Intent asked = StartCommand.AppUnderTest.nextStartedActivity();
        Activity lengths = StartCommand.AppUnderTest.launch(asked);
        android.widget.ListView list = lengths.findViewById(com.obvalia.livebroadcast.R.id.lvTimeLength);
        // The 45-minute row, under the screen's prompt.
        list.getAdapter().getView(3, null, list).performClick();
        // Hands the length screen's result back by hand, as pickFirst does for the category
        // screens.
        shadowOf(form).receiveResult(asked, shadowOf(lengths).getResultCode(), shadowOf(lengths).getResultIntent());
        // The form shows the length as the number followed by the H1 unit string.
        assertEquals("45" + form.getString(R.string.H1), ((TextView) form.findViewById(R.id.course_create_duration)).getText().toString());

        // Calls the nav bar's right-view handler directly, which sends the save request.
        form.onNavBarRightViewClick();
        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/curriculum/save")));
        // The saved body carries the picked length under dur, as 45.
        assertEquals(45, new org.json.JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/curriculum/save"))
                .findFirst().get().body).getInt("dur"));
    }

    @Test
    public void backAfterPickingACategoryAsksBeforeClosing() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        replyCategories(api);
        Activity form = createScreen();
        form.findViewById(R.id.course_create_category).performClick();
        pickFirst(form, CourseCategorySelectActivity.class.getName());

        // Once a category has been picked, pressing back must not finish the form.
        form.onBackPressed();
        assertFalse(form.isFinishing());
    }

    /** One category, Talk, with one sub-category, Daily. */
    private static void replyCategories(ApiStandIn api) {
        // The ext durations 25 and 50 come with the list, but these tests read only the category
        // name Talk and the sub-category name Daily.
        api.reply("/klian/ugc/curriculum/category/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":3,\"name\":\"Talk\","
                + "\"subs\":[{\"id\":31,\"name\":\"Daily\"}]}],\"more\":false},\"ext\":{\"durations\":[25,50]}}");
    }
}
