/*
 * Shows a list of course levels passed in through the intent and returns the level the user picks
 * to the calling activity. start() puts the current level and the full list into the intent as
 * serializable extras and launches this page for a result. initData reads them back. The adapter's
 * select callback sends the chosen level back under "selected_course_level" with RESULT_OK and
 * then closes the page.
 */
package cn.obvalia.talk.module.course.detail.single.singleclass;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseLevel;

import talk.app.core.R;

import java.util.ArrayList;

public class ClassCourseLevelSelectActivity extends BaseActivity {
    private CourseLevel level;
    private ArrayList<CourseLevel> levels;
    private ListView levelListView;

    public static void start(
            Activity activity,
            CourseLevel level,
            ArrayList<CourseLevel> levels,
            int reqCode) {
        Intent intent = new Intent(activity, ClassCourseLevelSelectActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("levels", levels);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_level_select;
    }

    @Override
    protected void getViews() {
        levelListView = (ListView) findViewById(R.id.lvLevels);
    }

    @Override
    protected boolean initData() {
        level = (CourseLevel) getIntent().getSerializableExtra("level");
        levels = (ArrayList<CourseLevel>) getIntent().getSerializableExtra("levels");
        // A missing or empty list makes initData report failure. The current level may be null,
        // because it is only passed on to the adapter.
        return levels != null && !levels.isEmpty();
    }

    @Override
    protected void initViews() {
        levelListView.setAdapter(new CourseLevelAdapter(this, level, levels,
                new CourseLevelAdapter.OnSelectListener() {
            @Override
            public void onSelect(CourseLevel item) {
                // A null pick is ignored, so the page stays open and no result is set.
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_course_level", item);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }));
    }

    @Override
    protected void registerListeners() {

    }
}
