/*
 * Lists categories in a ListView and returns the tapped Category to the caller as the "category"
 * extra with RESULT_OK. A single CategoryList, created in initData, backs both the adapter and the
 * click lookup. Its refresh starts once the list is wired up.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.directbroadcasting.model.Category;
import cn.obvalia.talk.module.directbroadcasting.model.CategoryList;

public class LiveCategorySelectActivity extends BaseActivity {

    private ListView listView;
    /**
     * Created in initData. initViews and the click handler both read it, so initData must have run
     * first.
     */
    private CategoryList categories;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, LiveCategorySelectActivity.class), requestCode);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_category;
    }

    @Override
    protected boolean initData() {
        categories = new CategoryList();
        return true;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvCourseCategory);
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.direct_broadcasting_category_select_title));
        LiveCategoryAdapter adapter = new LiveCategoryAdapter(this, categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This ListView has no header views, so the click position maps straight to the
                // CategoryList index.
                Category category = categories.getCategory(position);
                Intent intent = new Intent();
                // The Category is stored as an object extra, so its type must be Serializable or
                // Parcelable for this putExtra call to compile.
                intent.putExtra("category", category);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Runs after the adapter is attached, and the adapter shares this same CategoryList.
        categories.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
