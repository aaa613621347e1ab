package com.rendavel.freetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.network.TestApi;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.service.CallManagerService;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.model.Constants;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.freetalk.session.CallManagerImpl;
import com.rendavel.profile.domain.ServicerProfile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import start.PhoneRecorder;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The call screen reopened through the call manager's route: a connected call shows the in-call page. */
@RunWith(RobolectricTestRunner.class)
public class CallNewActivityTest {
    private static final String ROOM = "{\"id\":7,\"caller\":1,\"callee\":2,\"key\":\"k7\"}";

    /** The engine stand-in keeps one engine, with its first event handler, until destroyed. */
    @org.junit.Before
    @After
    public void tearDown() {
        // An earlier test's main screen, left open, is gone here: the call's intent goes to the app.
        com.obvalia.baselogic.base.BaseApp.currentActivity = null;
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        if (session != null) {
            CallManagerImpl.getInstance().hangUp(session);
        }
        io.agora.rtc2.RtcEngine.destroy();
        // A fresh call engine: an earlier test's may still count itself in a room.
        try {
            java.lang.reflect.Field instance = com.rendavel.rtc.rtc.RTCEngineFactory.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The API stand-in with user 1 signed in; a call it starts gets room 7. */
    private static ApiStandIn signedInWithARoom() throws Exception {
        ApiStandIn api = TestApi.get();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        AccountHelper.getAccount();
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk");
        api.reply("/klian/rtc/call", "{\"ret\":0,\"room\":" + ROOM + ",\"sdk\":{\"name\":\"agora\"},\"videocall\":false}");
        return api;
    }

    @Test
    public void connectedCallOpensTheInCallPage() throws Exception {
        ApiStandIn api = signedInWithARoom();
        Application app = RuntimeEnvironment.getApplication();
        AppKeyValueStore.putBoolean("audio_authority_dialog", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        int from = api.requests().size();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallManagerImpl.getInstance().startCaller(host, new ServicerProfile(new MemberInfo(2, "Teacher", null, null, 0)),
                null, null, null, 0, Constants.K_CALL_TYPE_FREE_TALK, false, 30);
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        long end = System.currentTimeMillis() + 10000;
        while (session.getStatus() != SessionStatus.kWaitingCallAnswer && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        CallManagerImpl.getInstance().onMessage(1004, new JSONObject("{\"room\":" + ROOM + ",\"openvideo\":false}"));
        // The engine's join reports the peer in to the server before the 1005 push connects the call.
        sent(api, from, "/klian/rtc/peerin");
        CallManagerImpl.getInstance().onMessage(1005, new JSONObject("{\"room\":" + ROOM + "}"));
        assertEquals(SessionStatus.kConnected, session.getStatus());

        CallManagerService manager = (CallManagerService) ARouter.getInstance()
                .build("/freetalk/service/call/manager").navigation();
        manager.toNewCallActivity(host);
        Intent next = AppUnderTest.nextStartedActivity();
        assertNotNull(next);
        Activity screen = AppUnderTest.launch(next);
        assertTrue(screen instanceof CallNewActivity);
        ShadowLooper.idleMainLooper();

        Fragment page = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.f);
        assertTrue(page instanceof InCallFragment);
        View root = page.requireView();
        assertEquals("Teacher", ((TextView) root.findViewById(R.id.Y)).getText().toString());
        // A free talk has no course pages: the whiteboard shows none.
        assertTrue(!((com.rendavel.freetalk.widgets.SingleTalkWhiteBoardControllerView) root.findViewById(R.id.q0))
                .isShowingPhotos());
        // The keyboard and dialogue buttons show a picture.
        assertNotNull(((android.widget.ImageView) root.findViewById(R.id.n)).getDrawable());
        assertNotNull(((android.widget.ImageView) root.findViewById(R.id.l)).getDrawable());
    }
    @Test
    public void aBoughtCoursesCallAnsweredByTheRoomStatePollOpensTheInCallPage() throws Exception {
        ApiStandIn api = signedInWithARoom();
        Application app = RuntimeEnvironment.getApplication();
        api.reply("/klian/rtc/roomstate", "{\"ret\":0,\"info\":{\"state\":3,\"openvideo\":false}}");
        AppKeyValueStore.putBoolean("audio_authority_dialog", true);
        int from = api.requests().size();
        // What the manifest declares, granted as a user tapping "allow" does (a phone refuses the undeclared).
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);

        // The course page's Call, for purchase 61 of course 201.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.obvalia.log.Param param = new com.obvalia.log.Param();
        param.put("profile", new ServicerProfile(new MemberInfo(2, "Teacher", null, null, 0)));
        param.put("purchase", new com.obvalia.course.base.CoursePurchase().parse(new JSONObject("{\"id\":61,\"kid\":201,\"left\":3}")));
        com.obvalia.talk.baseservice.route.RouterConstants.INSTANCE.openUrl(host, "/freetalk/service/call/course", param);
        Intent next = AppUnderTest.awaitStart(java.time.Duration.ofSeconds(5));
        FragmentActivity screen = (FragmentActivity) AppUnderTest.launch(next);
        assertTrue(screen instanceof CallNewActivity);
        assertEquals(201, new JSONObject(sent(api, from, "/klian/ugc/curriculum/detail").body).getLong("kid"));

        // Unanswered after five seconds, the room's state is asked; "answered" joins the room.
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        AppUnderTest.idleFor(java.time.Duration.ofSeconds(6));
        assertNotNull(sent(api, from, "/klian/rtc/peerin"));
        CallManagerImpl.getInstance().onMessage(1005, new JSONObject("{\"room\":" + ROOM + "}"));
        assertEquals(SessionStatus.kConnected, session.getStatus());
        ShadowLooper.idleMainLooper();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.f);
        assertTrue(page instanceof InCallFragment);
        assertNotNull(page.requireView().findViewById(R.id.q0));
        assertNotNull(page.requireView().findViewById(R.id.C));
        // The video container's small button turns the own camera on or off, and says so; the own-camera sign says so.
        assertEquals("Camera on/off", String.valueOf(page.requireView().findViewById(R.id.v).getContentDescription()));
        assertEquals("Your camera is on", String.valueOf(page.requireView().findViewById(R.id.u).getContentDescription()));

        // The call's timer is its hang-up: it shows the time, says what it does, and a tap asks first, then closes the room.
        TextView hangUp = page.requireView().findViewById(R.id.U);
        for (int i = 0; i < 50 && hangUp.length() == 0; i++) {
            AppUnderTest.idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(hangUp.getText().toString(), hangUp.getText().toString().matches("\\d+:\\d\\d"));
        assertEquals("Hang up", String.valueOf(hangUp.getContentDescription()));
        hangUp.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.obvalia.utils.R.id.sd_alert_confirm).performClick();
        assertNotNull(sent(api, from, "/klian/rtc/roomclose"));
    }

    @Test
    public void anIncomingCallRingsOnUntilItIsAnswered() throws Exception {
        ApiStandIn api = signedInWithARoom();
        api.reply("/klian/rtc/ringack", "{\"ret\":0}");
        api.reply("/klian/rtc/answer", "{\"ret\":0}");
        AppKeyValueStore.putBoolean("audio_authority_dialog", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // The ring (a looping WAV) plays as the start command's player plays it.
        PhoneRecorder.installPlayer();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        int from = api.requests().size();
        Robolectric.buildActivity(FragmentActivity.class).setup();
        CallManagerImpl.getInstance().onMessage(1001, new JSONObject("{\"room\":{\"id\":88,\"caller\":601,\"callee\":1,"
                + "\"key\":\"k88\"},\"sdk\":{\"name\":\"agora\"},\"caller\":{\"uid\":601,\"name\":\"Mia Stone\"}}"));
        // The app's main screen takes the call and opens the call screen, the ring already playing.
        AppUnderTest.launch(AppUnderTest.awaitStart(java.time.Duration.ofSeconds(30)));
        Activity screen = AppUnderTest.launch(AppUnderTest.awaitStart(java.time.Duration.ofSeconds(30)));
        assertTrue(screen instanceof CallNewActivity);
        // Round after round of the ring pass, and it still plays.
        AppUnderTest.idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        screen.findViewById(R.id.L).performClick();
        assertNotNull(sent(api, from, "/klian/rtc/answer"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** The first request to path since the from-th, waited for up to ten seconds; null if none came. */
    private static ApiStandIn.Request sent(ApiStandIn api, int from, String path) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            java.util.List<ApiStandIn.Request> all = api.requests();
            for (ApiStandIn.Request r : all.subList(from, all.size())) {
                if (r.path.equals(path)) {
                    return r;
                }
            }
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        return null;
    }
}
