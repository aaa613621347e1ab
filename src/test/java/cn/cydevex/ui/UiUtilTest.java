/*
 * Checks, under Robolectric, that UiUtil.getActivity unwraps two nested ContextWrappers to reach
 * the Activity inside them, that getRootView returns the activity's android.R.id.content view, and
 * that resolveActivity returns null for the Application context, which wraps no Activity.
 */
package cn.cydevex.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {

    @Test
    public void activityIsFoundThroughWrappersAndNotInTheApplication() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, UiUtil.getActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertSame(activity.findViewById(android.R.id.content), UiUtil.getRootView(activity));
        assertNull(UiUtil.resolveActivity(RuntimeEnvironment.getApplication()));
    }
}
