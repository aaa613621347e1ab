package com.rendavel.freetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.utils.ContextUtil;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.model.Constants;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.freetalk.session.CallManagerImpl;
import com.rendavel.profile.domain.ServicerProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/** The dialing screen of an outgoing call: it shows the waiting state, and cancelling early asks first. */
@RunWith(RobolectricTestRunner.class)
public class StartCallFragmentTest {
    private static ApiStandIn api;

    @After
    public void tearDown() {
        // The manager is reached through getInstance(), so without this a session left by this
        // test would still be current in the next one.
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        if (session != null) {
            CallManagerImpl.getInstance().hangUp(session);
        }
        // The engine stand-in keeps one engine, with its first event handler, until destroyed.
        io.agora.rtc2.RtcEngine.destroy();
    }

    @Test
    public void waitingCallShowsCancelAndAsksBeforeCancellingEarly() throws Exception {
        if (api == null) {
            api = new ApiStandIn();
        }
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        AccountHelper.getAccount();
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk");
        // Reply to the call request: room 7 between caller 1 and callee 2, on the agora SDK.
        api.reply("/klian/rtc/call", "{\"ret\":0,\"room\":{\"id\":7,\"caller\":1,\"callee\":2,\"key\":\"k\"},"
                + "\"sdk\":{\"name\":\"agora\"}}");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MemberInfo teacher = new MemberInfo(2, "Teacher", null, null, 0);
        CallManagerImpl.getInstance().startCaller(activity, new ServicerProfile(teacher), null, null, null, 0,
                Constants.K_CALL_TYPE_FREE_TALK, false, 30);
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        // Up to ten seconds of 10 ms rounds until the session reaches kWaitingCallAnswer, and the
        // fragment is only added after that.
        long end = System.currentTimeMillis() + 10000;
        while (session.getStatus() != SessionStatus.kWaitingCallAnswer && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }

        StartCallFragment fragment = StartCallFragment.newInstance(teacher);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs main-looper work left by the commit before the views are read.
        ShadowLooper.idleMainLooper();
        View root = fragment.requireView();
        assertEquals("Teacher", ((TextView) root.findViewById(R.id.Y)).getText().toString());
        assertEquals(activity.getString(R.string.r), ((TextView) root.findViewById(R.id.Q)).getText().toString());
        View cancel = root.findViewById(R.id.V);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // Within ten seconds of dialling, cancelling asks for confirmation instead of hanging up.
        cancel.performClick();
        ShadowLooper.idleMainLooper();
        // The same session object, still holding its room info, is current after the tap, which is
        // how the test tells that the call was not ended.
        assertSame(session, CallManagerImpl.getInstance().getCurrentSession());
        assertNotNull(session.getRoomInfo());
    }
}
