/*
 * Checks that NotificationBuilder posts through the system NotificationManager on the channels
 * made by initChannels, reading back what was posted through Robolectric's
 * ShadowNotificationManager. initChannels runs first, so the channel ids the builder uses exist
 * when it posts.
 */
package cn.weldalor.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    @Test
    public void postsOnItsChannelReplacesByIdAndCancels() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationBuilder.Companion.initChannels(app, "app");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = Shadows.shadowOf(nm);
        // Called with the name app, initChannels creates channels d.app.d and h.app.h, and the
        // latter has high importance.
        assertNotNull(nm.getNotificationChannel("d.app.d"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("h.app.h").getImportance());

        // The third argument true selects channel h.app.h and sets auto-cancel, as the asserts
        // below show; building twice with id 3 replaces the first notification, so only the text
        // second remains.
        new NotificationBuilder(app, 3, true).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setTitle("T").setContent("first").build();
        new NotificationBuilder(app, 3, true).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setTitle("T").setContent("second").build();
        Notification n = shadow.getNotification(3);
        assertEquals(1, shadow.size());
        assertEquals("h.app.h", n.getChannelId());
        assertEquals("second", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // With false the channel is d.app.d, and setFlag sets the flags whole, so
        // FLAG_ONGOING_EVENT is the only one.
        new NotificationBuilder(app, 4, false).setFlag(Notification.FLAG_ONGOING_EVENT).build();
        assertEquals("d.app.d", shadow.getNotification(4).getChannelId());
        assertEquals(Notification.FLAG_ONGOING_EVENT, shadow.getNotification(4).flags);

        // Cancelling id 3 leaves the notification with id 4, so one remains.
        NotificationBuilder.Companion.cancelNotification(app, 3);
        assertEquals(1, shadow.size());
    }
}
