/*
 * Registers the push popups through the "/app_common/application/init" provider and launches
 * CustomerMainActivity as the screen they appear over. It then feeds JSON payloads to
 * PushMessageHandler.handle, reading the newest dialog after idling. PopupManager's queue is
 * shared by all tests, so it is cleared before the first push and again in tearDown. A second test
 * calls PushMessageManager.onHandleAps directly and reads the notification posted under id 6001,
 * the same number as its type argument.
 */
package com.rendavel.app.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import cn.weldalor.push.distribute.PushMessageHandler;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.service.RendaVelProvider;
import com.rendavel.main.customer.CustomerMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** In-app pushes as the app's init registers their handler: each shows its popup over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    @org.junit.After
    public void tearDown() {
        // the main screen made itself the popup queue's homepage; the queue outlives the test
        com.obvalia.baselogic.popup.popuplist.PopupManager.Companion.instance().clear();
    }

    /**
     * Passes the payload with System.nanoTime as its third argument and idles 500 ms so the popup
     * queue can show it. It returns the latest dialog, which is an earlier one if nothing new
     * appeared.
     */
    private static Dialog push(String payload) {
        PushMessageHandler.handle(RuntimeEnvironment.getApplication(), payload, System.nanoTime());
        AppUnderTest.idleFor(Duration.ofMillis(500));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void appInitRegistersThePushPopups() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // the popup queue is one per app and outlives earlier tests' screens, which were never destroyed
            com.obvalia.baselogic.popup.popuplist.PopupManager.instance().clear();
            Application app = RuntimeEnvironment.getApplication();
            RendaVelProvider init = (RendaVelProvider) ARouter.getInstance().build("/app_common/application/init").navigation();
            // Only the "init" method succeeds; the unknown method name "other" returns false.
            assertTrue(init.startService(null, new Param().put("method", "init")).getResult());
            assertFalse(init.startService(null, new Param().put("method", "other")).getResult());
            // The main screen is launched before any push, and a second of idling lets its
            // start-up work finish first.
            AppUnderTest.launch(new Intent(app, CustomerMainActivity.class));
            AppUnderTest.idleFor(Duration.ofSeconds(1));

            // A type 5500 payload with an empty router gives an alert whose title is the data's
            // title.
            Dialog course = push("{\"type\":5500,\"data\":{\"title\":\"New course\",\"content\":\"c\",\"router\":\"\"}}");
            assertEquals("New course", ((TextView) course.findViewById(com.obvalia.talk.baselogic.R.id.simple_alert_title)).getText().toString());
            // the second button only closes; the queue then shows the next popup
            course.findViewById(com.obvalia.talk.baselogic.R.id.simple_alert_cancel).performClick();
            assertFalse(course.isShowing());

            // A type 8003 payload lists items with teaid, teaname and firstschedule; the popup
            // shows the first item's teaname in view c2.
            Dialog appointment = push("{\"type\":8003,\"data\":{\"items\":[{\"teaid\":7,\"teaname\":\"Ann\",\"firstschedule\":1700000000}]}}");
            assertEquals("Ann", ((TextView) appointment.findViewById(com.obvalia.talk.baselogic.R.id.c2)).getText().toString());
        }
    }

    @Test
    public void podcastNotificationOpensThatPodcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Type 6001 with an alert body, and lid 55 in the second object, becomes the route
        // "/moments/podcast/detail?podcastId=55".
        PushMessageManager.INSTANCE.onHandleAps(6001,
                new JSONObject("{\"alert\":{\"body\":\"A podcast for you\"}}"), new JSONObject("{\"lid\":55}"));
        AppUnderTest.idleFor(Duration.ofMillis(100));
        Notification shown = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(6001);
        // getSavedIntent reads the intent stored in the notification's PendingIntent, so the route
        // extra is checked without firing it.
        Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("/moments/podcast/detail?podcastId=55", opens.getStringExtra("route"));
    }
}
