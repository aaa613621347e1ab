/*
 * Calls the rating service resolved from /rating/service/start and checks which page, if any, it
 * starts for an order built from ORDER. signedIn points the network at a fresh local server and
 * logs in uid 7; each test closes that server through try-with-resources. A duration of 60 opens
 * AdviceActivity, durations of 59 and 10 open nothing, and an official class opens
 * AdviceSingleClassActivity whether or not the order names a student.
 */
package com.rendavel.rating.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.service.RatingHandleService;
import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityAdviceBinding;
import com.rendavel.rating.databinding.ActivityAdviceSingleClassBinding;
import com.rendavel.rating.teacher.AdviceActivity;
import com.rendavel.rating.teacher.AdviceSingleClassActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The rating service (/rating/service/start) the call and classroom ends reach: which page it opens for an order. */
@RunWith(RobolectricTestRunner.class)
public class RatingHandlerProviderTest {
    /**
     * The %d placeholder is the duration. orderid 5 must come back in the remark request, and the
     * user's name Bo must appear on the opened page.
     */
    private static final String ORDER = "{\"orderid\":5,\"roomid\":9,\"duration\":%d,\"userinfo\":{\"uid\":42,\"name\":\"Bo\"}}";

    /** The stand-in with the network layer pointed at it and a signed-in teacher. */
    static ApiStandIn signedIn() throws Exception {
        // Each call starts a new server, and the caller closes it.
        ApiStandIn api = AppUnderTest.server();
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
        Account.getInstance();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        return api;
    }

    /**
     * Allows up to 100 rounds, more than the 60 used elsewhere, before giving up silently.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppUnderTest.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * For this route, navigation returns the service object itself, which is cast to
     * RatingHandleService.
     */
    private RatingHandleService service() {
        return (RatingHandleService) ARouter.getInstance().build("/rating/service/start").navigation();
    }

    @Test
    public void aCallOfAMinuteOpensTheRemarkPageWhichSendsTheRemark() throws Exception {
        try (ApiStandIn api = signedIn()) {
            api.reply("/klian/teacherapi/evaluate/remark/set", "{\"ret\":0}");
            service().startOrdinaryRatingStudent(new JSONObject(String.format(ORDER, 60)), false, 3, CourseType.kOrdinary, "");
            // The intent is read straight from the shadow application's queue of started
            // activities.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity activity = AppUnderTest.launch(next);
            assertTrue(activity instanceof AdviceActivity);
            ActivityAdviceBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.edit_remark));
            assertEquals("Bo", binding.textName.getText().toString());

            binding.editRemark.setText("Well done today");
            binding.btnSubmit.performClick();
            // After the remark is submitted, the page should finish once the reply arrives.
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());
            // The body must carry orderid 5, the typed remark and point 0, in that order.
            assertTrue(api.requests().toString().contains("/teacherapi/evaluate/remark/set {\"orderid\":5,\"remark\":\"Well done today\",\"point\":0"));
            // A remark submission must not also produce any /im/chat request.
            assertTrue(!api.requests().toString().contains("/im/chat"));
        }
    }

    @Test
    public void aCallUnderAMinuteOpensNoPage() throws Exception {
        try (ApiStandIn api = signedIn()) {
            service().startOrdinaryRatingStudent(new JSONObject(String.format(ORDER, 59)), false, 3, CourseType.kOrdinary, "");
            // The teacher-side entry with a duration of 10 is also expected to start nothing.
            service().startOrdinaryRatingTeacher(new JSONObject(String.format(ORDER, 10)), false, 3, CourseType.kOrdinary, "");
            // Neither call may leave an intent in the queue.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void anOfficialClassOpensTheClassRemarkPageOnItsStudent() throws Exception {
        try (ApiStandIn api = signedIn()) {
            api.reply("/klian/teacherapi/evaluate/template/list", "{\"ret\":0,\"ent\":{\"headtemp\":\"H \",\"tailtemp\":\" T\"}}");
            // duration 1500 with the class flag true; the last argument 2 is checked against n
            // below.
            service().startOfficialRatingStudent(new JSONObject(String.format(ORDER, 1500)), true, 3, CourseType.kOfficialClass, "", 9, 2);
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            assertTrue(activity instanceof AdviceSingleClassActivity);
            ActivityAdviceSingleClassBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.f));
            assertEquals("Bo", binding.k.getText().toString());
            // The current count on n must equal the last argument passed to
            // startOfficialRatingStudent.
            assertEquals(2.0, binding.n.getCurrentCount(), 0);
            waitFor(() -> api.requests().toString().contains("/teacherapi/evaluate/template/list"));
            // The extra 200 ms idle after the template request lets any finish triggered by that
            // reply take effect before the check.
            AppUnderTest.idleFor(Duration.ofMillis(200));
            assertTrue(!activity.isFinishing());
        }
    }

    @Test
    public void anOfficialClassWithoutAStudentOpensAndLoadsItsWords() throws Exception {
        try (ApiStandIn api = signedIn()) {
            api.reply("/klian/teacherapi/evaluate/template/list", "{\"ret\":0,\"ent\":{\"headtemp\":\"H \",\"tailtemp\":\" T\"}}");
            api.reply("/klian/ugc/curriculum/base/coursewarex/knowledge/get", "{\"ret\":0,\"ent\":{\"data\":[]}}");
            // This order has no userinfo, so the page opens without a student.
            service().startOfficialRatingStudent(new JSONObject("{\"orderid\":5,\"roomid\":9,\"duration\":1500}"), true, 3, CourseType.kOfficialClass, "", 9, 2);
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            waitFor(() -> api.requests().toString().contains("/coursewarex/knowledge/get"));
            AppUnderTest.idleFor(Duration.ofMillis(200));
            assertTrue(!activity.isFinishing());
            // With no student, no /sync/user/elapse request may be made.
            assertTrue(!api.requests().toString().contains("/sync/user/elapse"));
        }
    }
}
