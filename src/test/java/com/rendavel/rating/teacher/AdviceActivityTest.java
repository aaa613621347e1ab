/*
 * Drives the teacher remark page for a single-class order: a remark too short to send, an order
 * without userinfo, a remark the server refuses, and back pressed with text typed. Every test
 * opens the page through openSingleClassAdvice, which sets the host and account, parses the order,
 * marks it single class and launches the started intent. The assertions read the latest toast
 * through text, the api server's request log, the latest dialog, and whether the activity is
 * finishing.
 */
package com.rendavel.rating.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityAdviceBinding;
import com.rendavel.rating.model.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The remark page's rule for a single class: a remark under 20 characters is not sent, and the toast says how many are missing. */
@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

    /**
     * Searches depth first for the first non-empty text under the view: a TextView gives its own
     * text, and a group gives the first text any child subtree yields. A view that is neither, or
     * a group holding no text, gives an empty string, so a toast's view can be read however deeply
     * its text is nested.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    /** Signed in as 7, the advice page for single class order 5 with student Bo, as the app opens it. */
    private static Activity openSingleClassAdvice(ApiStandIn api) throws Exception {
        return openSingleClassAdvice(api, "{\"orderid\":5,\"duration\":600,\"userinfo\":{\"uid\":42,\"name\":\"Bo\"}}");
    }

    /**
     * Takes the order JSON so that a test can leave out userinfo. Under Robolectric,
     * AdviceActivity.start only records the intent, so the next started activity is taken from the
     * application's shadow and launched here.
     */
    private static Activity openSingleClassAdvice(ApiStandIn api, String orderJson) throws Exception {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
        Account.getInstance();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        Order order = new Order().parse(new JSONObject(orderJson));
        // Marks the order as a single class before the page starts, so the page applies the
        // single-class rules these tests check.
        order.setCourseData(true, 3, CourseType.kSingleClass, "");
        AdviceActivity.start(RuntimeEnvironment.getApplication(), order, "test");
        return AppUnderTest.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aShortRemarkOnASingleClassIsNotSent() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity activity = openSingleClassAdvice(api);
            ActivityAdviceBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.edit_remark));

            binding.checkFollow.setChecked(false);
            // "Good work today" has 15 characters, 5 short of 20, which is the 5 passed to the
            // expected tip string below.
            binding.editRemark.setText("Good work today");
            binding.btnSubmit.performClick();
            AppUnderTest.idleFor(Duration.ofMillis(300));
            assertEquals(activity.getString(R.string.advice_min_length_tip, 5), text(ShadowToast.getLatestToast().getView()));
            // No remark/set entry in the log shows that the short remark was stopped before any
            // request, and the page stays open.
            assertFalse(api.requests().toString().contains("remark/set"));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void anOrderWithoutAStudentOpensWithoutTheStudentRow() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity activity = openSingleClassAdvice(api, "{\"orderid\":5,\"duration\":600}");
            ActivityAdviceBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.edit_remark));

            // Without userinfo, both the student row and the follow checkbox are GONE, and the
            // page still opens normally.
            assertEquals(View.GONE, binding.layoutUser.getVisibility());
            assertEquals(View.GONE, binding.checkFollow.getVisibility());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void aRefusedRemarkOnAnOrderWithoutAStudentShowsTheErrorAndKeepsThePage() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // The remark endpoint answers ret -1 with a message, and that message is the toast
            // text expected below.
            api.reply("/klian/teacherapi/evaluate/remark/set", "{\"ret\":-1,\"msg\":\"Remark refused\"}");
            Activity activity = openSingleClassAdvice(api, "{\"orderid\":5,\"duration\":600}");
            ActivityAdviceBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.edit_remark));

            // This remark is well over 20 characters, so it passes the length rule and goes to the
            // server.
            binding.editRemark.setText("Good work today, you read every page of the story aloud");
            binding.btnSubmit.performClick();
            // Polls up to 200 rounds of a 10 ms sleep and a 10 ms idle until any toast appears,
            // since the refusal only arrives after the request completes.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(10);
                AppUnderTest.idleFor(Duration.ofMillis(10));
            }
            assertEquals("Remark refused", text(ShadowToast.getLatestToast().getView()));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void theBarsBackAsksBeforeDroppingATypedRemark() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity activity = openSingleClassAdvice(api);
            ((TextView) activity.findViewById(R.id.edit_remark)).setText("Good work today");

            // The navigation bar's id comes from the base logic module's resources, not from this
            // module's R.
            NavigationBar bar = activity.findViewById(com.obvalia.talk.baselogic.R.id.navBar);
            bar.getBackView().performClick();
            AppUnderTest.idleFor(Duration.ofMillis(100));
            // A dialog showing while the activity is not finishing means back asked first instead
            // of dropping the typed remark.
            assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
        }
    }
}
