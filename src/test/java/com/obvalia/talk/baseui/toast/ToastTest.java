/*
 * Checks how NormToast shows a message depending on whether the app may post notifications.
 * activity builds an activity and sets that permission on Robolectric's NotificationManager
 * shadow. With notifications allowed, a system Toast is shown. Without them, the message is added
 * as a view to the activity's content and removed after its time or when RendavelToastUtils is
 * told the activity was destroyed.
 */
package com.obvalia.talk.baseui.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    private static Activity activity(boolean notifications) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(notifications);
        return activity;
    }

    @Test
    public void aSystemToastWhileTheAppMayNotify() {
        Activity activity = activity(true);
        NormToast.Companion.makeCommonView(activity, "saved", Toast.LENGTH_LONG).show();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // The toast's view is a ViewGroup whose first child is the text view holding the message.
        assertEquals("saved", ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString());
    }

    @Test
    public void otherwiseDrawnInTheWindowForTwoSeconds() {
        Activity activity = activity(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        NormToast.Companion.makeTipView(activity, "tip", Toast.LENGTH_SHORT).show();
        // No system Toast was recorded, so the in-window path ran, and the content that was empty
        // now has exactly one child.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, content.getChildCount());

        // 2100 ms is just past the two seconds a short tip stays, so its removal falls inside this
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void theActivityGoingTakesItsToastAway() {
        Activity activity = activity(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The long success view is still showing when the destroy callback is called directly, so
        // its removal comes from that callback and not from a timer.
        NormToast.Companion.makeSuccessView(activity, "done", Toast.LENGTH_LONG).show();
        assertTrue(content.getChildCount() == 1);
        RendavelToastUtils.INSTANCE.onActivityDestroyed(activity);
        assertEquals(0, content.getChildCount());
    }
}
