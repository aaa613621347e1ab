/*
 * Routes "/app_common/service/open/app" through RouterConstants with a scheme or cmp query. The
 * route's result is stored in the static routed field, and the intent the host then started is
 * inspected. initRoutes registers the route tables and initialises ARouter at the start of each
 * test, before any open call.
 */
package com.rendavel.app.common.component;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.log.Param;
import com.rendavel.main.customer.RouteTables;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "open app" routed service, reached by its path the way the app opens routes. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenServiceTest {

    /**
     * A new host per call means getNextStartedActivity sees only what this route started. The
     * result goes to routed instead of being returned, so callers read routed straight after.
     */
    private static Activity open(String route) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        routed = RouterConstants.INSTANCE.openUrl(activity, route, new Param()).getResult();
        return activity;
    }

    private static boolean routed;

    private static void initRoutes() {
        RouteTables.INSTANCE.register();
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSchemeOpensItsLinkAndNothingOpensNothing() {
        initRoutes();
        // The scheme value is percent-encoded, and the ACTION_VIEW intent carries it decoded:
        // %3A%2F%2F becomes "://".
        Activity activity = open("/app_common/service/open/app?scheme=rendavel-talk%3A%2F%2Fapp-links.example%2Fapplinks");
        assertTrue(routed);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("rendavel-talk://app-links.example/applinks", started.getDataString());

        // With neither scheme nor cmp, the route reports false and the host starts nothing.
        activity = open("/app_common/service/open/app");
        assertFalse(routed);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAppThatIsNotInstalledIsLookedUpInTheMarket() {
        initRoutes();
        // com.example.absent is not installed in Robolectric's package manager, and the started
        // intent's data has the market scheme; only that scheme is checked.
        Activity activity = open("/app_common/service/open/app?cmp=com.example.absent");
        assertTrue(routed);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market", started.getData().getScheme());
    }
}
