/*
 * Checks URL routing through RouterConstants and Route. Recorder is a handler that keeps the Param
 * it gets and reports true when uid is nonzero. The first test registers it under a pattern with a
 * :uid segment, routes a matching path with a query and reads back what Recorder got. The others
 * check that the path length must match and that openWebPage stores the address encoded.
 */
package com.obvalia.talk.baseservice.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvalia.log.Param;
import com.obvalia.router.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterConstantsTest {

    private static final class Recorder extends Route.Handler {
        Param got;

        @Override
        public boolean handle(Activity activity, Param param) {
            got = param;
            // A true result therefore shows that the path segment reached the handler as a nonzero
            // long uid.
            return param.getLong("uid") != 0;
        }
    }

    @Test
    public void theAppsOwnRouteTableGetsThePathValuesAndTheQuery() {
        Recorder recorder = new Recorder();
        Route.instance().register("/talkbase/chat/:uid", recorder);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(RouterConstants.INSTANCE.canRoute("/talkbase/chat/7", ""));
        RouteResult result = RouterConstants.INSTANCE.openUrl(activity, "/talkbase/chat/7?from=push", new Param());

        assertTrue(result.getResult());
        // The ":uid" segment "7" arrives as the long 7, and the query pair from=push arrives
        // beside it as a string.
        assertEquals(7L, recorder.got.getLong("uid"));
        assertEquals("push", recorder.got.getString("from"));
    }

    @Test
    public void aPathOfOtherLengthDoesNotMatch() {
        Route.instance().register("/talkbase/group/:id", new Recorder());
        assertFalse(Route.instance().canRoute("/talkbase/group"));
        assertFalse(Route.instance().canRoute("/talkbase/group/1/more"));
    }

    @Test
    public void openWebPageCarriesTheAddressEncoded() {
        Param params = new Param();
        // no web route is registered here, so the route itself fails, but the url is set first
        RouterConstants.INSTANCE.openWebPage(null, "https://example.org/a b", params);
        // The address is form-encoded: ':' and '/' become %3A and %2F, and the space becomes '+'.
        assertEquals("https%3A%2F%2Fexample.org%2Fa+b", params.getString("url"));
    }
}
