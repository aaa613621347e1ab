/*
 * Drives the course detail pages through their common start entry and checks what each course kind
 * shows. The helpers opens, hidesUnloadedButtons and refusedShowsOnlyItsMessage each follow the
 * same path: start a detail page from a throwaway host activity, take the intent it recorded,
 * launch that intent in the app under test, then poll until the server's effect reaches the
 * screen. withText searches a view tree for a label. tapWhere and coversList are public because
 * the ordinary course test also calls them, to tap by screen position and to check that an error
 * view hides a list.
 */
package com.obvalia.course.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.detail.multi.ordinary.ClassCourseDetailActivity;
import com.obvalia.course.detail.single.official.OfficialCourseDetailActivity;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.course.detail.single.singleclass.SingleClassDetailActivity;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** Each course kind opens its own detail page (on BaseCallActivity) from the course entry, which asks for that course and shows its title. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailScreensTest {

    /**
     * Depth-first search returning the first TextView whose text equals the given text, or null
     * when none does. contentEquals compares against any CharSequence, so styled text still
     * matches by its characters.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * type is the course kind passed to start, ctype is the value written into the fake reply, and
     * screenClass is the activity that start is expected to pick for that kind.
     */
    private static void opens(CourseType type, int ctype, Class<?> screenClass) throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/detail", "{\"ret\":0,\"ent\":{\"info\":{\"id\":41,\"ctype\":" + ctype
                + ",\"title\":\"Speaking club\",\"owner\":5,\"price\":900,\"lessons\":[],\"classes\":[]},\"buyinfo\":{},\"score\":{}},"
                + "\"ext\":{\"users\":[{\"uid\":5,\"name\":\"Tom\"}],\"userscore\":[]}}");
        // A bare activity serves only as the caller. Its recorded next intent is what start
        // produced, so the chosen class is checked before any detail page runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.start(host, new Course(41, type), new CourseDetailOption());
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());

        // Launching the recorded intent rather than a new one keeps the extras that start put into
        // it.
        Activity screen = StartCommand.AppUnderTest.launch(started);
        View root = screen.getWindow().getDecorView();
        // The reply arrives asynchronously, so the title is polled before the request body is
        // read. The chain filter, findFirst and get throws if no detail request was sent.
        MyCouponActivityTest.waitFor(() -> withText(root, "Speaking club") != null);
        JSONObject sent = new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/curriculum/detail")).findFirst().get().body);
        // The request names the course by its id under kid, which is 41 here.
        assertEquals(41, sent.getLong("kid"));
        assertNotNull(withText(root, "Speaking club"));
        // isFinishing staying false shows the page did not close itself after this reply.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anOfficialCourse() throws Exception {
        opens(CourseType.kOfficial, CourseType.kOfficial.getValue(), OfficialCourseDetailActivity.class);
    }

    @Test
    public void aSmallClassCourse() throws Exception {
        opens(CourseType.kOrdinaryClass, CourseType.kOrdinaryClass.getValue(), ClassCourseDetailActivity.class);
    }

    @Test
    public void aSingleClass() throws Exception {
        opens(CourseType.kSingleClass, CourseType.kSingleClass.getValue(), SingleClassDetailActivity.class);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aSingleClassListsTheCoursesTheServerRecommends() throws Exception {
        // Besides the course itself, this reply carries a recinfo list with one more course, and
        // that course's title is what the page must show.
        MyCouponActivityTest.serverAndSignIn().reply("/klian/ugc/curriculum/detail", "{\"ret\":0,\"ent\":{\"info\":{\"id\":41,"
                + "\"ctype\":5,\"title\":\"Speaking club\",\"owner\":5,\"price\":900,\"lessons\":[],\"classes\":[]},\"buyinfo\":{},"
                + "\"score\":{},\"recinfo\":[{\"id\":42,\"ctype\":5,\"title\":\"Grammar club\",\"owner\":5}]},"
                + "\"ext\":{\"users\":[{\"uid\":5,\"name\":\"Tom\"}],\"userscore\":[]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.start(host, new Course(41, CourseType.kSingleClass), new CourseDetailOption());
        View root = StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity()).getWindow().getDecorView();
        // The pixel size comes from the 411dp by 891dp qualifier. It is used as exact bounds, so
        // the page is measured at a phone's size.
        DisplayMetrics size = root.getResources().getDisplayMetrics();
        MyCouponActivityTest.waitFor(() -> {
            // The list's rows are made as a frame lays it out.
            root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
            // Layout runs inside the polled check, so each round can create rows for data that
            // arrived since the previous round.
            root.layout(0, 0, size.widthPixels, size.heightPixels);
            return withText(root, "Grammar club") != null;
        });
        assertNotNull(withText(root, "Grammar club"));
    }

    /** Before the course has loaded (here it never does) the bottom buttons the page shows only for a loaded course stay hidden: contact would chat with an online servicer there is none of. */
    private static void hidesUnloadedButtons(CourseType type, int... ids) throws Exception {
        // No reply is registered for the detail path here. Waiting for the request to go out, not
        // for a reply, makes sure the page's start-up has run before the buttons are checked.
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.start(host, new Course(43, type), new CourseDetailOption());
        Activity screen = StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity());
        MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/curriculum/detail")));
        assertTrue(api.requests().stream().anyMatch(r -> r.path.endsWith("/curriculum/detail")));
        // isShown is false if the view or any ancestor is hidden. The resource's entry name is the
        // failure message, so a failure names the view that showed.
        for (int id : ids) {
            assertFalse(screen.getResources().getResourceEntryName(id), screen.findViewById(id).isShown());
        }
    }

    @Test
    public void anOfficialCourseNotLoadedOffersNoContactOrCall() throws Exception {
        hidesUnloadedButtons(CourseType.kOfficial, R.id.W, R.id.p3, R.id.G3, R.id.U3);
    }

    @Test
    public void aSingleClassNotLoadedOffersNoContactOrBooking() throws Exception {
        hidesUnloadedButtons(CourseType.kSingleClass, R.id.W, R.id.G3, R.id.z2);
    }

    /** A finger's tap on the screen where {@code target} sits, laid out at a phone's size: the top view there takes it. */
    public static void tapWhere(Activity screen, View target) {
        tapWhere(screen, target, 0.5f);
    }

    /** As {@link #tapWhere(Activity, View)}, at fraction {@code across} of the target's width. */
    public static void tapWhere(Activity screen, View target, float across) {
        // The whole window is laid out at the display size first, so the target's position and
        // size below are real values.
        View root = screen.getWindow().getDecorView();
        DisplayMetrics size = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, size.widthPixels, size.heightPixels);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The point lies inside the target. across 0.5 is its horizontal middle and 0.99 its right
        // edge, while y is always its vertical middle. For example, a 200 px wide view at window x
        // 100 with across 0.5 gives x 200.
        float x = at[0] + target.getWidth() * across, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the decor view, not to the target, so whichever view is topmost at that
        // point receives them. This is how the tests show that an overlay blocks what lies beneath
        // it. Down and up are 50 ms apart, a short press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs queued main-thread work, such as handlers the click posted.
        ShadowLooper.idleMainLooper();
    }

    /** The error message fills the list's place, opaque: only it shows below the bar. */
    public static void coversList(View error, View list) {
        // Matching top and bottom mean the error spans the list's full height, and an opaque
        // background means nothing of the list draws through it.
        assertTrue(error.isShown());
        assertEquals(list.getTop(), error.getTop());
        assertEquals(list.getBottom(), error.getBottom());
        assertEquals(PixelFormat.OPAQUE, error.getBackground().getOpacity());
    }

    /** A refused course (code 2) shows only the server's message: a tap where the header's "Choose a teacher" was (which needs a purchase, and threw) reaches nothing. */
    private static void refusedShowsOnlyItsMessage(CourseType type, int errorId, int listId, int teacherId) throws Exception {
        MyCouponActivityTest.serverAndSignIn().reply("/klian/ugc/curriculum/detail", "{\"ret\":2,\"msg\":\"No longer on sale\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.start(host, new Course(44, type), new CourseDetailOption());
        Activity screen = StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).getNextStartedActivity());
        // errorId, listId and teacherId are passed in because each course kind has its own layout
        // and ids.
        TextView error = screen.findViewById(errorId);
        MyCouponActivityTest.waitFor(() -> "No longer on sale".contentEquals(error.getText()));
        // The tap comes before the layout check. If the header under the error took the tap, its
        // handler would run here and could fail the test.
        tapWhere(screen, screen.findViewById(teacherId));
        coversList(error, screen.findViewById(listId));
    }

    @Test
    public void aRefusedOfficialCourseShowsOnlyItsMessage() throws Exception {
        refusedShowsOnlyItsMessage(CourseType.kOfficial, R.id.m, R.id.g, R.id.course_official_teacher);
    }

    @Test
    public void aRefusedSingleClassShowsOnlyItsMessage() throws Exception {
        refusedShowsOnlyItsMessage(CourseType.kSingleClass, R.id.errorText, R.id.lessonListView, R.id.course_single_teacher);
    }
}
