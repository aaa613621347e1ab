/*
 * Static helpers for moving into and out of a classroom. They open the classroom builder route and
 * turn a resource id into a loadable URL. They also leave the room when the page closes, unless a
 * blocking condition is set, and finish the current activity before scheduling entry into the next
 * lesson. NavCloseParams only carries the values that leaveClassroomOnClose tests and forwards.
 * The re-entry path does no entering itself: after a fixed delay it calls back into the caller's
 * EnterAnotherClassAction.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.log.lifecycle.AppLifeMgr;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.ClassRoomService;

/** 封装打开课堂/离开课堂/重新进入课堂等导航逻辑。 */
public final class NewRoomNavigationController {

    /** 关闭课堂时的离开逻辑参数。 */
    public static final class NavCloseParams {
        /**
         * The first four fields are the conditions that stop a close-time leave. The remaining
         * fields are passed unchanged to leaveClassroom.
         */
        public final boolean isLookClass;
        public final boolean isParent;
        public final long lessonId;
        public final long sectionId;
        public final long roomId;
        public final long uid;
        public final long classId;
        public final int courseType;
        public final long sheetId;

        public NavCloseParams(
                boolean isLookClass,
                boolean isParent,
                long lessonId,
                long sectionId,
                long roomId,
                long uid,
                long classId,
                int courseType,
                long sheetId) {
            this.isLookClass = isLookClass;
            this.isParent = isParent;
            this.lessonId = lessonId;
            this.sectionId = sectionId;
            this.roomId = roomId;
            this.uid = uid;
            this.classId = classId;
            this.courseType = courseType;
            this.sheetId = sheetId;
        }
    }

    /**
     * The route receives the numeric value of courseType, not the enum. It is opened from
     * whichever activity AppLifeMgr reports as current.
     */
    public static void openClassroomBuilder(long lessonId, CourseType courseType, boolean isParent) {
        Param params = new Param();
        params.put("lessonId", lessonId);
        params.put("courseType", courseType.value());
        params.put("isParent", isParent);
        RouterConstants.INSTANCE.openUrl(AppLifeMgr.getInstance().getCurrentActivity(), "/classroom/service/classroom/builder", params);
    }

    public static String toFileUrl(String resId) {
        return (resId.startsWith("http") || resId.startsWith("file")) ? resId : "file://" + resId;
    }

    /**
     * 关闭页面时，若没有阻止条件则离开课堂。
     */
    public static boolean leaveClassroomOnClose(NavCloseParams params) {
        // Any one of these stops the leave and returns false. Only when all are unset, for example
        // not look-class, not parent, and lessonId and sectionId both 0, does the method go on.
        if (params.isLookClass
                || params.isParent
                || params.lessonId > 0
                || params.sectionId > 0) {
            return false;
        }

        // The service is resolved by ARouter path on every call; if the lookup yields null, the
        // leave call is skipped.
        ClassRoomService classRoomService = (ClassRoomService)
                ARouter.getInstance().build("/classroom/service/classroom").navigation();
        if (classRoomService != null) {
            classRoomService.leaveClassroom(
                    params.roomId,
                    params.uid,
                    params.classId,
                    params.courseType,
                    params.sheetId,
                    new CoursePurchase(0L, CourseType.kSingleClass));
        }
        // True means "not blocked", not that a leave happened; it is returned even when the
        // service lookup failed.
        return true;
    }

    /**
     * 结束当前课堂并延迟进入下一节。
     */
    public static void reenterClassAfterFinish(
            Activity activity,
            long nextLessonId,
            boolean isLookClass,
            EnterAnotherClassAction action) {
        // The activity is finished first and re-entry is posted to the main looper. The posted
        // task is not tied to the finished activity and runs 2000 ms later.
        activity.finish();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            TKLog.logEvent("webView_terminate_auto_reenter", NewClassRoomHelper.fillClassParams(null));
            // Re-entry always uses kSingleClass; only the lesson id and look-class flag come from
            // the caller.
            action.enterClass(nextLessonId, CourseType.kSingleClass, isLookClass);
        }, 2000);
    }

    /** 延迟重新进入课堂动作。 */
    public interface EnterAnotherClassAction {
        /**
         * Receives the next lesson id, the course type chosen by reenterClassAfterFinish and the
         * look-class flag.
         */
        void enterClass(long nextLessonId, CourseType courseType, boolean isLookClass);
    }
}
