/*
 * Lets the user pick a course category from a list and returns it to the caller. start stores the
 * caller's list in a static field and launches for a result, and initData falls back to a new list
 * when none is stored. initViews binds the list and requests its data. A tap puts the category id
 * and the list's durations in the result and finishes the screen.
 */
package com.obvalia.course.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.CourseCategoryAdapter;
import com.obvalia.course.category.list.CourseCategoryList;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.databinding.ActivityCourseCategoryBinding;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class CourseCategorySelectActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCourseCategoryBinding> {
    /**
     * Static, so it outlives the activity: a later launch without start reuses the last stored
     * list.
     */
    private static CourseCategoryList categoryList;

    public static void start(Activity activity, CourseCategoryList list, int requstCode) {
        categoryList = list;
        activity.startActivityForResult(new Intent(activity, CourseCategorySelectActivity.class), requstCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.e;
    }

    @Override
    protected boolean initData() {
        if (categoryList == null) {
            // Used when the screen is opened without going through start.
            categoryList = new CourseCategoryList("/ugc/curriculum/catelist2");
        }
        return true;
    }

    @Override
    protected void initViews() {
        if (BaseApp.isParentBuild()) {
            // Parent builds show a different title; other builds keep the layout's title.
            mBindingView.c.setTitle(getString(R.string.N1));
        }

        CourseCategoryAdapter adapter = new CourseCategoryAdapter(this, categoryList);
        mBindingView.b.setAdapter(adapter);
        mBindingView.b.setOnItemClickListener((adapterView, view, i, l) -> onCategoryItemClick(adapterView, view, i, l));
        categoryList.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAnalyticsHelper.onEvent(this, "lesson_category", "页面进入");
    }

    @Override
    protected void registerListeners() {

    }

    private void onCategoryItemClick(AdapterView<?> adapterView, View view,
                                     int i, long l) {
        // The tapped position indexes categoryList directly.
        CourseCategory category = categoryList.itemAt(i);
        Intent intent = new Intent();
        intent.putExtra("category", category.id());
        intent.putExtra("target_options", categoryList.getDurations());
        // The caller receives the category id under "category" and the durations under
        // "target_options".
        setResult(RESULT_OK, intent);
        UMAnalyticsHelper.onEvent(this, "lesson_category", "点击类别");
        finish();
    }


}
