/*
 * Shows a four-column grid of categories whose ids arrive as an integer list extra; each id is
 * resolved through the course cache before the grid is built.
 */
package cn.obvalia.talk.module.course.category;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.adapter.CategoryGridAdapter;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.cache.CourseCache;

import talk.base.core.R;

import java.util.ArrayList;

public class CategoryMoreActivity extends BaseActivity {

    private GridView gridView;
    private ArrayList<Integer> categoryIds;

    private CategoryGridAdapter adapter;

    /**
     * The caller's list goes in under "categories", the key that initData reads back.
     */
    public static void start(Context context, ArrayList<Integer> categories) {
        Intent intent = new Intent(context, CategoryMoreActivity.class);
        intent.putExtra("categories", categories);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_category_more;
    }

    @Override
    protected void getViews() {
        gridView = (GridView) findViewById(R.id.gvLessonCategory);
    }

    @Override
    protected boolean initData() {
        categoryIds = getIntent().getIntegerArrayListExtra("categories");

        // A missing or empty id list refuses the screen.
        if (null == categoryIds || categoryIds.size() < 1) {
            return false;
        }

        ArrayList<CategoryParser> categorys = new ArrayList<>();
        // Adds one entry per id, in the given order, taken from the cache as it is returned.
        for (int id : categoryIds) {
            categorys.add(CourseCache.getInstance().getCategory(id));
        }
        adapter = new CategoryGridAdapter(this, categorys);

        return true;
    }

    @Override
    protected void initViews() {
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {

    }
}
