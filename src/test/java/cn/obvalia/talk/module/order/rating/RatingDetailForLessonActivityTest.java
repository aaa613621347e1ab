/*
 * Follows a course page to its rating list. The server answers the course detail and the comment
 * list, a blank activity starts the course page, and its all-ratings link starts the rating
 * screen, which is launched from the started intent. The course page's title is awaited before the
 * tap so the detail reply has arrived, and the rating list is awaited until its wrapped adapter
 * holds both ratings. The test then reads the scores and count above the list, checks the
 * comment-list request the screen sent, and closes the screen from its navigation bar.
 */
package cn.obvalia.talk.module.order.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.course.base.Course;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.talk.baseservice.course.CourseType;
import com.rendavel.rating.R;
import com.rendavel.rating.student.model.Rating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.cydevex.ui.widget.queryview.QueryListView;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** A small-class course page's "all ratings" opens the course's rating list: its scores above the ratings the course's owner got for it; its bar goes back. */
@RunWith(RobolectricTestRunner.class)
public class RatingDetailForLessonActivityTest {

    /**
     * The list's adapter wraps the ratings together with its header views, so the wrapped
     * adapter's count is the number of ratings alone.
     */
    private static ListAdapter ratings(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void allRatingsShowsTheCoursesScoresAndItsRatings() throws Exception {
        // serverAndSignIn from the coupon screen's test gives this test a server and a signed-in
        // member.
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // The detail reply gives course 41 with owner 5, named Tom, a course score of 4.5, a
        // teacher score of 4.8 and a count of 2.
        api.reply("/klian/ugc/curriculum/detail", "{\"ret\":0,\"ent\":{\"info\":{\"id\":41,\"ctype\":" + CourseType.kOrdinaryClass.getValue()
                + ",\"title\":\"Speaking club\",\"owner\":5,\"price\":900,\"lessons\":[],\"classes\":[]},\"buyinfo\":{},"
                + "\"score\":{\"score\":4.5,\"tscore\":4.8,\"count\":2}},\"ext\":{\"users\":[{\"uid\":5,\"name\":\"Tom\"}],\"userscore\":[]}}");
        api.reply("/klian/comment/list", "{\"ret\":0,\"ent\":{\"more\":false,\"items\":[{\"text\":\"Great class\",\"score\":5},{\"text\":\"Fun\",\"score\":4}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.start(host, new Course(41, CourseType.kOrdinaryClass), new CourseDetailOption());
        Activity course = AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity());
        TextView title = course.findViewById(com.obvalia.course.R.id.tvTitle);
        // The title appears only once the detail reply has been applied, so waiting for it places
        // the tap after the load.
        MyCouponActivityTest.waitFor(() -> "Speaking club".contentEquals(title.getText()));

        course.findViewById(com.obvalia.course.R.id.tvAllRatings).performClick();
        Intent started = AppUnderTest.nextStartedActivity();
        assertEquals(RatingDetailForLessonActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = AppUnderTest.launch(started);
        ListView list = ((QueryListView) screen.findViewById(R.id.qvServicerRating)).getRefreshableView();
        // The adapter is null until the list is set up, hence the null check before unwrapping it.
        MyCouponActivityTest.waitFor(() -> list.getAdapter() != null && ratings(list).getCount() == 2);

        // The expected text is built with the same format, so a score of 4.5 reads Course 4.5
        // under the default locale.
        assertEquals(String.format("Course %.1f", 4.5f), ((TextView) screen.findViewById(R.id.rating_lesson_course_score)).getText().toString());
        assertEquals(String.format("Teacher %.1f", 4.8f), ((TextView) screen.findViewById(R.id.rating_lesson_teacher_score)).getText().toString());
        // The count text comes from the score's count of 2.
        assertEquals("2 ratings", ((TextView) screen.findViewById(R.id.rating_detail_count)).getText().toString());
        assertEquals(2, ratings(list).getCount());
        // Ratings keep the server's order, so the first item is the first one returned.
        assertEquals("Great class", ((Rating) ratings(list).getItem(0)).commentText());
        // The ratings the course's owner got for this course.
        assertTrue(api.requests().toString().contains("/comment/list {\"uid\":5,\"offset\":0,\"limit\":20,\"kid\":41}"));
        // Its bar's back closes it.
        ((com.obvalia.talk.baseui.widgets.NavigationBar) screen.findViewById(com.obvalia.talk.baselogic.R.id.navBar)).getBackView().performClick();
        assertTrue(screen.isFinishing());
    }
}
