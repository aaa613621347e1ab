/*
 * Drives the caller side of a call through the CallManagerImpl singleton against a scripted HTTP
 * server and the RTC engine library. It checks session states and the JSON bodies the manager
 * posts. Before each test the app is pointed at the server and logged in as uid 1, the engine
 * singleton is reset, and the room reply for "/klian/rtc/call" is queued. Pushes are fed to
 * onMessage by code number. tearDown hangs up any session left open, since the manager keeps it
 * across tests.
 */
package com.rendavel.freetalk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.network.TestApi;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.utils.ContextUtil;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.model.Constants;
import com.rendavel.freetalk.model.SessionCloseInfo;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.profile.domain.ServicerProfile;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/**
 * A call from the caller's side through CallManagerImpl, against the API stand-in and the Agora
 * engine stand-in: started, answered, joined, connected, hung up; and the wait-for-answer timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class CallManagerImplTest {
    private static ApiStandIn api;
    /** Requests before this index came from earlier tests. */
    private static int from;
    /**
     * Room 7 with caller 1 and callee 2. A push must name id 7 to move the call.
     */
    private static final String ROOM = "{\"id\":7,\"caller\":1,\"callee\":2,\"key\":\"k7\"}";

    @Before
    public void setUp() throws Exception {
        api = TestApi.get();
        // The server's request log spans all tests, so only entries after this count are read.
        from = api.requests().size();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        AccountHelper.getAccount();
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk");
        // A fresh engine: an earlier test's engine keeps its own event handler.
        io.agora.rtc2.RtcEngine.destroy();
        // Clearing the factory's cached instance makes the next use build a new engine, so this
        // test's event handler receives the join events.
        java.lang.reflect.Field engine = com.rendavel.rtc.rtc.RTCEngineFactory.class.getDeclaredField("instance");
        engine.setAccessible(true);
        engine.set(null, null);
        api.reply("/klian/rtc/call", "{\"ret\":0,\"room\":" + ROOM + ",\"sdk\":{\"name\":\"agora\"},\"videocall\":false}");
    }

    @After
    public void tearDown() {
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        if (session != null) {
            CallManagerImpl.getInstance().hangUp(session);
        }
        // The engine stand-in keeps one engine, with its first event handler, until destroyed.
        io.agora.rtc2.RtcEngine.destroy();
    }

    /**
     * Replies and engine callbacks arrive from other threads, so this polls for up to 10 s, idling
     * the main looper every 10 ms. On timeout it returns quietly and the next assertion fails.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        // One more idle runs whatever was posted to the main thread while the last check passed.
        ShadowLooper.idleMainLooper();
    }

    private static String lastBody(String path) {
        String body = null;
        java.util.List<ApiStandIn.Request> requests = api.requests(); // one copy: requests may arrive meanwhile
        // Later matches overwrite earlier ones, so the newest request to the path wins. The result
        // is null if no request matched.
        for (ApiStandIn.Request r : requests.subList(from, requests.size())) {
            if (r.path.equals(path)) {
                body = r.body;
            }
        }
        return body;
    }

    private static Session startCall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Servicer uid 2 matches the callee in ROOM.
        ServicerProfile servicer = new ServicerProfile(new MemberInfo(2, "Teacher", null, null, 0));
        // The 5 here goes out as "bussid" in the call request, as the first test checks.
        CallManagerImpl.getInstance().startCaller(activity, servicer, null, "cn", "en", 5,
                Constants.K_CALL_TYPE_TOPIC, false, 30);
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        assertNotNull(session);
        // The status reaches the wait only after the call request's reply is handled.
        waitFor(() -> session.getStatus() == SessionStatus.kWaitingCallAnswer);
        return session;
    }

    @Test
    public void answeredCallConnectsAndHangUpClosesTheRoom() throws Exception {
        Session session = startCall();
        assertEquals(SessionStatus.kWaitingCallAnswer, session.getStatus());
        JSONObject call = new JSONObject(lastBody("/klian/rtc/call"));
        assertEquals(2, call.getLong("callee"));
        assertEquals(5, call.getLong("bussid"));

        // The answer push joins the engine's room; the engine's join reports the peer-in.
        CallManagerImpl.getInstance().onMessage(1004, new JSONObject("{\"room\":" + ROOM + ",\"openvideo\":false}"));
        assertEquals(SessionStatus.kConnecting, session.getStatus());
        // After joining, the manager posts "/klian/rtc/peerin" for room 7.
        waitFor(() -> lastBody("/klian/rtc/peerin") != null);
        assertEquals(7, new JSONObject(lastBody("/klian/rtc/peerin")).getLong("roomid"));

        CallManagerImpl.getInstance().onMessage(1005, new JSONObject("{\"room\":" + ROOM + "}"));
        assertEquals(SessionStatus.kConnected, session.getStatus());

        CallManagerImpl.getInstance().hangUp(session);
        // hangUp clears the current session at once, but the close request arrives later, so the
        // test waits for it.
        assertNull(CallManagerImpl.getInstance().getCurrentSession());
        assertEquals(SessionStatus.kClosed, session.getStatus());
        waitFor(() -> lastBody("/klian/rtc/roomclose") != null);
        JSONObject close = new JSONObject(lastBody("/klian/rtc/roomclose"));
        assertEquals(SessionCloseInfo.kCodeHungUpByUser, close.getJSONObject("closeinfo").getInt("code"));
    }

    @Test
    public void unansweredCallClosesWithTheWaitTimeout() throws Exception {
        Session session = startCall();
        // A push for another room does not move the call.
        CallManagerImpl.getInstance().onMessage(1004, new JSONObject("{\"room\":{\"id\":8}}"));
        assertEquals(SessionStatus.kWaitingCallAnswer, session.getStatus());

        // The state's age is read from the wall clock, which idling does not move: the wait began 61 s ago.
        java.lang.reflect.Field started = SessionStatus.class.getDeclaredField("startTime");
        started.setAccessible(true);
        // (A late reply that enters the wait again starts its age anew: the wait is aged again then, until the call
        // closes or 20 s pass on a busy machine.)
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (CallManagerImpl.getInstance().getCurrentSession() != null && System.nanoTime() < end) {
            // Backdating by 61 s and advancing the looper 61 s lets both the age check and any
            // delayed task see an expired wait. The loop stops after 20 s at most.
            started.setLong(SessionStatus.kWaitingCallAnswer, System.currentTimeMillis() - 61_000);
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertNull(CallManagerImpl.getInstance().getCurrentSession());
        waitFor(() -> lastBody("/klian/rtc/roomclose") != null);
        JSONObject close = new JSONObject(lastBody("/klian/rtc/roomclose"));
        assertEquals(SessionCloseInfo.kCodeWaitAnswerTimeout, close.getJSONObject("closeinfo").getInt("code"));
    }

    @Test
    public void incomingCallWithoutSdkIsRefusedWithoutASession() throws Exception {
        // Push 1001 offers a call with no sdk entry. No session is created and a room close is
        // posted.
        CallManagerImpl.getInstance().onMessage(1001, new JSONObject("{\"room\":" + ROOM + ",\"caller\":{\"uid\":1}}"));
        assertNull(CallManagerImpl.getInstance().getCurrentSession());
        waitFor(() -> lastBody("/klian/rtc/roomclose") != null);
        JSONObject close = new JSONObject(lastBody("/klian/rtc/roomclose"));
        assertEquals(SessionCloseInfo.kCodeReceivedCallNoSDKInfo, close.getJSONObject("closeinfo").getInt("code"));
    }
}
