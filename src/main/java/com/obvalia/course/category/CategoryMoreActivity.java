/*
 * Shows a four-column grid of course categories. The ids come from the "categories" intent extra
 * and are resolved through CourseCategoryManager before the adapter is built.
 */
package com.obvalia.course.category;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.LessonCategoryAdapter;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.databinding.ActivityCourseCategoryMoreBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;

@Route(path = "/course/activity/category/all")
public class CategoryMoreActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCourseCategoryMoreBinding> {
    private LessonCategoryAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.f;
    }

    @Override
    protected boolean initData() {
        ArrayList<Integer> categories = getIntent().getIntegerArrayListExtra("categories");
        // A missing or empty id list makes initData fail.
        if (categories == null || categories.size() < 1) {
            return false;
        }
        ArrayList<CourseCategory> courseCategories = new ArrayList<>();
        for (int category : categories) {
            // Each id is looked up in order and the result is added as returned, with no null
            // check.
            courseCategories.add(CourseCategoryManager.instance().getItem(category));
        }
        adapter = new LessonCategoryAdapter(this, courseCategories);
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setNumColumns(4);
        mBindingView.b.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {

    }
}
