package com.obvalia.course.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.utils.datastore.IDataStoreOwner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import start.StartCommand;
import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CourseWareOperationTest {
    private static ApiStandIn api;

    @Before
    public void server() throws Exception {
        IDataStoreOwner.Companion.setApplication(RuntimeEnvironment.getApplication());
        if (api == null) {
            api = StartCommand.AppUnderTest.server();
        }
        // The network layer takes its hosts from the app start; here the stand-in is the only one.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
    }

    /**
     * Polls up to 200 times, 20 ms apart, with a main-looper idle each time, about 4 seconds in
     * all, until a callback has added to the list. It returns quietly on timeout, so the get(0)
     * that follows fails instead.
     */
    private static void waitFor(List<?> results) throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void lessonPagesAreReadAndAFailureCarriesTheServerMessage() throws Exception {
        api.reply("/klian/ugc/curriculum/courseware/get", "{\"ret\":0,\"ent\":{\"data\":{\"copyright\":true,"
                + "\"pictures\":[{\"id\":1,\"url\":\"a.png\"},{\"id\":2,\"url\":\"b.png\",\"thumb\":\"b_s.png\"}]}}}");
        List<Object[]> got = new ArrayList<>();
        CourseWareOperation.OnGetOfficialCourseWare listener = new CourseWareOperation.OnGetOfficialCourseWare() {
            @Override
            public void onGetOfficialCourseSuccess(ArrayList<InnerContent> contents, boolean copyright) {
                got.add(new Object[]{contents, copyright});
            }

            @Override
            public void onGetOfficialCourseFailed(String message) {
                got.add(new Object[]{message});
            }
        };
        // The ids 7, 8 and 9 must be sent as kid, clid and secid, as checked below.
        CourseWareOperation.getOfficialCourseWare(RuntimeEnvironment.getApplication(), 7, 8, 9, listener);
        waitFor(got);
        @SuppressWarnings("unchecked")
        ArrayList<InnerContent> pages = (ArrayList<InnerContent>) got.get(0)[0];
        assertEquals(2, pages.size());
        // A page without a thumb uses its url as its thumb URL (a.png), while page b has its own
        // b_s.png.
        assertEquals("a.png", pages.get(0).getThumbUrl());
        assertEquals("b_s.png", pages.get(1).getThumbUrl());
        assertEquals(true, got.get(0)[1]);
        JSONObject sent = new JSONObject(api.requests().stream().filter(r -> r.path.endsWith("/courseware/get"))
                .reduce((a, b) -> b).get().body);
        assertEquals(7, sent.getLong("kid"));
        assertEquals(8, sent.getLong("clid"));
        assertEquals(9, sent.getLong("secid"));

        got.clear();
        // Replacing the reply for the same path makes the next call fail with the message below.
        api.reply("/klian/ugc/curriculum/courseware/get", "{\"ret\":3,\"msg\":\"no courseware\"}");
        CourseWareOperation.getOfficialCourseWare(RuntimeEnvironment.getApplication(), 7, 8, 10, listener);
        waitFor(got);
        // One element marks the failure callback, since the success callback adds two.
        assertTrue(got.get(0).length == 1);
        assertEquals("no courseware", got.get(0)[0]);
    }
}
