/*
 * Opens the main screen through its "/main/main" route as logged-in uid 1001. It checks that the
 * bottom bar and the pager each hold three tabs. It then checks that a settings dot, added after
 * an app-update event, goes away once the My tab is selected.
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

/** The main screen's tabs (waits for the tab fragments to build). */
@RunWith(RobolectricTestRunner.class)
public class CustomerMainTabsTest {

    /**
     * Two seconds of looper time let the tab fragments build and posted UI work run before each
     * check.
     */
    private static void idle() {
        AppUnderTest.idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void mainScreenSwitchesTabsFromTheBottomBar() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            AccountImpl.getImpl().updateLoginState(false, 1001L, "", "token");
            Postcard main = ARouter.getInstance().build("/main/main");
            // completion resolves the route against the route tables, filling in the destination
            // class used for the launch intent.
            LogisticsCenter.completion(main);
            Activity activity = AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), main.getDestination()));
            idle();

            BottomNavigationView bar = activity.findViewById(R.id.a);
            NoScrollViewPager pages = activity.findViewById(R.id.g);
            assertEquals(3, bar.getMenu().size());
            assertEquals(3, pages.getAdapter().getCount());
            // A new-settings dot on the My tab goes when the user opens that tab (the tap hid a fourth tab's dot).
            android.view.ViewGroup my = activity.findViewById(R.id.navigation_my);
            com.obvalia.utils.storage.AppKeyValueStore.putBoolean("CUMW.SettingBadge", true, true);
            // The flag is stored before this event, and the event makes the My tab add its dot:
            // four children instead of three.
            de.greenrobot.event.EventBus.getDefault().post(new com.obvalia.utils.Event(
                    com.obvalia.baselogic.checkupdate.CheckUpdateManagerWrapper.EventType.kAppUpdateStatus));
            idle();
            assertEquals(4, my.getChildCount()); // icon, labels, the unread count and the dot
            bar.setSelectedItemId(R.id.navigation_my);
            idle();
            // Selecting the third menu item moves the pager to index 2.
            assertEquals(2, pages.getCurrentItem());
            assertEquals(3, my.getChildCount());
            // The key-value store outlives the test, so the flag is reset.
            com.obvalia.utils.storage.AppKeyValueStore.putBoolean("CUMW.SettingBadge", false, true);
        }
    }
}
