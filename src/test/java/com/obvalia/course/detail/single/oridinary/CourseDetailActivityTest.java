/*
 * Exercises the ordinary course detail page from opening to paying. A loaded course fills the
 * header and sends the course id, a refused course shows only the server's message, and a price
 * package leads through the pay dialog to the coupon page and back. Each test registers canned
 * replies, launches the page in the app under test and polls the main looper until the reply
 * shows. The refused case reuses tapWhere and coversList from the shared screens test to prove the
 * error hides what lies under it.
 */
package com.obvalia.course.detail.single.oridinary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand;
import stubs.api.ApiStandIn;

/** The ordinary course detail, started the way the app starts it, with the course from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Test
    public void anOrdinaryCourseOpensItsDetailAndShowsTheServersCourse() throws Exception {
        ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/detail", "{\"ret\":0,\"ent\":{\"info\":{\"id\":31,\"ctype\":1,"
                + "\"title\":\"Business English\",\"desc\":\"Meetings\",\"owner\":5,\"students\":12,"
                + "\"prices\":[{\"id\":1,\"price\":9900,\"count\":10}]},\"buyinfo\":{},\"score\":{\"score\":4.5}},"
                + "\"ext\":{\"users\":[{\"uid\":5,\"name\":\"Tom\"}],\"userscore\":[{\"uid\":5,\"score\":4.8}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailOption option = new CourseDetailOption();
        // courseId on the option becomes the refer extra of the started intent (77 here), while
        // the course itself is 31.
        option.courseId = 77;
        CourseDetailActivity.start(host, new Course(31, CourseType.kOrdinary), option);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(77, started.getLongExtra("refer", 0));

        Activity screen = StartCommand.AppUnderTest.launch(started);
        TextView title = screen.findViewById(R.id.course_header_title);
        // Up to 200 rounds of a 20 ms sleep plus a main-looper idle, about 4 seconds, ending early
        // once the title matches.
        for (int i = 0; i < 200 && !"Business English".contentEquals(title.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Business English", title.getText().toString());
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.endsWith("/curriculum/detail")).findFirst().get().body);
        assertEquals(31, sent.getLong("kid"));
        // Once the course has loaded, the lesson list exists and p3 is VISIBLE. The refused case
        // below expects the same view to be GONE.
        assertTrue(screen.findViewById(R.id.qvLessons) != null);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.p3).getVisibility());
    }

    @Test
    public void aRefusedDetailShowsTheServersMessageWithNoBottomBar() throws Exception {
        ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/ugc/curriculum/detail", "{\"ret\":2,\"msg\":\"This course is no longer on sale\"}");
        // Started with only the Course extra and no option, so the intent carries no refer extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("Course", new Course(32, CourseType.kOrdinary));
        Activity screen = StartCommand.AppUnderTest.launch(intent);
        TextView error = screen.findViewById(R.id.tvError);
        com.obvalia.pay.coupon.MyCouponActivityTest.waitFor(
                () -> "This course is no longer on sale".contentEquals(error.getText()));

        assertEquals("This course is no longer on sale", error.getText().toString());
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
        // After a refusal these three views must be GONE, not merely invisible.
        for (int id : new int[]{R.id.p3, R.id.W, R.id.z2}) {
            assertEquals(android.view.View.GONE, screen.findViewById(id).getVisibility());
        }
        // The message covers the list: a tap on the header's cover (a "not bought" toast) reaches nothing.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        com.obvalia.course.detail.CourseDetailScreensTest.tapWhere(screen, screen.findViewById(R.id.course_header_cover));
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
        com.obvalia.course.detail.CourseDetailScreensTest.coversList(error, screen.findViewById(R.id.qvLessons));
        // The bar has no picture and no text at its end: a tap there opens no sheet (whose favourite would send).
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.obvalia.course.detail.CourseDetailScreensTest.tapWhere(screen, screen.findViewById(R.id.navBar), 0.99f);
        assertEquals(before, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(android.view.View.GONE, screen.findViewById(com.obvalia.talk.baselogic.R.id.p1).getVisibility());
    }
    @Test
    public void aPackageOpensPayForItsPriceAndACouponPickedOnTheCouponPageComesBack() throws Exception {
        ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn();
        // One price package: 4 lessons for 2000, with no score fields in the reply.
        api.reply("/klian/ugc/curriculum/detail", "{\"ret\":0,\"ent\":{\"info\":{\"id\":31,\"ctype\":1,\"title\":\"Talk\","
                + "\"owner\":5,\"prices\":[{\"id\":1,\"price\":2000,\"count\":4}]},\"buyinfo\":{}},\"ext\":{\"users\":[{\"uid\":5}],\"userscore\":[]}}");
        api.reply("/klian/trade/wallet/coupon/trade/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":9,\"left\":500,"
                + "\"quota\":\"5\",\"available\":true},{\"id\":10,\"left\":800,\"quota\":\"8\",\"available\":true}],\"more\":false}}");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("Course", new Course(31, CourseType.kOrdinary));
        Activity screen = StartCommand.AppUnderTest.launch(intent);
        com.obvalia.pay.coupon.MyCouponActivityTest.waitFor(() -> "Talk".contentEquals(
                ((TextView) screen.findViewById(R.id.course_header_title)).getText()));

        // "4 lessons · ¥20": the pay dialog asks for 20, its coupons are queried for 2000 cents.
        screen.findViewById(R.id.p3).performClick();
        com.obvalia.pay.coupon.MyCouponActivityTest.waitFor(() -> api.requests().stream().anyMatch(r -> r.path.endsWith("/coupon/trade/list")));
        // Only the first coupon list request is read. Its JSON price field must equal the package
        // price from the reply, unchanged.
        assertEquals(2000, new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/coupon/trade/list"))
                .findFirst().get().body).getInt("price"));
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The next started intent after this click is the one checked and launched below.
        pay.findViewById(com.obvalia.pay.R.id.W).performClick();
        Intent select = StartCommand.AppUnderTest.nextStartedActivity();
        // The price extra is a float, 2000 / 100 = 20.0, compared with zero tolerance.
        assertEquals(20f, select.getFloatExtra("price", 0), 0f);

        Activity coupons = StartCommand.AppUnderTest.launch(select);
        // The coupon page's list widget wraps a RecyclerView, which getRefreshableView exposes so
        // its rows can be reached.
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView)
                ((cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView<?>) coupons.findViewById(com.obvalia.pay.R.id.J)).getRefreshableView();
        // The test waits for three items although the reply holds two coupons, so the adapter has
        // at least one other row. The row at index 2 is clicked below.
        com.obvalia.pay.coupon.MyCouponActivityTest.waitFor(() -> rows.getAdapter().getItemCount() >= 3);
        // Measuring with zero specs (unspecified) and then laying out at a fixed 1000 by 3000
        // makes the RecyclerView attach its first rows as children, so getChildAt(2) exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(2).findViewById(com.obvalia.pay.R.id.coupon_root).performClick();
        // The expected text is string h formatted with 8.00, which matches the second coupon (left
        // 800, quota 8). A match shows the pick reached the pay dialog that is still open.
        assertEquals(screen.getString(com.obvalia.pay.R.string.h, "8.00"),
                ((TextView) pay.findViewById(com.obvalia.pay.R.id.W)).getText().toString());
    }
}
