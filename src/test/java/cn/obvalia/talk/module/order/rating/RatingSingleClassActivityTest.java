/*
 * Exercises the single-class rating screen, whose three star rows (teacher, photo and network) are
 * sent together as one score request. The screen is opened either from a lesson row or through its
 * own start helper; the lesson-row helper waits for the screen's score and tag-config requests
 * among those sent after the tap. Stars are set by a touch-down at a computed offset, and the tag
 * row fills once both the tag config and a changed star count are in. An unscored lesson is rated
 * and submitted, while a lesson with a stored score shows it with the confirm hidden, the comment
 * disabled and the stars locked.
 */
package cn.obvalia.talk.module.order.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.obvalia.junior.afterclass.order.items.JuniorOrderItemHolder;
import cn.obvalia.junior.afterclass.order.model.JuniorOrder;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.pay.coupon.MyCouponActivityTest;
import com.rendavel.rating.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** A lesson row's "rate the teacher" opens the single-class rating: three star rows with the server's tags, sent as one rating; a rated lesson shows its rating read-only. */
@RunWith(RobolectricTestRunner.class)
public class RatingSingleClassActivityTest {
    /**
     * One tag config: comment type 1 with a star item of type 400 that holds tag 101, Patient.
     */
    private static final String TAGS = "{\"ret\":0,\"ent\":{\"commentitems\":[{\"commenttype\":1,\"staritems\":[{\"startype\":400,"
            + "\"configitems\":[{\"id\":101,\"commenttype\":1,\"startype\":400,\"name\":\"Patient\"}]}]}]}}";

    private static Activity openFromLessonRow(ApiStandIn api) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Binds an order row for lesson 11 of class 21, taught by user 7, Tom, whose rate button
        // is then tapped.
        JuniorOrderItemHolder holder = new JuniorOrderItemHolder(host, new FrameLayout(host), false);
        JuniorOrder order = new JuniorOrder().parse(new JSONObject("{\"orderid\":1,\"lessonid\":11,\"kid\":21}"));
        order.setTeacher(new MemberInfo(7, "Tom", "", "", 0));
        holder.setData(order, false, false, "", 0, "A");
        // Requests sent before the tap are counted so that the wait below looks only at later
        // ones.
        int before = api.requests().size();
        holder.getItemView().findViewById(cn.obvalia.junior.afterclass.R.id.rateTeacherButton).performClick();
        Intent started = AppUnderTest.nextStartedActivity();
        assertEquals(RatingSingleClassActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = AppUnderTest.launch(started);
        // Only this screen's requests count: the stand-in keeps an earlier test's too.
        MyCouponActivityTest.waitFor(() -> {
            java.util.List<?> sent = api.requests();
            // subList from before keeps just this screen's requests, and their list's text is
            // searched for the two paths.
            String later = sent.subList(before, sent.size()).toString();
            return later.contains("/tagconfig/get") && later.contains("/score/get");
        });
        // A further 300 ms lets the replies to those requests be applied to the views.
        AppUnderTest.idleFor(java.time.Duration.ofMillis(300));
        return screen;
    }

