/*
 * The course arrives as a Serializable extra. initData builds a purchase list keyed by the course
 * id, and initViews puts the student count in the title. It then hands the list to
 * TalkedStudentAdapter and calls refresh on it to start loading.
 */
package com.obvalia.course;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.obvalia.course.base.Course;
import com.obvalia.course.buy.model.CoursePurchaseBuyOneList;
import com.rendavel.profile.students.TalkedStudentAdapter;

/**
 * Everyone who bought a course, as avatars; tapping one opens that user's profile. Without a
 * course the screen does not open.
 */
public class CourseStudentActivity extends com.obvalia.baselogic.activity.RendaVelBaseActivity {

    private Course course;
    private CoursePurchaseBuyOneList students;
    private GridView gridView;

    public static void start(Context context, Course course) {
        Intent intent = new Intent(context, CourseStudentActivity.class);
        intent.putExtra("Course", course);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_student;
    }

    @Override
    protected void getViews() {
        gridView = findViewById(R.id.gvCourseStudents);
    }

    @Override
    protected boolean initData() {
        course = (Course) getIntent().getSerializableExtra("Course");
        if (course == null) {
            return false;
        }
        // The list is bound to this course's id and stays empty until refresh is called below.
        students = new CoursePurchaseBuyOneList(course.getCourseId());
        return true;
    }

    @Override
    protected void initViews() {
        // If there is no nav bar, the title is skipped.
        if (getMNavBarNew() != null) {
            // The count comes from the Course object, not the loaded list. For example, a count of
            // 12 gives the title followed by "(12)".
            getMNavBarNew().setTitle(getString(R.string.purchased_students) + "(" + course.getStudentCount() + ")");
        }
        gridView.setAdapter(new TalkedStudentAdapter(this, students));
        // Called after the adapter is attached to the grid.
        students.refresh();
    }

    @Override
    protected void registerListeners() {
    }
}
