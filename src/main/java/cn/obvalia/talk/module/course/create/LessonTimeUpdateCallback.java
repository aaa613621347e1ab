/*
 * Handles the server's answer to one lesson time update. On success it writes the seconds value
 * and the activity's lessonDuration into the adapter row at the stored index; on failure it shows
 * the error text and leaves the row as it was. In both cases it dismisses the loading dialog shown
 * by LessonTimePickCallback.
 */
package cn.obvalia.talk.module.course.create;

import cn.cydevex.ui.widget.LoadingDialogUtil;

import cn.obvalia.talk.module.course.api.CourseApi;

import com.obvalia.utils.toast.ToastUtil;

class LessonTimeUpdateCallback implements CourseApi.LessonTimeCallback {
    final LessonTimePickCallback pickCallback;
    final long time;

    LessonTimeUpdateCallback(LessonTimePickCallback pickCallback, long time) {
        this.pickCallback = pickCallback;
        this.time = time;
    }

    @Override
    public void onSuccess() {
        // The row changes only after the server accepts the new time, so the adapter never shows a
        // time the server refused.
        pickCallback.activity.adapter.setLessonTime(pickCallback.lessonIndex, time,
                pickCallback.activity.lessonDuration);
        LoadingDialogUtil.dismiss(pickCallback.activity);
    }

    @Override
    public void onFailure(String err) {
        LoadingDialogUtil.dismiss(pickCallback.activity);
        ToastUtil.showText(err);
    }
}
