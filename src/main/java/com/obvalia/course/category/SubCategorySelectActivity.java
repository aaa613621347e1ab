/*
 * Lets the user pick one subcategory of a category and returns the pick to the caller.
 * launchForResult starts the screen with "category_id", and initData loads that category's
 * subcategories. initData fails when the category is unknown or has no subcategories. A row tap
 * puts the chosen subcategory id in the "sub_category" result extra, sets RESULT_OK and finishes.
 */
package com.obvalia.course.category;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.SubCategoryAdapter;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.course.databinding.ActivitySubCategoryBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;

public class SubCategorySelectActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySubCategoryBinding> {

    /**
     * The raw list passed to the adapter. Click positions index straight into it, and each element
     * is cast to SubCategory.
     */
    private ArrayList subCategories;

    public static void launchForResult(Activity activity, int requestCode, int categoryID) {
        Intent intent = new Intent(activity, SubCategorySelectActivity.class);
        intent.putExtra("category_id", categoryID);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.H;
    }

    @Override
    protected boolean initData() {
        int categoryId = getIntent().getIntExtra("category_id", -1);
        CourseCategory category = CourseCategoryManager.instance().getItem(categoryId);
        if (category == null) {
            // An unknown id, including the -1 default, leaves nothing to show, so initData returns
            // false.
            subCategories = null;
        } else {
            subCategories = category.getSubCategories();
        }
        return subCategories != null && !subCategories.isEmpty();
    }

    @Override
    protected void initViews() {
        // Parent builds replace the title with a different string.
        if (BaseApp.isParentBuild()) {
            mBindingView.c.setTitle(getString(R.string.a2));
        }
        mBindingView.b.setAdapter(new SubCategoryAdapter(this, subCategories));
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setOnItemClickListener(this::onSubCategoryItemClick);
    }

    private void onSubCategoryItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The clicked position is used directly as an index into the same list the adapter was
        // built from.
        SubCategory subCategory = (SubCategory) subCategories.get(position);

        Intent intent = new Intent();
        intent.putExtra("sub_category", subCategory.getSubCategoryId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
