/*
 * Lets the user pick a course category from a list and hands the chosen id, plus the data source's
 * target options, back to the caller as an activity result. start stores the data source in a
 * static field before launching, since the source is not sent in the intent. initData falls back
 * to a default source when none is set, and initViews binds the adapter to that source and starts
 * a refresh.
 */
package cn.obvalia.talk.module.course.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.list.CourseCategoryDataSource;

import com.obvalia.talk.baseui.base.BaseApp;

import talk.base.core.R;
import talk.base.core.stat.track.EventTracker;

public class CourseCategorySelectActivity extends BaseActivity {

    /**
     * This is static, so it outlives the screen: a later launch that skips start reuses whatever
     * source was set last.
     */
    private static CourseCategoryDataSource dataSource;
    private ListView listView;

    public static void start(Activity activity, CourseCategoryDataSource dataSource, int requestCode) {
        CourseCategorySelectActivity.dataSource = dataSource;
        Intent intent = new Intent(activity, CourseCategorySelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_category;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvCourseCategory);
    }

    @Override
    protected boolean initData() {
        if (dataSource == null) {
            dataSource = new CourseCategoryDataSource("/ugc/curriculum/catelist2");
        }
        return true;
    }

    @Override
    protected void initViews() {
        // Only servicer users get the custom title.
        if (BaseApp.isServicer()) {
            getMNavBar().setLeftText(getString(R.string.my_course_category));
        }
        CourseCategoryAdapter adapter = new CourseCategoryAdapter(this, dataSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @AutoClick
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracker.trackItemClick(parent, view, position);
                // The position maps directly into the data source, which is the same source the
                // adapter shows.
                CategoryParser category = (CategoryParser) dataSource.itemAt(position);
                Intent intent = new Intent();
                intent.putExtra("category", category.getId());
                intent.putExtra("target_options", dataSource.getTargetOptions());
                setResult(RESULT_OK, intent);

                EventTracker.onEvent(
                    CourseCategorySelectActivity.this, "lesson_category", "点击类别");
                finish();
            }
        });

        // Loading starts only after the adapter and the click handler are attached to the same
        // source.
        dataSource.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.onEvent(
            CourseCategorySelectActivity.this, "lesson_category", "页面进入");
    }

    @Override
    protected void registerListeners() {

    }
}
