/*
 * Takes the Date handed to F1 for one lesson, converts it to whole seconds and sends it with the
 * activity's courseId and that lesson's id through CourseApi.updateLessonTime. It shows a loading
 * dialog first, which LessonTimeUpdateCallback later dismisses, and passes that callback the same
 * seconds value.
 */
package cn.obvalia.talk.module.course.create;

import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.github.jjobes.slidedatetimepicker.h_2;

import cn.obvalia.talk.module.course.api.CourseApi;

import app.talk.main.service.course.model.Order;

import java.util.Date;

class LessonTimePickCallback implements h_2 {
    final CreateCourseClassLessonTimeActivity activity;
    final int lessonIndex;

    LessonTimePickCallback(CreateCourseClassLessonTimeActivity activity, int lessonIndex) {
        this.activity = activity;
        this.lessonIndex = lessonIndex;
    }

    @Override
    public void F1(Date date, String dateString) {
        LoadingDialogUtil.show(activity);
        Order order = activity.lessons.get(lessonIndex);
        // Integer division drops the milliseconds, so 1,600,000,000,999 ms becomes 1,600,000,000
        // s.
        long time = date.getTime() / 1000;
        CourseApi.updateLessonTime(activity.courseId, order.getId(), time, new LessonTimeUpdateCallback(this, time));
    }

    @Override
    public void b3() {

    }
}
