/*
 * Shows every subcategory of one category in a grid. initData looks the category up in
 * CourseCategoryManager by the int "category" extra and fails when the extra is missing (-1) or
 * the category is unknown. The grid starts with four columns and shrinks to the subcategory count
 * when there are fewer.
 */
package com.obvalia.course.category;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.LessonSubCategoryAdapter;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.databinding.ActivityCourseSubCategoryMoreBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

@Route(path = "/course/activity/subcategory/list")
public class SubCategoryListActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCourseSubCategoryMoreBinding> {

    private int categoryId;
    private CourseCategory category;

    @Override
    protected int getLayoutResId() {
        return R.layout.p;
    }

    @Override
    protected boolean initData() {
        categoryId = getIntent().getIntExtra("category", -1);
        category = CourseCategoryManager.instance().getItem(categoryId);
        return categoryId != -1 && category != null;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setNumColumns(4);
        mBindingView.b.setAdapter(new LessonSubCategoryAdapter(this, category.getSubCategories(), 4, 0).setCategoryId(categoryId));
        // With fewer than four subcategories the column count equals their number, so two
        // subcategories give a two-column grid.
        if (category.getSubCategories().size() < 4) {
            mBindingView.b.setNumColumns(category.getSubCategories().size());
        }
    }

    @Override
    protected void registerListeners() {

    }
}
