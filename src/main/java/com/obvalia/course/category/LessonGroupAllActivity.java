/*
 * Shows all course groups in a paged grid. initData creates the CourseGroupList, and initViews
 * binds it to the list view with its adapter and starts the first load. open is the entry point
 * that logs and launches the screen.
 */
package com.obvalia.course.category;

import android.content.Context;
import android.content.Intent;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.LessonGroupGridAdapter;
import com.obvalia.course.category.list.CourseGroupList;
import com.obvalia.course.databinding.ActivityLessonGroupAllBinding;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class LessonGroupAllActivity extends BaseBindingActivity<RendaVelViewModel, ActivityLessonGroupAllBinding> {
    private CourseGroupList groupList;

    @Override
    protected int getLayoutResId() {
        return R.layout.s;
    }

    @Override
    protected boolean initData() {
        groupList = new CourseGroupList();
        return true;
    }

    @Override
    protected void initViews() {

        mBindingView.b.setRightTextColor(getResources().getColor(R.color.n));
        // Reaching the last visible item loads the next page.
        mBindingView.c.setLoadMoreOnLastItemVisible(true);
        LessonGroupGridAdapter adapter = new LessonGroupGridAdapter(this, groupList);
        mBindingView.c.init(groupList, adapter);
        // First load; later pages come from load-more.
        mBindingView.c.refresh();
    }

    @Override
    protected void registerListeners() {
    }

    public static void open(Context context) {
        // The entry event is logged before the activity starts.
        UMAnalyticsHelper.onEvent(context, "More_Subject_List", "页面进入");
        context.startActivity(new Intent(context, LessonGroupAllActivity.class));
    }
}
