/*
 * Screen that lists the classes of one course, using the course id passed in launch. initData
 * builds a CourseClassList for that id with filter 0x02. initViews hands the list and a
 * CourseClassHistoryAdapter to the bound view and then starts a refresh.
 */
package com.obvalia.course.create.history;

import android.content.Context;
import android.content.Intent;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.R;
import com.obvalia.course.databinding.ActivityClassCourseHistoryBinding;
import com.obvalia.course.list.CourseClassList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

/**
*@Description 往期课节列表
*/
public class ClassCourseHistoryActivity extends BaseBindingActivity<RendaVelViewModel,ActivityClassCourseHistoryBinding> {
    private CourseClassList courseClassList;

    /**
     * The id travels as the "course_id" extra, which initData reads back with a default of 0.
     */
    public static void launch(Context context, long courseId) {
        Intent intent = new Intent(context, ClassCourseHistoryActivity.class);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.d;
    }

    @Override
    protected boolean initData() {
        courseClassList = new CourseClassList(
            "/ugc/curriculum/class/list", getIntent().getLongExtra("course_id", 0), 0, 0);
        courseClassList.setFilter(0x02);
        return true;
    }

    @Override
    protected void initViews() {
        // This relies on initData having already created courseClassList. The refresh after init
        // starts the first load.
        mBindingView.c.init(courseClassList, new CourseClassHistoryAdapter(this, courseClassList));
        mBindingView.c.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
