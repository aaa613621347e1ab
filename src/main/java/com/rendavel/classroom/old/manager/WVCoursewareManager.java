package com.rendavel.classroom.old.manager;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.whiteboard.model.InnerWeb;
import com.obvalia.log.TKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Web course ware of a classroom: where a page's unpacked files stand on the device, and which of
 * a room's pages are there. One manager per log tag.
 */
public class WVCoursewareManager {
    private static final HashMap<String, WVCoursewareManager> MANAGERS = new HashMap<>();

    private final String tag;
    private long roomId;

    private WVCoursewareManager(String tag) {
        this.tag = tag;
    }

    public static synchronized WVCoursewareManager obtain(String tag) {
        WVCoursewareManager manager = MANAGERS.get(tag);
        if (manager == null) {
            manager = new WVCoursewareManager(tag);
            MANAGERS.put(tag, manager);
        }
        return manager;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    private static File root() {
        return new File(BaseApp.getApplication().getFilesDir(), "courseware");
    }

    /** The local address of a page's files. */
    public static String getLocalUri(String filepath) {
        return "file://" + new File(root(), filepath == null ? "" : filepath).getAbsolutePath();
    }

    public static boolean isFileExists(InnerWeb web) {
        return web != null && web.getFilepath() != null && new File(root(), web.getFilepath()).exists();
    }

    /** Logs which of the pages are not on the device yet. */
    public void preload(ArrayList webs) {
        if (webs == null) {
            return;
        }
        for (Object item : webs) {
            InnerWeb web = (InnerWeb) item;
            if (!isFileExists(web)) {
                TKLog.log(tag, "room " + roomId + " courseware not on device: " + web.getUrl());
            }
        }
    }
}
