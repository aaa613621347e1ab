/*
 * Feeds raw push payload strings to PushMessageHandler.handle and checks where each part goes:
 * handlers registered by name, command handlers keyed by cmd, an aps handler, and the notification
 * built from the aps alert. PushMessageHandler keeps its registrations and switches in static
 * state, so setUp registers the handler named test and the notification settings, and tearDown
 * unregisters it and resets the aps handler and both switches.
 */
package cn.weldalor.push.distribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.weldalor.im.util.NotificationBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {
    private Application app;
    private final List<String> seen = new ArrayList<>();
    /**
     * Records each delivered type and data as one string, so a test can compare what arrived, in
     * order.
     */
    private final PushMessageHandler.MessageHandler2 handler = (type, data) -> seen.add("msg " + type + " " + data);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NotificationBuilder.Companion.initChannels(app, "test");
        // The name App given here reappears below as the title when an alert has none.
        PushMessageHandler.setNotificationConfig(Activity.class, android.R.drawable.ic_dialog_info, "App");
        PushMessageHandler.registerMessageHandler("test", handler);
    }

    @After
    public void tearDown() {
        PushMessageHandler.unregisterHandler("test");
        PushMessageHandler.registerApsHandler(null);
        PushMessageHandler.setShowMessageNotification(true);
        PushMessageHandler.setShowMessageIfNotSupportThird(false);
    }

    /**
     * Fails unless exactly one notification is posted, then returns it.
     */
    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void pushReachesHandlersAndShowsItsNotification() {
        List<JSONObject> cmd = new ArrayList<>();
        // The cast picks the JsonMessageHandler overload of register; that handler receives the
        // data object of a payload whose cmd is offline_package.
        PushMessageHandler.register("offline_package", (PushMessageHandler.JsonMessageHandler) cmd::add);
        PushMessageHandler.handle(app, "{\"type\":5013,\"cmd\":\"offline_package\",\"data\":{\"k\":1},"
                + "\"aps\":{\"alert\":{\"title\":\"T\",\"body\":\"Hello\"}}}", 1L);

        // The handler named test gets the type and the data object as text.
        assertEquals("[msg 5013 {\"k\":1}]", seen.toString());
        assertEquals(1, cmd.get(0).optInt("k"));
        Notification n = onlyNotification();
        // the app's own push manager titles its notifications with the app's name
        assertEquals(app.getString(com.obvalia.talk.baselogic.R.string.b), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void apsHandlerTakesTheNotificationAndTitleFallsBackToAppName() {
        List<String> aps = new ArrayList<>();
        // While an aps handler is set it receives type, aps and data, and no notification is
        // posted; Aps reads a plain string alert as the body.
        PushMessageHandler.registerApsHandler((type, apsObj, data) -> aps.add(type + " " + new Aps(apsObj).body));
        PushMessageHandler.handle(app, "{\"type\":7,\"aps\":{\"alert\":\"Hi\"}}", 2L);
        assertEquals("[7 Hi]", aps.toString());

        PushMessageHandler.registerApsHandler(null);
        PushMessageHandler.handle(app, "{\"type\":8,\"aps\":{\"alert\":\"Hi\"}}", 3L);
        // With no aps handler the alert is posted, and since it has no title the title falls back
        // to App from setUp.
        assertEquals("App", onlyNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void notificationSwitchesAndBadText() {
        PushMessageHandler.setShowMessageIfNotSupportThird(true);
        // With this switch on, a payload marked support_third posts nothing, as the empty list
        // below shows.
        PushMessageHandler.handle(app, "{\"type\":1,\"support_third\":true,\"aps\":{\"alert\":\"a\"}}", 4L);
        PushMessageHandler.setShowMessageIfNotSupportThird(false);
        // With message notifications turned off, the alert b is not posted either.
        PushMessageHandler.setShowMessageNotification(false);
        PushMessageHandler.handle(app, "{\"type\":2,\"aps\":{\"alert\":\"b\"}}", 5L);
        // Text that is not JSON is dropped without throwing.
        PushMessageHandler.handle(app, "not json", 6L);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
        // Only the two JSON payloads reached the handler named test; the bad text did not.
        assertEquals(2, seen.size());
        // Aps built from null reports no sound.
        assertNull(new Aps(null).sound() ? "sound" : null);
    }
}
