/*
 * Shows the sub categories of one cached category as a grid of up to four columns. The screen is
 * refused when the category id is missing or the category is not cached.
 */
package cn.obvalia.talk.module.course.category;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.adapter.SubCategoryGridAdapter;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.cache.CourseCache;

import talk.base.core.R;

public class SubCategoryListActivity extends BaseActivity {

    private GridView gridView;
    private CategoryParser category;
    private int categoryId;


    public static void start(Context context, int category) {
        Intent intent = new Intent(context, SubCategoryListActivity.class);
        // The key "category" matches what initData reads; -1 there means no id was sent.
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_sub_category_more;
    }

    @Override
    protected void getViews() {
        gridView = (GridView) findViewById(R.id.gvLessonCategory);
        // Four columns is the default, and initViews may lower it.
        gridView.setNumColumns(4);
    }

    @Override
    protected boolean initData() {
        categoryId = getIntent().getIntExtra("category", -1);
        category = CourseCache.getInstance().getCategory(categoryId);
        if (categoryId == -1 || null == category) {
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        SubCategoryGridAdapter adapter = new SubCategoryGridAdapter(this, category.getSubCategories(), 4, 0);
        adapter.setCategoryId(categoryId);
        gridView.setAdapter(adapter);
        // Fewer sub categories than columns: shrink the grid to fit them
        if (category.getSubCategories().size() < 4) {
            gridView.setNumColumns(category.getSubCategories().size());
        }
    }

    @Override
    protected void registerListeners() {

    }

}
