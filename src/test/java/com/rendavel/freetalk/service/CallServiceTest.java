/*
 * Builds CallService through Robolectric's service lifecycle and checks that creating it puts it
 * in the foreground. The foreground notification must carry the ongoing flag, and onDestroy must
 * take the service out of the foreground again.
 */
package com.rendavel.freetalk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The call's foreground service keeps an ongoing notification while it runs and drops it on stop. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    @Test
    public void runsInTheForegroundWithAnOngoingNotification() {
        CallService service = Robolectric.buildService(CallService.class).create().get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Masking leaves either the flag or 0, so this passes only when the ongoing bit is set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);

        service.onDestroy();
        assertEquals(true, Shadows.shadowOf(service).isForegroundStopped());
    }
}
