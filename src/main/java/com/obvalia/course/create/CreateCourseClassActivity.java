/*
 * Takes a class name from a text-entry screen, creates the class through CourseOperation, then
 * opens the lesson-time screen with the returned lessons under request code 1000. When that screen
 * returns OK, the earliest and latest lesson start times are stored on the class, which goes back
 * to the caller as result_course_class. Once creation has succeeded, the class and its lessons are
 * kept, so a later submit reopens the lesson screen without creating again. Back navigation also
 * returns the class when one exists.
 */
package com.obvalia.course.create;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvalia.baselogic.activity.BaseEditTextActivity;
import com.obvalia.course.R;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.Lesson;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import java.util.ArrayList;

public class CreateCourseClassActivity extends BaseEditTextActivity {

  private long courseId;
  private long priceId;
  private int duration;
  private CourseClass courseClass;
  /**
   * Null until creation succeeds; a non-null list is what routes later submits straight to the
   * lesson screen.
   */
  private ArrayList lessons;

  public static void start(Activity activity, long courseId, long priceId, int duration, int requestCode) {
    Intent intent = new Intent(activity, CreateCourseClassActivity.class);
    intent.putExtra("course_id", courseId);
    intent.putExtra("price_id", priceId);
    intent.putExtra("duration", duration);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected boolean initData() {
    title = getString(R.string.y0);
    buttonText = getString(R.string.s2);
    hint = getString(R.string.B0);
    courseId = getIntent().getLongExtra("course_id", 0);
    priceId = getIntent().getLongExtra("price_id", 0);
    // Defaults to 30 * 60 = 1800 when the caller passes no duration; it is forwarded unchanged as
    // the lesson duration.
    duration = getIntent().getIntExtra("duration", 30 * 60);
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 1000 is the request code both launches of the lesson-time screen use.
    if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
      ArrayList courseTimes = (ArrayList) data.getSerializableExtra("result_lesson");
      // earliest and latest lesson start times of the class
      long startTime = 0;
      long endTime = 0;
      if (courseTimes != null) {
        for (Lesson time : (ArrayList<Lesson>) courseTimes) {
          // Untimed lessons have start 0 and are skipped; 0 in startTime also marks that no timed
          // lesson has been seen yet.
          if (time.getStartTime() == 0) {
            continue;
          }
          // Starts 0, 500, 300, 900 trace as: 500 sets both bounds, 300 lowers startTime to 300,
          // 900 raises endTime to 900, giving 300 and 900; with no timed lessons both stay 0.
          if (startTime == 0) {
            startTime = time.getStartTime();
            endTime = time.getStartTime();
          } else {
            if (time.getStartTime() > endTime) {
              endTime = time.getStartTime();
            } else if (time.getStartTime() < startTime) {
              startTime = time.getStartTime();
            }
          }
        }
      }
      courseClass.setStartTime(startTime);
      courseClass.setEndTime(endTime);
      // The returned list replaces the class's lessons even when it is null.
      courseClass.setLessons(courseTimes);
      Intent class_ = new Intent();
      class_.putExtra("result_course_class", courseClass);
      setResult(Activity.RESULT_OK, class_);
      finish();
    }
  }

  @Override
  protected boolean onBackNavigationRequested() {
    // The result is set only when a class was created, so backing out before that leaves the
    // result unset.
    if (courseClass != null) {
      Intent intent = new Intent();
      intent.putExtra("result_course_class", courseClass);
      setResult(Activity.RESULT_OK, intent);
    }
    return false;
  }

  @Override
  protected void setupExtraViews() {
    mBindingView.extraView.setVisibility(View.GONE);
  }

  @Override
  protected void onSubmitText(String text) {
    if (TextUtils.isEmpty(text)) {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.A0);
    } else {
      if (lessons != null) {
        // On this path the typed text is not used; the id and name come from the class created
        // earlier.
        CreateCourseClassLessonTimeActivity.start(this, courseId, courseClass.getClassId(), courseClass.getName(), duration,
                lessons, 1000);
      } else {
        CourseOperation.createCourseClass(this, courseId, text, priceId,
                6, new CourseOperation.OnCreateCourseClass() {
                  @Override
                  public void onSuccess(CourseClass courseClass, ArrayList courseTime) {
                    // Storing the class and lessons before launching is what lets a repeated
                    // submit and back navigation see them.
                    CreateCourseClassActivity.this.courseClass = courseClass;
                    lessons = courseTime;
                    if (CreateCourseClassActivity.this.courseClass != null) {
                      CreateCourseClassActivity.this.courseClass.setLessons(courseTime);
                    }
                    CreateCourseClassLessonTimeActivity.start(CreateCourseClassActivity.this, courseId, courseClass.getClassId(), courseClass.getName(),
                            duration, courseTime, 1000);
                  }

                  @Override
                  public void onFailure(String msg) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                  }
                });
      }
    }
  }
}
