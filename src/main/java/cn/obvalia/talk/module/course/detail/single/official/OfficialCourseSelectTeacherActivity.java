/*
 * Opens the single-teacher selection route through ARouter, passing the current teacher, the
 * course id, and the school id under the requestNumber key; the class has no screen of its own.
 */
package cn.obvalia.talk.module.course.detail.single.official;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

import lib.common.data.MemberInfo;

public class OfficialCourseSelectTeacherActivity {
    public static void start(Activity activity, MemberInfo currentTeacher, long courseId, long schoolId) {
        ARouter.getInstance()
                .build("/talk/appointment/select/single/teacher")
                .withSerializable("currentTeacher", currentTeacher)
                .withLong("courseId", courseId)
                .withLong("requestNumber", schoolId)
                .navigation();
    }
}
