/*
 * Checks under Robolectric that the push service starts when the app receives a broadcast and when
 * PushManager.init runs, and that nothing starts while PushConfig has push turned off. setUp
 * empties the shadow application's list of started services, so getNextStartedService returns only
 * what the current test started. tearDown turns push back on because the PushConfig flag is static
 * and would otherwise carry into later tests.
 */
package cn.weldalor.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;


import foundation.messaging.push.config.PushConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @org.junit.Before
    public void setUp() {
        // the app's own start-up starts the push service: each test looks only at what it starts
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @After
    public void tearDown() {
        PushConfig.setEnabled(true);
    }

    @Test
    public void broadcastStartsPushService() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package, and delivery is queued. The main looper
        // is idled before the started service is read, so the receiver has already run.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void disabledPushStartsNothing() {
        PushConfig.setEnabled(false);
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly and synchronously, so no looper idling is needed before
        // checking that no service started.
        new PushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void pushManagerInitStartsTheServiceAndNamesItsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        cn.weldalor.push.client.PushManager.init(app, "demo", "dev1", "https://route", "https://report");
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        assertEquals("demo.push.action.MESSAGE", cn.weldalor.push.client.PushManager.getMessageAction());
        long aid = cn.weldalor.push.client.PushManager.getAid();
        // Each getAid call is expected to advance the value by one, so a first call returning 5
        // makes the second return 6.
        assertEquals(aid + 1, cn.weldalor.push.client.PushManager.getAid());
    }
}
