/*
 * Starts the courseware picker with SelectCourseWareActivity.start from a bare host activity and
 * launches the intent that was started. It then reads the pages fragment that sits in flPictures.
 * find locates the first view of a given type in a tree. The first test taps the second page and
 * reads the result code and extras. The second test switches to another lesson after changing the
 * reply to an error, and checks that the new fragment shows no pages instead of the first lesson's
 * two.
 */
package com.obvalia.course.courseware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.course.R;
import com.obvalia.pay.coupon.MyCouponActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** The courseware picker a course page opens: the lesson's pages loaded from the server, a tapped page handed back. */
@RunWith(RobolectricTestRunner.class)
public class SelectCourseWareActivityTest {

    /**
     * Depth-first search that returns the first view that is an instance of type, checking the
     * view itself first; returns null when no view matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTappedPageOfTheLessonComesBackWithItsIndex() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // Two pictures, a.png at index 0 and b.png at index 1.
        api.reply("/klian/ugc/curriculum/courseware/get", "{\"ret\":0,\"ent\":{\"data\":{\"copyright\":true,"
                + "\"pictures\":[{\"id\":1,\"url\":\"a.png\"},{\"id\":2,\"url\":\"b.png\"}]}}}");
        // A single courseware entry; the same object is passed to start both in the list and as
        // the selected entry.
        CourseWare ware = new CourseWare().parseJson(new JSONObject("{\"kid\":7,\"clid\":8,\"secid\":9,\"name\":\"Unit 1\"}"));
        ArrayList<CourseWare> wares = new ArrayList<>();
        wares.add(ware);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on the host; the next line launches it as the picker
        // screen.
        SelectCourseWareActivity.start(host, wares, ware, 5, true, false);
        FragmentActivity screen = (FragmentActivity) StartCommand.AppUnderTest.launch(StartCommand.AppUnderTest.nextStartedActivity());

        // The pages fragment is added only after the screen loads the lesson, so the test waits
        // for it.
        MyCouponActivityTest.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.flPictures) != null);
        Fragment pages = screen.getSupportFragmentManager().findFragmentById(R.id.flPictures);
        AdapterView<?> grid = find(pages.requireView(), AdapterView.class);
        Adapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount()); // the two pages, no whiteboard slot as none was asked for
        // Clicks the ImageView in the cell at index 1, which should hand back page 1, b.png.
        find(adapter.getView(1, null, grid), ImageView.class).performClick();

        // The picker reports through setResult, so its code and intent are read from Robolectric's
        // shadow of the screen.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, result.getIntExtra("selected_course_ware_position", -9));
        // The returned photo's originPath is the url of the page that was tapped.
        assertEquals("b.png", ((InnerPhoto) result.getSerializableExtra("selected_course_ware_photo")).originPath());
    }

    @Test
    public void aLessonWhosePagesFailToLoadShowsNoneOfTheLastLessonsPages() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/courseware/get", "{\"ret\":0,\"ent\":{\"data\":{\"copyright\":true,"
                + "\"pictures\":[{\"id\":1,\"url\":\"a.png\"},{\"id\":2,\"url\":\"b.png\"}]}}}");
        ArrayList<CourseWare> wares = new ArrayList<>();
        // Two entries of the same course, differing in lessonid: 9 for Unit 1 and 10 for Unit 2.
        wares.add(new CourseWare().parseJson(new JSONObject("{\"kid\":7,\"clid\":8,\"lessonid\":9,\"name\":\"Unit 1\"}")));
        wares.add(new CourseWare().parseJson(new JSONObject("{\"kid\":7,\"clid\":8,\"lessonid\":10,\"name\":\"Unit 2\"}")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectCourseWareActivity.start(host, wares, wares.get(0), 5, true, false);
        FragmentActivity screen = (FragmentActivity) StartCommand.AppUnderTest.launch(StartCommand.AppUnderTest.nextStartedActivity());
        MyCouponActivityTest.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.flPictures) != null);
        Fragment first = screen.getSupportFragmentManager().findFragmentById(R.id.flPictures);

        // The reply is swapped only after Unit 1 has loaded, so only the request for Unit 2 gets
        // ret 1.
        api.reply("/klian/ugc/curriculum/courseware/get", "{\"ret\":1,\"msg\":\"busy\"}");
        AdapterView<?> lessons = screen.findViewById(R.id.lvCourseWares);
        // Tapping the vgCourseWareItem of the row at index 1 selects Unit 2.
        lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.vgCourseWareItem).performClick();
        // A lesson change puts a new fragment into flPictures, so waiting for a different instance
        // shows that the switch happened.
        MyCouponActivityTest.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.flPictures) != first);

        Fragment pages = screen.getSupportFragmentManager().findFragmentById(R.id.flPictures);
        AdapterView<?> grid = find(pages.requireView(), AdapterView.class);
        // The new fragment's grid is empty; the two pages of Unit 1 are not carried over.
        assertEquals(0, grid.getAdapter().getCount()); // no pages, and no whiteboard slot as none was asked for
    }
}
