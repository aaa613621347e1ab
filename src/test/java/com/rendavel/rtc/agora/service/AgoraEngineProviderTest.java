/*
 * Gets the RTC engine provider by its router path and checks engine type 2 and the engine's
 * description name. It then runs the engine through init, joining room 7 as user 11, leaving that
 * room, and leaving again once nothing is joined. Init's result is checked straight after the
 * call, so it arrives through the consumer synchronously. Join and leave complete later, so
 * waitFor pumps the main looper while polling their outcome.
 */
package com.rendavel.rtc.agora.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.JoinRoomState;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.service.RtcEngineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Agora engine as RTCEngineFactory gets it, by its provider's route: init, join and leave. */
@RunWith(RobolectricTestRunner.class)
public class AgoraEngineProviderTest {
    /**
     * Polls the condition, idling the main looper and sleeping 10 ms each round, for at most 5 s
     * of wall-clock time. On timeout it returns silently, so the caller's own assertion reports
     * the failure.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
    }

    @Test
    public void engineJoinsAndLeavesItsRoom() {
        RtcEngineProvider provider = (RtcEngineProvider) ARouter.getInstance()
                .build("/agora/rtc/engine/provider").navigation();
        assertEquals(2, provider.getEngineType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RTCEngine engine = provider.getRtcEngine(activity);
        assertEquals("agora", engine.getEngineDesc().name);

        List<Boolean> init = new ArrayList<>();
        // The options carry the activity and 2, the same number getEngineType returned, plus user
        // 11 and room 7; each Boolean init reports is appended to the list.
        engine.init(new RtcEngineOptions.Builder(activity, 2).setUserId(11).setRoomId(7).build(), init::add);
        assertEquals(true, init.get(0));

        engine.joinRoomWithIds(11, 7, "", "key");
        // The join is waited on because the room state only turns JOINED some time after
        // joinRoomWithIds returns.
        waitFor(() -> engine.getRoomState() == JoinRoomState.JOINED);
        assertEquals(JoinRoomState.JOINED, engine.getRoomState());

        List<String> left = new ArrayList<>();
        engine.leaveRoom(7, new RtcCallback() {
            @Override
            public void onSuccess(Object result) {
                left.add("ok");
            }

            @Override
            public void onFailure(String module, String message, int code) {
                left.add(message);
            }
        });
        waitFor(() -> !left.isEmpty());
        assertEquals("ok", left.get(0));
        // After the successful leave the state is back to IDLE, so the second leave below finds no
        // room joined.
        assertEquals(JoinRoomState.IDLE, engine.getRoomState());

        // Leaving a room not joined fails at once.
        List<Integer> codes = new ArrayList<>();
        engine.leaveRoom(7, new RtcCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(String module, String message, int code) {
                codes.add(code);
            }
        });
        // The -1 code is checked with no wait, because this failure is reported during the
        // leaveRoom call itself.
        assertTrue(codes.contains(-1));
    }
}
