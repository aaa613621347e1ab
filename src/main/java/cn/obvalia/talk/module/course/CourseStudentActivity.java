/*
 * Lists the students of one course and opens a student's profile on tap. The course comes in as
 * the "Course" serializable extra. A StudentListModel keyed by the course id feeds the
 * QueryListView through StudentListAdapter, and refresh starts the first load.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.list.StudentListModel;

import core.app.talk.R;
import core.app.talk.util.profile.CourseNavigator;
import core.app.talk.util.stat.EventTracker;

import lib.common.data.MemberInfo;

public class CourseStudentActivity extends BaseActivity {

  private CourseModel course;
  private StudentListModel studentList;

  private QueryListView listView;

  private StudentListAdapter studentAdapter;

  public static void open(Context context, CourseModel courseModel) {
    Intent intent = new Intent(context, CourseStudentActivity.class);
    intent.putExtra("Course", courseModel);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_student_list;
  }

  @Override
  protected void getViews() {
    listView = (QueryListView) findViewById(R.id.qvMemberInfo);
  }

  @Override
  protected boolean initData() {
    course = (CourseModel) getIntent().getSerializableExtra("Course");
    if (course == null) {
      return false;
    }
    // Built here so that initViews can bind it. A missing course makes initData return false
    // first.
    studentList = new StudentListModel(course.getId());
    return true;
  }

  @Override
  protected void initViews() {
    if (getMNavBar() != null) {
      // The count shown comes from the course model, not from the rows loaded into the list.
      getMNavBar().setLeftText(
          getString(R.string.my_course_in_studying) + "(" + course.getStudentCount() + ")");
    }
    studentAdapter = new StudentListAdapter(this, studentList);
    listView.bind(studentList, studentAdapter);
    studentList.refresh();
    listView.setOnItemClickListener((parent, view, position, id) -> {
      // Position is shifted down by one before indexing the model, so list position 1 maps to item
      // 0. Rows with no member do nothing.
      MemberInfo memberInfo = studentList.itemAt(position - 1).getMember();
      if (memberInfo != null) {
        EventTracker.onEvent(CourseStudentActivity.this, "lesson_detail", "点击学过的人整条");
        CourseNavigator.openProfile(CourseStudentActivity.this, memberInfo);
      }
    });
  }

  @Override
  protected void registerListeners() {
  }
}
