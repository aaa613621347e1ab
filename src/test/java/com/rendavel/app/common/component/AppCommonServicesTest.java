/*
 * Looks up app-wide providers by ARouter path and calls startService on a Robolectric activity. A
 * Param's method key selects the action, and getResult reports whether it succeeded. The two
 * WeChat jump routes and the open-in-browser route return false here. The SDK start-up routes
 * return true for init, setUid, preInit and initX5Environment. The share service leaves a showing
 * dialog.
 */
package com.rendavel.app.common.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.service.RendaVelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app-wide services other modules reach by route: share panel, WeChat jumps, SDK start-up. */
@RunWith(RobolectricTestRunner.class)
public class AppCommonServicesTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own created and
     * resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Resolves a path to its provider; callers cast the result and call startService on it, so the
     * path must name a RendaVelProvider.
     */
    private static RendaVelProvider route(String path) {
        return (RendaVelProvider) ARouter.getInstance().build(path).navigation();
    }

    @Test
    public void weChatJumpsFailWithoutWeChatInstalled() {
        assertFalse(route("/weixin/corp/work").startService(activity, new Param().put("corpId", "c").put("url", "https://u")).getResult());
        assertFalse(route("/weixin/subscription").startService(activity, new Param().put("scene", 3)).getResult());
        // web pages open in an outside browser only on the configured device channels
        assertFalse(route("/app/web/open/in/browser").startService(activity, new Param().put("method", "openInBrowser").put("url", "https://x.org/a")).getResult());
    }

    @Test
    public void sdkStartUpServicesAnswerForEveryMethod() {
        assertTrue(route("/sdk_init/init/bugly").startService(activity, new Param().put("method", "init")).getResult());
        assertTrue(route("/sdk_init/init/bugly").startService(activity, new Param().put("method", "setUid").put("uid", 5L)).getResult());
        // preInit and initX5Environment are called with a null activity and still report success.
        assertTrue(route("/sdk_init/init/tbs").startService(null, new Param().put("method", "preInit")).getResult());
        assertTrue(route("/sdk_init/init/tbs").startService(null, new Param().put("method", "initX5Environment")).getResult());
    }

    @Test
    public void sharePanelOpensOverTheActivity() {
        ShareService share = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        share.openSharePanel(activity, ViewModuleShare.WXMediaType.kWebPage, "Share", "t", "c", null, "https://x",
                null, null, null, null, true);
        // No looper idling happens between the call and this read, so the panel must be created
        // and shown inside openSharePanel itself.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel);
        assertTrue(panel.isShowing());
    }
}
