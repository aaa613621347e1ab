/*
 * Lists a class's lessons with their scheduled times, lets the user pick a date and time for each,
 * saves each choice on the server and returns the lesson list. start either forwards the given
 * lessons or first loads them with CourseClassLessonList and opens the screen once the query
 * succeeds. A tap goes from the adapter to onTimeClick, then through DateTimeDialog to
 * setLessonTime and CourseOperation.setLessonTime, and on success to adapter.updateLessonTime. The
 * activity and adapter share one lessons list, so times written by the adapter are the ones
 * returned as result_lesson. The class name can also be renamed through an input dialog.
 */
package com.obvalia.course.create;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.SDInputAlertDlg;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.R;
import com.obvalia.course.base.Lesson;
import com.obvalia.course.databinding.ActivityCreateCourseClassLessonTimeBinding;
import com.obvalia.course.list.CourseClassLessonList;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.picker.configure.PickerOptions;
import com.obvalia.picker.dialog.DateTimeDialog;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import java.util.ArrayList;
import java.util.Date;

public class CreateCourseClassLessonTimeActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCreateCourseClassLessonTimeBinding> implements
        CreateCourseClassLessonTimeAdapter.OnLessonItemClick {

  private CreateCourseClassLessonTimeAdapter adapter;
  private long courseId;
  private long classId;
  private int lessonDuration;
  private ArrayList lessons;

  /**
   * An empty list counts as fully timed; any lesson with start 0 makes this false.
   */
  private boolean allLessonsTimed() {
    for (Lesson lesson : (ArrayList<Lesson>) lessons) {
      if (lesson.getStartTime() == 0) {
        return false;
      }
    }
    return true;
  }

  public static void start(Activity activity,
                           long courseId,
                           long classId,
                           String className,
                           int duration,
                           ArrayList lessons,
                           int requestCode) {
    Intent intent = new Intent(activity, CreateCourseClassLessonTimeActivity.class);
    intent.putExtra("class_name", className);
    intent.putExtra("course_id", courseId);
    intent.putExtra("class_id", classId);
    intent.putExtra("lesson_duration", duration);

    // The Intent is built before this branch and captured by the query listener, so it already
    // carries the name, ids and duration when the screen opens.
    if (lessons == null) {
      // load the class lessons first, then open the screen
      CourseClassLessonList classLessonList = new CourseClassLessonList(classId);
      // The lessons come from one refresh with a limit of 50.
      classLessonList.setLimit(50);
      XCProgressHUD.show(activity);
      classLessonList.registerOnQueryFinishListener((success, more, message) -> {
        XCProgressHUD.dismiss(activity);
        if (success) {
          // The screen opens only after a successful query with at least one lesson; otherwise the
          // progress HUD is dismissed and nothing else happens.
          if (classLessonList.itemCount() > 0) {
            ArrayList<Lesson> lessons1 = new ArrayList<>();
            for (int i = 0; i < classLessonList.itemCount(); ++i) {
              lessons1.add(classLessonList.itemAt(i));
            }
            intent.putExtra("lessons", lessons1);
            activity.startActivityForResult(intent, requestCode);
          }
        }
      });
      classLessonList.refresh();
    } else {
      intent.putExtra("lessons", lessons);
      activity.startActivityForResult(intent, requestCode);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.r;
  }

  @Override
  protected boolean initData() {
    lessons = (ArrayList) getIntent().getSerializableExtra("lessons");
    // Returning false when the lessons extra is missing or empty means the remaining extras are
    // never read.
    if (lessons == null || lessons.isEmpty()) {
      return false;
    }
    // A missing duration gives 0, so saved lessons would get an end time equal to their start.
    lessonDuration = getIntent().getIntExtra("lesson_duration", 0);
    courseId = getIntent().getLongExtra("course_id", 0);
    classId = getIntent().getLongExtra("class_id", 0);

    return true;
  }

  @Override
  protected void initViews() {
    String className = getIntent().getStringExtra("class_name");
    mBindingView.e.setText(className);
    // The rename dialog is prefilled with the launch-time name, which stays the same after a
    // successful rename.
    mBindingView.e.setOnClickListener(view -> showRenameDialog(className, view));
    adapter = new CreateCourseClassLessonTimeAdapter(this, lessons, this);
    mBindingView.b.setAdapter(adapter);
  }

  private void renameClass(boolean ok, String name) {
    // A cancelled dialog or empty text skips the server call; the title changes only after the
    // server reports success.
    if (ok && !TextUtils.isEmpty(name)) {
      CourseOperation.setClassName(this, classId, name, new CourseOperation.OnSetClassName() {
        @Override
        public void onSuccess() {
          mBindingView.e.setText(name);
        }

        @Override
        public void onFailure(String s) {
          RendavelToastUtils.INSTANCE.showLENGTH_LONG(s);
        }
      });
    }
  }

  private void showRenameDialog(String name, View view) {
    SDInputAlertDlg.showDlg(getString(R.string.A0), name, this, (ok, text) -> renameClass(ok, text)).setSingleLine(true);
  }

  @Override
  protected boolean onBackNavigationRequested() {
    // Back navigation reports the list as it stands, including lessons still without a time.
    if (lessons != null) {
      Intent intent = new Intent();
      intent.putExtra("result_lesson", lessons);
      intent.putExtra("result_class_id", classId);
      setResult(RESULT_OK, intent);
    }
    return false;
  }

  @Override
  protected void onNavBarRightViewClick() {
    // The right-hand button finishes only when every lesson has a start time; otherwise it shows
    // the D0 message.
    if (allLessonsTimed()) {
      Intent intent = new Intent();
      intent.putExtra("result_lesson", lessons);
      intent.putExtra("result_class_id", classId);
      setResult(RESULT_OK, intent);
      finish();
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.D0);
    }
  }

  /**
   * The HUD shown here is dismissed in both callbacks. Date milliseconds are truncated to seconds,
   * e.g. 90,500 ms becomes 90.
   */
  private void setLessonTime(int i, Date date, String s) {
    XCProgressHUD.show(this);
    Lesson lesson = (Lesson) lessons.get(i);
    long timeStamp = date.getTime() / 1000;
    CourseOperation.setLessonTime(this, courseId, lesson.getLessonId(), timeStamp,
            new CourseOperation.OnSetLessonTime() {
              @Override
              public void onFailure(String s) {
                XCProgressHUD.dismiss(CreateCourseClassLessonTimeActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(s);
              }

              @Override
              public void onSuccess() {
                // The adapter sets end = start + lessonDuration, so start 3600 with duration 1800
                // stores end 5400.
                adapter.updateLessonTime(i, timeStamp, lessonDuration);
                XCProgressHUD.dismiss(CreateCourseClassLessonTimeActivity.this);
              }
            });
  }

  @Override
  public void onTimeClick(int i, long l) {
    // l is in seconds, so it is multiplied by 1000 for Date. The range runs from now to now plus
    // 365 * 24 * 3600 * 1000L = 31,536,000,000 ms; the L keeps that product in long, since it
    // exceeds the int range.
    new DateTimeDialog.Builder(this)
            .setDateTimeListener((date, s) -> setLessonTime(i, date, s))
            .setPickerOptions(new PickerOptions.Builder()
                    .setInitial(new Date(l * 1000))
                    .setMinDate(new Date())
                    .setMaxDate(new Date(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L))
                    .is24Hour(false)
                    .showHalfHour(true)
                    .build())
            .setDialogType(2)
            .build();
  }
}
