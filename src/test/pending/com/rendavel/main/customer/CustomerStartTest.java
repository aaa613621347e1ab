package com.rendavel.main.customer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvalia.account.AccountImpl;
import com.obvalia.talk.baseui.widgets.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher's privacy consent, the guest's way on, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class CustomerStartTest {

    @org.junit.Before
    public void setUp() {
        // the key-value store outlives a test: each test starts before the privacy consent
        com.obvalia.utils.SPUtil.remove("junior_code_privacy_policy", true);
    }

    private static void idle() {
        AppUnderTest.idleFor(Duration.ofSeconds(2));
    }

    private static Activity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CustomerSplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = AppUnderTest.launch(launch);
        idle();
        return splash;
    }

    @Test
    public void agreeingToPrivacyTakesTheGuestToTheGuidePage() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            launchApp();
            Dialog consent = ShadowDialog.getLatestDialog();
            assertNotNull(consent);
            consent.findViewById(com.obvalia.talk.baselogic.R.id.k1).performClick();
            idle();

            Postcard guide = ARouter.getInstance().build("/main/guide");
            LogisticsCenter.completion(guide);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(guide.getDestination().getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void decliningPrivacyClosesTheSplash() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity splash = launchApp();
            ShadowDialog.getLatestDialog().findViewById(com.obvalia.talk.baselogic.R.id.i1).performClick();
            idle();
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void mainScreenSwitchesTabsFromTheBottomBar() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            AccountImpl.getImpl().updateLoginState(false, 1001L, "", "token");
            Postcard main = ARouter.getInstance().build("/main/main");
            LogisticsCenter.completion(main);
            Activity activity = AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), main.getDestination()));
            idle();

            BottomNavigationView bar = activity.findViewById(R.id.a);
            NoScrollViewPager pages = activity.findViewById(R.id.g);
            assertEquals(3, bar.getMenu().size());
            assertEquals(3, pages.getAdapter().getCount());
            bar.setSelectedItemId(R.id.navigation_my);
            idle();
            assertEquals(2, pages.getCurrentItem());
        }
    }
}
