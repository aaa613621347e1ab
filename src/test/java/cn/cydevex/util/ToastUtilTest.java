/*
 * Checks ToastUtil's text and string-resource toasts through Robolectric's ShadowToast, and checks
 * the URI that ResourcesUtils builds from a resource id. An empty string shows no toast at all.
 */
package cn.cydevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.cydevex.ResourcesUtils;
import com.obvalia.log.util.ContextUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before each test, because the toast helpers used here are static and take no context
        // argument.
        ContextUtil.INSTANCE.setContext(app);
    }

    @Test
    public void showsTextAndStringResources() {
        ToastUtil.showError("network down");
        assertEquals("network down", ShadowToast.getTextOfLatestToast());
        ToastUtil.show(android.R.string.ok);
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextShowsNothing() {
        ToastUtil.show("");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void resourceUriNamesTheAppPackage() {
        assertEquals("android.resource://" + app.getPackageName() + "/42",
                ResourcesUtils.toResourceUri(42));
    }
}
