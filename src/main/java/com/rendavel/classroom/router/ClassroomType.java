/*
 * Defines the classroom type codes and maps each code to an in-app route path or to an offline
 * package address. The two maps group codes differently: TYPE_TOTAL shares the 1v1 route but has
 * its own offline address, while ROOM_PREPARE_ALL has its own route but shares the record offline
 * address. Unknown codes map to "" in both.
 */
package com.rendavel.classroom.router;

import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.storage.AppKeyValueStore;

public class ClassroomType {

    public static final int VIDEO_MESSAGE = 0;
    public static final int PAGE = 3;
    public static final int TYPE_TOTAL = 0x05;
    /**
     * 录播教室
     */
    public static final int RECORD = 4;
    /**
     * 图文直播
     */
    public static final int PICTURE = 2;
    public static final int CLASS_ROOM_TYPE_AI = 0x0A;
    public static final int ROOM_PREPARE_ALL = 6;
    private static final String CLASS_ROOM_AI = "/onlineclass/classroom/ai";
    // 1v1 老师教室
    private static final String ROOM_1V1 = "/onlineclass/classroom/1v1";
    private static final String ROOM_1V1_LANDSCAPE = "/onlineclass/classroom/1v1_landscape";
    // 复习教室
    private static final String ROOM_REVIEW = "/onlineclass/classroom/homework";
    // 直播教室
    private static final String ROOM_PIC = "/onlineclass/classroom/pic";
    // 录播教室
    private static final String ROOM_RECORD = "/onlineclass/classroom/record";
    // 预习教室
    private static final String ROOM_PREPARE = "/onlineclass/classroom/prepare";
    public static final int CLASS_ROOM_V = 1;
    /**
     * Lower bound used by getOfflinePath to pick the real intensive-reading package for PICTURE.
     */
    private static final int CLASS_ROOM_INTENSIVE_TYPE_REAL_INTENSIVE_READ = 5;
    // 离线包地址
    private static final String ROOM_1V1_OFFLINE = "palfishoffline://class/rtc/class/index.html";
    private static final String ROOM_AI_OFFLINE = "palfishoffline://ai/rtc/ai/index.html";
    private static final String ROOM_REVIEW_OFFLINE = "palfishoffline://classroom_review/index.html";
    private static final String ROOM_PIC_OFFLINE = "palfishoffline://interactive/rtc/interactive/index.html";
    private static final String ROOM_REAL_PIC_OFFLINE = "palfishoffline://real-intensive-reading/realinteractive/index.html";
    private static final String ROOM_RECORD_OFFLINE = "palfishoffline://recording/rtc/recording/index.html";
    private static final String ROOM_PREPARE_OFFLINE = "palfishoffline://classroom_prepare/index.html";
    private static final String ROOM_AI_LIVE_OFFLINE = "palfishoffline://classroom_ai/index.html";

    /**
     * VIDEO_MESSAGE, CLASS_ROOM_V and TYPE_TOTAL share the 1v1 route, with orientation chosen by
     * isLandscapeEnabled.
     */
    public static String getClassroomPath(int classroomType, boolean isProfitOrder) {
        switch (classroomType) {
            case VIDEO_MESSAGE:
            case CLASS_ROOM_V:
            case TYPE_TOTAL:
                return isLandscapeEnabled(isProfitOrder) ? ROOM_1V1_LANDSCAPE : ROOM_1V1;
            case RECORD:
                return ROOM_RECORD;
            case PICTURE:
                return ROOM_PIC;
            case ROOM_PREPARE_ALL:
                return ROOM_PREPARE;
            case PAGE:
                return ROOM_REVIEW;
            case CLASS_ROOM_TYPE_AI:
                return CLASS_ROOM_AI;
            default:
                return "";
        }
    }

    /**
     * False only in the customer app when the order is not a profit order and the stored
     * default-orientation flag is unset or false.
     */
    private static boolean isLandscapeEnabled(boolean isProfitOrder) {
        return !AppInstanceHelper.isCustomerApp() || isProfitOrder || AppKeyValueStore.getBoolean("class_room_orientation_default_open", false);
    }

    /**
     * The first argument picks the package and the second matters only for PICTURE: 5 or above
     * gives the real intensive-reading address, so 4 gives the ordinary picture one.
     */
    public static String getOfflinePath(int classroomType, int classRoomType) {
        switch (classroomType) {
            case VIDEO_MESSAGE:
                return ROOM_1V1_OFFLINE;
            case CLASS_ROOM_V:
                return ROOM_AI_OFFLINE;
            case PICTURE:
                return classRoomType >= CLASS_ROOM_INTENSIVE_TYPE_REAL_INTENSIVE_READ ? ROOM_REAL_PIC_OFFLINE : ROOM_PIC_OFFLINE;
            case RECORD:
            // RECORD and ROOM_PREPARE_ALL both load the record package.
            case ROOM_PREPARE_ALL:
                return ROOM_RECORD_OFFLINE;
            case TYPE_TOTAL:
                return ROOM_PREPARE_OFFLINE;
            case PAGE:
                return ROOM_REVIEW_OFFLINE;
            case CLASS_ROOM_TYPE_AI:
                return ROOM_AI_LIVE_OFFLINE;
            default:
                return "";
        }
    }
}
