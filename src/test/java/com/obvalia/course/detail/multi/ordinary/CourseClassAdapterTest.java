/*
 * Checks that the class adapter reports a selection only for a class that can be chosen. Building
 * the row of a full class (6 of 6 students) reports nothing, but once that class id is
 * highlighted, building the same row reports that class as chosen.
 */
package com.obvalia.course.detail.multi.ordinary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.obvalia.course.base.CourseClass;
import com.obvalia.course.list.CourseClassList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Waits for the cluster (the course lists): move to src/test/java once it compiles. */
@RunWith(RobolectricTestRunner.class)
public class CourseClassAdapterTest {

    @Test
    public void aFullClassCannotBeChosenAndAHighlightedClassStandsAlone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseClassList list = new CourseClassList("/ugc/curriculum/class/list", 1, 0, 0);
        CourseClass full = new CourseClass().parse(new JSONObject("{\"id\":5,\"title\":\"A\",\"students\":6,\"maxstudents\":6}"));
        list.setSingleItem(full);
        CourseClassAdapter adapter = new CourseClassAdapter(activity, list);
        // A single-element array lets the lambda store the chosen class.
        CourseClass[] chosen = {null};
        adapter.setOnCourseClassSelectedListener(c -> chosen[0] = c);

        adapter.getView(0, null, null);
        assertNull(chosen[0]);

        adapter.setHighlightClassId(5);
        // Highlighting id 5 keeps the count at 1, and the row built next hands back the same
        // parsed object, not a copy.
        assertEquals(1, adapter.getCount());
        adapter.getView(0, null, null);
        assertSame(full, chosen[0]);
    }
}
