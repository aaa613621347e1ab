/*
 * Reaches a share provider through its router path and drives it with Param objects whose method
 * key picks the action. The install check reports false, and an image-and-text share with a 2x2
 * bitmap reports started. An onActivityResult call with requestCode 1 must then deliver ok true
 * and action onCancel to the listener set on the share's RouteResult.
 */
package com.rendavel.sdk_init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.service.RendaVelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Weibo share service as the share panel reaches it, by its route. */
@RunWith(RobolectricTestRunner.class)
public class SinaInitProviderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Looks the route up on every call; ARouter caches provider instances, so each lookup reaches
     * the same object and the share's listener is still held when onActivityResult arrives.
     */
    private static RendaVelProvider sina() {
        return (RendaVelProvider) ARouter.getInstance().build("/sdk_init/init/sina").navigation();
    }

    @Test
    public void weiboIsReportedMissingAndAShareReportsItsResultBack() {
        assertFalse(sina().startService(activity, new Param().put("method", "checkWeiBoInstall")).getResult());
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        RouteResult share = sina().startService(activity, new Param().put("method", "shareImageText")
                .put("text", "t").put("bitmap", bitmap));
        assertTrue(share.getResult());
        String[] action = new String[1];
        // The listener is set after startService returns, which is in time because the result only
        // comes with the later onActivityResult call; returning null satisfies the Kotlin function
        // type.
        share.setOnResult((ok, data) -> {
            action[0] = ok + " " + data.optString("action");
            return null;
        });
        // The share screen's result goes back through the SDK to the share's own route result.
        sina().startService(activity, new Param().put("method", "onActivityResult").put("requestCode", 1));
        assertEquals("true onCancel", action[0]);
    }
}
