package com.obvalia.course.create;

import static org.junit.Assert.assertEquals;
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

    private static Activity createScreen() {
        return StartCommand.AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), CourseCreateActivity.class)
                .putExtra("create_type", CreateType.kOrdinaryCourse));
    }

    /** Opens the screen the form started, taps its first row and hands the result back to the form. */
    private static void pickFirst(Activity form, String expectedScreen) throws Exception {
        Intent asked = StartCommand.AppUnderTest.nextStartedActivity();
        assertEquals(expectedScreen, asked.getComponent().getClassName());
        Activity select = StartCommand.AppUnderTest.launch(asked);
        AdapterView<?> rows = select.findViewById(R.id.b);
        MyCouponActivityTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(form).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void theCategoryAndSubCategoryPickedComeBackToTheForm() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/category/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":3,\"name\":\"Talk\","
                + "\"subs\":[{\"id\":31,\"name\":\"Daily\"}]}],\"more\":false},\"ext\":{\"durations\":[25,50]}}");
        Activity form = createScreen();

        form.findViewById(R.id.course_create_category).performClick();
        pickFirst(form, CourseCategorySelectActivity.class.getName());
        assertEquals("Talk", ((TextView) form.findViewById(R.id.course_create_category)).getText().toString());

        form.findViewById(R.id.course_create_sub_category).performClick();
        pickFirst(form, SubCategorySelectActivity.class.getName());
        assertEquals("Daily", ((TextView) form.findViewById(R.id.course_create_sub_category)).getText().toString());
    }

    @Test
    public void aSubCategoryNeedsACategoryFirst() throws Exception {
        MyCouponActivityTest.serverAndSignIn();
        Activity form = createScreen();
        form.findViewById(R.id.course_create_sub_category).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
