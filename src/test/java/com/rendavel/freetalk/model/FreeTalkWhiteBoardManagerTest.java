package com.rendavel.freetalk.model;

import static org.junit.Assert.assertEquals;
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
        JSONArray path = new JSONArray().put(local.get(0).toJson()).put(local.get(1).toJson());
        String stroke = new JSONObject().put("uid", 9).put("cate", 2).put("path", path).toString();

        manager.handleMessageAddWhiteBoardDrawInfo(0, stroke);
        manager.handleMessageAddWhiteBoardDrawInfo(2, new DrawPositionControlInfo(0.25f, 0, 0.75f, 1).toJson().toString());
        manager.handleMessageAddWhiteBoardDrawInfo(0, "not json");
        assertEquals(List.of("stroke 9 2", "zoom 0.5"), events);

        // The received stroke lands on the same spot of the picture wherever the picture is shown.
        DrawInfo received = manager.getDrawInfos().get(0);
        received.setDrawPositionInfo(new DrawPositionInfo(0, 0, 400, 200));
        Point end = received.deCodePoint(1);
        assertEquals(400f, end.coordinateX(), 0.01f);
        assertEquals(200f, end.coordinateY(), 0.01f);

        manager.handleMessageAddWhiteBoardDrawInfo(1, "");
        assertTrue(manager.getDrawInfos().isEmpty());

        // A new picture drops the strokes and the zoom.
        manager.addDrawInfo(local);
        manager.handleMessageChangeWhiteBoard("https://img/1.png", 3, 4);
        assertTrue(manager.getDrawInfos().isEmpty());
        assertNull(manager.getDrawPositionControlInfo());
        assertEquals(List.of("stroke 9 2", "zoom 0.5", "clear", "clear", "image https://img/1.png"), events);
    }
}
