/*
 * Creates one class for a course on the server, then opens the lesson-time screen for it. The
 * caller's course id, price id and duration arrive as extras. The class and its lessons, stored
 * after the first successful API call, are reused when the name is confirmed again, so only one
 * class is created. When the lesson-time screen returns, the earliest and latest lesson start
 * times become the class's date range. The class goes back under "result_course_class", the key
 * CourseCreateActivity reads.
 */
package cn.obvalia.talk.module.course.create;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.talk.core.R;
import app.talk.core.model.course.lesson.Lesson;

import cn.obvalia.talk.module.course.model.CourseClass;
import cn.obvalia.talk.module.course.api.CourseApi;

import com.obvalia.utils.toast.ToastUtil;

import lib.common.kit.course.base.CourseClassBaseActivity;

import java.util.ArrayList;

public class CreateCourseClassActivity extends CourseClassBaseActivity {

    public static void start(Activity context, long courseId, long priceId, int duration, int requestCode) {
        Intent intent = new Intent(context, CreateCourseClassActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("price_id", priceId);
        intent.putExtra("duration", duration);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Null until createCourseClass succeeds. After that, every path returns it to the caller.
     */
    private CourseClass courseClass;
    private ArrayList<Lesson> lessons;
    private long courseId;
    private long priceId;
    private int duration;

    @Override
    protected void hideAddView() {
        addPanel.setVisibility(View.GONE);
    }

    @Override
    protected void onAddClassConfirmed(String className) {
        // An empty name only shows the hint.
        if (TextUtils.isEmpty(className)) {
            ToastUtil.showResId(R.string.course_create_class_add_class_hint);
        } else {
            // After the class exists, confirming again skips the API and reopens the lesson-time
            // screen with the stored lessons, so no second class is created.
            if (courseClass != null) {
                CreateCourseClassLessonTimeActivity.start(this, courseId,
                        courseClass.getClassId(), courseClass.getTitle(), duration, lessons, 1000);
            } else {
                CourseApi.createCourseClass(courseId, className, priceId, 6L, new CourseApi.CourseClassCallback() {
                    @Override
                    public void onSuccess(CourseClass courseClass, ArrayList<Lesson> lessons) {
                        // Stored on the activity so later confirms, the lesson-time result and the
                        // back key can all use it.
                        CreateCourseClassActivity.this.courseClass = courseClass;
                        CreateCourseClassActivity.this.lessons = lessons;
                        if (CreateCourseClassActivity.this.courseClass != null) {
                            CreateCourseClassActivity.this.courseClass.setLessons(lessons);
                        }
                        CreateCourseClassLessonTimeActivity.start(CreateCourseClassActivity.this, courseId,
                                courseClass.getClassId(), courseClass.getTitle(), duration, lessons, 1000);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.show(error);
                    }
                });
            }
        }
    }

    @Override
    protected boolean initData() {
        addClassTitle = getString(R.string.course_create_class_add_class);
        nextText = getString(R.string.next);
        hintText = getString(R.string.course_create_class_add_class_hint2);
        courseId = getIntent().getLongExtra("course_id", 0);
        priceId = getIntent().getLongExtra("price_id", 0);
        // Defaults to 30 * 60 = 1800 when the caller sends no duration.
        duration = getIntent().getIntExtra("duration", 30 * 60);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the earliest and latest non-zero lesson start times. Zero start times are skipped
        // as unset. For start times [0, 300, 100, 500], the 0 is skipped, 300 sets both bounds,
        // 100 lowers the start and 500 raises the end, giving 100 to 500. If all are zero or the
        // list is null, both stay 0.
        if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
            long startTime = 0;
            long endTime = 0;
            ArrayList<Lesson> lessons = (ArrayList<Lesson>) data.getSerializableExtra("result_lesson");
            if (lessons != null) {
                for (Lesson lesson : lessons) {
                    if (lesson.getStartTime() == 0) {
                        continue;
                    }
                    if (startTime == 0) {
                        startTime = lesson.getStartTime();
                        endTime = lesson.getStartTime();
                    } else if (lesson.getStartTime() > endTime) {
                        endTime = lesson.getStartTime();
                    } else if (lesson.getStartTime() < startTime) {
                        startTime = lesson.getStartTime();
                    }
                }
            }
            // courseClass was set by onSuccess before the lesson-time screen opened, so it is
            // normally present here.
            courseClass.setStartTime(startTime);
            courseClass.setEndTime(endTime);
            courseClass.setLessons(lessons);
            Intent intent = new Intent();
            intent.putExtra("result_course_class", this.courseClass);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Once created, the class is returned even without lesson times, so the caller still
        // learns about the server-side class.
        if (courseClass != null) {
            Intent intent = new Intent();
            intent.putExtra("result_course_class", this.courseClass);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed and consumed, so the result above is always
        // set before finishing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