    /**
     * Touches down on the star row just inside the chosen star, taking each star as 44 dp wide: at
     * density 1, 4 stars gives x = 3 × 44 + 1 = 133. Only a down event is sent, at y = 5.
     */
    private static void tapStars(Activity screen, int id, int stars) {
        View view = screen.findViewById(id);
        float step = 44 * screen.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (stars - 1) * step + 1, 5, 0));
    }

    @Test
    public void aLessonNotYetRatedIsRatedWithTheTagsItsStarsAsk() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // All three scores are 0, so the lesson counts as unrated.
        api.reply("/klian/teacherapi/evaluate/score/get", "{\"ret\":0,\"ent\":{\"teascore\":0,\"coursewarescore\":0,\"netscore\":0}}");
        api.reply("/klian/teacherapi/evaluate/tagconfig/get", TAGS);
        api.reply("/klian/teacherapi/evaluate/score/set", "{\"ret\":0}");
        Activity screen = openFromLessonRow(api);
        assertEquals("Tom", ((TextView) screen.findViewById(R.id.tv_teacher_name)).getText().toString());

        ViewGroup tags = screen.findViewById(R.id.flow_teacher_tags);
        // The tag config arrives on its own: the stars show the row's tags once it is in.
        MyCouponActivityTest.waitFor(() -> {
            // The stars tell only a changed count, so each try moves off 4 and back.
            tapStars(screen, R.id.teacher_star, 5);
            // Each round sets 5 and then 4 stars, ending on 4, the count whose tags the row then
            // shows.
            tapStars(screen, R.id.teacher_star, 4);
            return tags.getChildCount() > 0 && tags.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals("Patient", ((TextView) tags.getChildAt(0)).getText().toString());
        // Fewer than five stars need a tag of the row.
        screen.findViewById(R.id.btn_confirm).performClick();
        AppUnderTest.idleFor(java.time.Duration.ofMillis(100));
        // The toast names the missing teacher tag.
        assertEquals("Please pick a tag for the teacher", ShadowToast.getTextOfLatestToast());

        // Picking Patient and setting the other two rows to 5 completes the rest of the rating.
        tags.getChildAt(0).performClick();
        tapStars(screen, R.id.photo_star, 5);
        tapStars(screen, R.id.network_star, 5);
        // Unscored, the lesson stays open for rating: comment box and button shown.
        assertTrue(screen.findViewById(R.id.et_comment).isShown() && screen.findViewById(R.id.btn_confirm).isShown());
        ((EditText) screen.findViewById(R.id.et_comment)).setText(" Nice ");
        // A successful send closes the screen.
        screen.findViewById(R.id.btn_confirm).performClick();
        MyCouponActivityTest.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        // Stars are sent as hundreds: 4 teacher stars become a teascore of 400, and the photo and
        // network rows' 5 stars become a coursewarescore and netscore of 500.
        JSONObject sent = new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/score/set")).findFirst().get().body);
        assertEquals(11, sent.getLong("lessonid"));
        assertEquals(7, sent.getLong("teaid"));
        assertEquals(400, sent.getInt("teascore"));
        assertEquals(500, sent.getInt("coursewarescore"));
        assertEquals(500, sent.getInt("netscore"));
        // The comment is trimmed, so " Nice " is sent as Nice, and the picked tag goes out as a
        // list of ids.
        assertEquals("Nice", sent.getString("comment"));
        assertEquals("[101]", sent.getJSONArray("tagids").toString());
    }

    @Test
    public void theScreensOwnStartHelperOpensIt() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        api.reply("/klian/teacherapi/evaluate/score/get", "{\"ret\":0,\"ent\":{\"teascore\":0,\"coursewarescore\":0,\"netscore\":0}}");
        api.reply("/klian/teacherapi/evaluate/tagconfig/get", TAGS);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The option supplies class 21, lesson 11, order 1, user 7, the title and Tom's name, so
        // the screen shows the teacher's name without going through an order row.
        RatingSingleClassActivity.start(host, new RatingSingleClassActivity.RatingOption.Builder().setClassId(21)
                .setLessonId(11).setOrderId(1).setUserId(7).setTitle("Math").setTeacherName("Tom").build(), "test");
        Activity screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity());

        assertFalse(screen.isFinishing());
        assertEquals("Tom", ((TextView) screen.findViewById(R.id.tv_teacher_name)).getText().toString());
    }

    @Test
    public void aRatedLessonShowsItsRatingWithoutAConfirm() throws Exception {
        ApiStandIn api = MyCouponActivityTest.serverAndSignIn();
        // A stored teascore of 400 with a comment and a tag marks the lesson as already rated.
        api.reply("/klian/teacherapi/evaluate/score/get", "{\"ret\":0,\"ent\":{\"teascore\":400,\"coursewarescore\":500,"
                + "\"netscore\":500,\"comment\":\"Good\",\"taginfos\":[{\"id\":101,\"commenttype\":1,\"startype\":400,\"name\":\"Patient\"}]}}");
        api.reply("/klian/teacherapi/evaluate/tagconfig/get", TAGS);
        Activity screen = openFromLessonRow(api);
        ViewGroup tags = screen.findViewById(R.id.flow_teacher_tags);
        MyCouponActivityTest.waitFor(() -> screen.findViewById(R.id.btn_confirm).getVisibility() == View.GONE
                && tags.getChildCount() > 0);

        assertEquals(View.GONE, screen.findViewById(R.id.btn_confirm).getVisibility());
        // The stored 400 is shown as 4 stars.
        assertEquals(4.0, ((RatingStarView) screen.findViewById(R.id.teacher_star)).getCurrentCount(), 0.01);
        EditText comment = screen.findViewById(R.id.et_comment);
        assertEquals("Good", comment.getText().toString());
        assertFalse(comment.isEnabled());
        assertEquals("Patient", ((TextView) tags.getChildAt(0)).getText().toString());
        // The stars are locked.
        tapStars(screen, R.id.teacher_star, 2);
        assertEquals(4.0, ((RatingStarView) screen.findViewById(R.id.teacher_star)).getCurrentCount(), 0.01);
    }
}
