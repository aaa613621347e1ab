/*
 * Routes "/weixin/miniprogram" with an id and needautocode set, idles for 100 ms, then counts
 * shown toasts and the server's recorded requests.
 */
package com.rendavel.app.common.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** Without WeChat on the phone the mini-program route says so and asks the server nothing. */
@RunWith(RobolectricTestRunner.class)
public class WeChatMiniProgramServiceTest {

    @Test
    public void withoutWeChatTheRouteTellsTheUser() throws Exception {
        ApiStandIn api = AppUnderTest.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Param param = new Param();
        param.put("id", "gh_1");
        param.put("needautocode", true);
        // openUrl reports true even though no mini program opens; the user sees exactly one toast.
        assertTrue(RouterConstants.INSTANCE.openUrl(host, "/weixin/miniprogram", param).getResult());
        AppUnderTest.idleFor(java.time.Duration.ofMillis(100));
        assertEquals(1, ShadowToast.shownToastCount());
        // No recorded request path contains "authcode", so needautocode produced no server call.
        assertEquals(0, api.requests().stream().filter(r -> r.path.contains("authcode")).count());
    }
}
