/*
 * Starts the guide page through its ARouter route with a test API server running, then checks how
 * the page handles activity results and its login button. Both tests resolve "/main/guide" the
 * same way: LogisticsCenter.completion fills in the Postcard's destination class, and a plain
 * Intent then launches it. The first test sends a cancelled login result and an OK result under an
 * unrelated request code before it sends the register OK result that should end the page.
 */
package com.obvalia.main.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide page (/main/guide) a signed-out user lands on: only a successful login or register result moves on to the main page. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageActivityTest {

    @Test
    public void aSuccessfulLoginOpensTheMainPageAndAnyOtherResultStays() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            AccountImpl.getImpl().updateLoginState(true, 0, null, null);
            Postcard guide = ARouter.getInstance().build("/main/guide");
            LogisticsCenter.completion(guide);
            GuidePageActivity page = (GuidePageActivity) AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), guide.getDestination()));
            assertEquals(View.VISIBLE, page.findViewById(core.main.res.R.id.btn_login).getVisibility());

            page.onActivityResult(GuidePageActivity.REQUEST_CODE_LOGIN, Activity.RESULT_CANCELED, null);
            // An OK result under request code 7, which the test treats as neither of the page's
            // codes, must not move the page on either.
            page.onActivityResult(7, Activity.RESULT_OK, null);
            assertFalse(page.isFinishing());

            page.onActivityResult(GuidePageActivity.REQUEST_CODE_REGISTER, Activity.RESULT_OK, null);
            // The main page class is resolved through the router as well, so the test compares
            // class names without naming the class itself.
            Postcard main = ARouter.getInstance().build("/main/main");
            LogisticsCenter.completion(main);
            assertEquals(main.getDestination().getName(), AppUnderTest.nextStartedActivity().getComponent().getClassName());
            // Before finishing, the page hands RESULT_OK back to whoever started it.
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void theLoginButtonOpensTheLoginScreen() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            AccountImpl.getImpl().updateLoginState(true, 0, null, null);
            Postcard guide = ARouter.getInstance().build("/main/guide");
            LogisticsCenter.completion(guide);
            GuidePageActivity page = (GuidePageActivity) AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), guide.getDestination()));
            // The assertion reads the recorded start immediately after the click, so the button's
            // handler must start the login screen before it returns.
            page.findViewById(core.main.res.R.id.btn_login).performClick();
            assertEquals(com.obvalia.teacher.login.activity.LoginActivity.class.getName(),
                    AppUnderTest.nextStartedActivity().getComponent().getClassName());
        }
    }
}
