/*
 * Starts the app from its launcher intent as a guest with no stored privacy consent, and drives
 * the consent dialog the splash shows. One view leads on to the guide route, the first link in the
 * dialog text opens the privacy web page, and another view finishes the splash. setUp clears the
 * consent and resets the account before each test. Each test runs inside a server that
 * try-with-resources closes.
 */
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
        // The true flag with uid 0 and null credentials turns the shared account into a guest.
        AccountImpl.getImpl().updateLoginState(true, 0, null, null); // a guest, whatever an earlier test signed in
    }

    private static void idle() {
        AppUnderTest.idleFor(Duration.ofSeconds(2));
    }

    /**
     * Checks that the launcher intent targets CustomerSplashActivity, launches it, and idles so
     * the dialog is shown.
     */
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
            // The dialog is taken as the last one shown.
            Dialog consent = ShadowDialog.getLatestDialog();
            assertNotNull(consent);
            consent.findViewById(com.obvalia.talk.baselogic.R.id.k1).performClick();
            idle();

            Postcard guide = ARouter.getInstance().build("/main/guide");
            // The guide route is resolved the same way, so its class name can be compared with the
            // started intent.
            LogisticsCenter.completion(guide);
            Intent next = AppUnderTest.nextStartedActivity();
            assertEquals(guide.getDestination().getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theConsentsLinkOpensItsPageOnAFirstStart() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            launchApp();
            android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(com.obvalia.talk.baselogic.R.id.r1);
            android.text.Spanned links = (android.text.Spanned) text.getText();
            // The first clickable span in the dialog text is invoked directly, with the TextView
            // as its widget.
            links.getSpans(0, links.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
            idle();

            // The started intent is launched so the page can be checked: it must stay open and
            // load an https URL in its WebView.
            Activity page = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            assertEquals(com.obvalia.web.privacy.PrivacyWebActivity.class, page.getClass());
            assertTrue(!page.isFinishing());
            assertTrue(shadowOf((android.webkit.WebView) page.findViewById(com.obvalia.web.R.id.webView))
                    .getLastLoadedUrl().startsWith("https://"));
        }
    }

    @Test
    public void decliningPrivacyClosesTheSplash() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            Activity splash = launchApp();
            // A click on this view must leave the splash finishing after the idle time.
            ShadowDialog.getLatestDialog().findViewById(com.obvalia.talk.baselogic.R.id.i1).performClick();
            idle();
            assertTrue(splash.isFinishing());
        }
    }
}
