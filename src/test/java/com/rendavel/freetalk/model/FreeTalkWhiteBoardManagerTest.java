/*
 * Feeds white-board pushes to a FreeTalkWhiteBoardManager and records, in order, what its state
 * listener reports. It then turns through a courseware list, where pages come either from the
 * courseware itself or from the server's reply. The number passed with each push picks the
 * handling: 0 adds a stroke, 2 sets the zoom window, and 1 clears the board. JUnit builds a fresh
 * manager and event list for each test.
 */
package com.rendavel.freetalk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionInfo;
import com.obvalia.baselogic.whiteboard.model.Point;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call's white board as the 1009 and 1010 pushes drive it. */
@RunWith(RobolectricTestRunner.class)
public class FreeTalkWhiteBoardManagerTest {
    private final List<String> events = new ArrayList<>();
    private final FreeTalkWhiteBoardManager manager = new FreeTalkWhiteBoardManager();

    {
        manager.setOnWhiteBoardStateListener(new FreeTalkWhiteBoardManager.OnWhiteBoardStateListener() {
            @Override
            public void onClearDrawInfo() {
                events.add("clear");
            }

            @Override
            public void onNewDrawInfo(DrawInfo drawInfo) {
                events.add("stroke " + drawInfo.getUid() + " " + drawInfo.getLength());
            }

            @Override
            public void onWhiteBoardTransaction(DrawPositionControlInfo info) {
                events.add("zoom " + info.getWidth());
            }

            @Override
            public void onNewWhiteBoardImage() {
                // The URL is read back from the manager, so the event shows the URL already stored
                // when the listener fires.
                events.add("image " + manager.getWhiteBoardUrl());
            }
        });
    }

    @Test
    public void pushesAddStrokesZoomAndClearTheBoard() throws Exception {
        // A stroke drawn here, at a picture shown at (100, 50) sized 200x100, sent as the app sends it.
        DrawInfo local = new DrawInfo(9, 2);
        local.setDrawPositionInfo(new DrawPositionInfo(100, 50, 200, 100));
        local.addPoint(200, 100);
        local.addPoint(300, 150);
        // The path carries the points as the sender encodes them against its picture's origin and
        // size, not as raw screen positions.
        JSONArray path = new JSONArray().put(local.get(0).toJson()).put(local.get(1).toJson());
        String stroke = new JSONObject().put("uid", 9).put("cate", 2).put("path", path).toString();

        manager.handleMessageAddWhiteBoardDrawInfo(0, stroke);
        // The window runs from 0.25 to 0.75 across, so its width is 0.75 - 0.25 = 0.5, reported as
        // "zoom 0.5".
        manager.handleMessageAddWhiteBoardDrawInfo(2, new DrawPositionControlInfo(0.25f, 0, 0.75f, 1).toJson().toString());
        // Text that is not JSON adds no stroke and fires no callback, as the event list shows.
        manager.handleMessageAddWhiteBoardDrawInfo(0, "not json");
        // "stroke 9 2" is uid 9 with a length of 2, one for each point added.
        assertEquals(List.of("stroke 9 2", "zoom 0.5"), events);

        // The received stroke lands on the same spot of the picture wherever the picture is shown.
        DrawInfo received = manager.getDrawInfos().get(0);
        received.setDrawPositionInfo(new DrawPositionInfo(0, 0, 400, 200));
        // Point 1 is (300, 150). Against the sender's picture it sits at (300-100)/200 = 1 and
        // (150-50)/100 = 1, so here it decodes to 1 x 400 and 1 x 200.
        Point end = received.deCodePoint(1);
        assertEquals(400f, end.coordinateX(), 0.01f);
        assertEquals(200f, end.coordinateY(), 0.01f);

        // Push type 1 with an empty body drops every stroke and fires one clear event.
        manager.handleMessageAddWhiteBoardDrawInfo(1, "");
        assertTrue(manager.getDrawInfos().isEmpty());

        // A new picture drops the strokes and the zoom.
        manager.addDrawInfo(local);
        // Changing the picture fires a second clear before the image event and resets the zoom
        // window to null.
        manager.handleMessageChangeWhiteBoard("https://img/1.png", 3, 4);
        assertTrue(manager.getDrawInfos().isEmpty());
        assertNull(manager.getDrawPositionControlInfo());
        assertEquals(List.of("stroke 9 2", "zoom 0.5", "clear", "clear", "image https://img/1.png"), events);
    }

    @Test
    public void coursewaresTurnInOrderAndLoadPagesTheyLack() throws Exception {
        // A server, the context, the host list and a logged-in account (uid 1) must be in place
        // before the manager can fetch pages.
        stubs.api.ApiStandIn api = com.obvalia.network.TestApi.get();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.obvalia.utils.ContextUtil.init(app);
        com.obvalia.network.hostswitcher.DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        com.obvalia.baselogic.base.AccountHelper.getAccount();
        com.obvalia.account.AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk");
        // Any page fetch in this test returns pages 21 and 22.
        api.reply("/klian/ugc/curriculum/courseware/get",
                "{\"ret\":0,\"ent\":{\"data\":{\"pictures\":[{\"id\":21,\"url\":\"u21\"},{\"id\":22,\"url\":\"u22\"}]}}}");
        ArrayList<com.obvalia.course.courseware.CourseWare> wares = new ArrayList<>();
        wares.add(new com.obvalia.course.courseware.CourseWare().parseJson(new JSONObject(
                "{\"lessonid\":1,\"secid\":11,\"courseware\":[{\"id\":5,\"url\":\"u5\"}]}")));
        wares.add(new com.obvalia.course.courseware.CourseWare().parseJson(new JSONObject("{\"lessonid\":2,\"secid\":12}")));
        manager.setCourseWareList(wares);
        // The record names lesson 1, so the first courseware is current and there is nothing
        // before it.
        manager.setCourseWareRecord(new com.obvalia.course.model.CourseWareRecord().parse(new JSONObject("{\"lessonid\":1}")));
        List<String> turned = new ArrayList<>();
        // Each turn is recorded as page count, position and the photo id at that position.
        manager.setOnCourseWareChangeListener((photos, position) -> turned.add(photos.size() + "@" + position
                + " " + ((com.obvalia.account.image.InnerPhoto) photos.get(position)).getPhotoId()));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();

        assertEquals(1, manager.getCurrentCourseWare().getLessonId());
        assertFalse(manager.turnPreCourseWare(activity));
        // The second courseware holds no pages: they come from the server for its lesson.
        assertTrue(manager.turnNextCourseWare(activity));
        // The fetch is answered off the main thread, so the loop idles the main looper every 10 ms
        // for up to 10 s until a turn is reported.
        long end = System.currentTimeMillis() + 10000;
        while (turned.isEmpty() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(List.of("2@0 21"), turned);
        // The record's chapter id takes the lesson id 2, not the section id 12. Its record holds
        // the first fetched page's URL.
        assertEquals(2, manager.getCourseWareRecord().getChapterId());
        assertEquals("u21", manager.getCourseWareRecord().getRecord());
        assertFalse(manager.turnNextCourseWare(activity));
        // Back to the first, whose pages it holds, at its page asked for.
        manager.turnToCourseWare(activity, wares.get(0), 3);
        // The first courseware holds one page, id 5, so the turn reports one page at position 0
        // and needs no fetch.
        assertEquals(List.of("2@0 21", "1@0 5"), turned);
        assertEquals(1, manager.getCourseWareRecord().getChapterId());
    }
}
