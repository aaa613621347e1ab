/*
 * Opens the official-class student remark page by its router path with an order that has no
 * userinfo, and the template endpoint answers with head and tail texts. The test then sets text on
 * view f, clicks view c, and waits until the request log shows a remark/set call.
 */
package com.rendavel.rating.teacher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.rendavel.rating.R;
import com.rendavel.rating.model.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The teacher's remark page for an official class's student, opened as the rating service opens it. */
@RunWith(RobolectricTestRunner.class)
public class AdviceSingleClassActivityTest {

    @Test
    public void aRemarkOnAnOrderWithoutAStudentIsSent() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            // The template reply is registered before navigation, so it is in place whenever the
            // page asks for it.
            api.reply("/klian/teacherapi/evaluate/template/list",
                    "{\"ret\":0,\"ent\":{\"headtemp\":\"Hello \",\"tailtemp\":\" Bye\"}}");
            Order order = new Order().parse(new JSONObject("{\"orderid\":5,\"lessonid\":8,\"duration\":600}"));
            ARouter.getInstance().build("/rating/official/student").withSerializable("order", order).navigation();
            // ARouter's navigation only records the started intent under Robolectric; the test
            // launches it itself and then idles 300 ms.
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            AppUnderTest.idleFor(Duration.ofMillis(300));

            ((TextView) activity.findViewById(R.id.f)).setText("Good work today");
            activity.findViewById(R.id.c).performClick();
            // Polls up to 200 rounds of a 10 ms sleep and a 10 ms idle until remark/set shows in
            // the log, because the request is sent after the click returns.
            for (int i = 0; i < 200 && !api.requests().toString().contains("remark/set"); i++) {
                Thread.sleep(10);
                AppUnderTest.idleFor(Duration.ofMillis(10));
            }
            assertTrue(api.requests().toString().contains("remark/set"));
        }
    }
}
