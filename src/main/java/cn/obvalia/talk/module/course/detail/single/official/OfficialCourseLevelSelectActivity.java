/*
 * Shows the course levels under a tip header and returns the one the user taps. The caller passes
 * the current level and the full level list as Serializable extras, and initData returns false
 * when the list is null or empty. LevelSelectAdapter receives the current level and calls back
 * with the user's choice. That choice is sent back with RESULT_OK under "selected_level", and the
 * screen then finishes.
 */
package cn.obvalia.talk.module.course.detail.single.official;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseLevel2;

import com.obvalia.talk.baseui.utils.common.PromptUtil;

import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.StringRes;

import java.util.ArrayList;

public class OfficialCourseLevelSelectActivity extends BaseActivity {
    private ListView levelListView;
    private CourseLevel2 selectedLevel;
    private ArrayList<CourseLevel2> levels;

    public static void start(Activity activity, CourseLevel2 selectedLevel, ArrayList<CourseLevel2> levels, int requestCode) {
        Intent intent = new Intent(activity, OfficialCourseLevelSelectActivity.class);
        intent.putExtra("level", selectedLevel);
        intent.putExtra("levels", levels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_official_course_level_select;
    }

    @Override
    protected void getViews() {
        levelListView = (ListView) findViewById(IdRes.lvLevels);
    }

    @Override
    protected boolean initData() {
        // The current level may be absent; it is passed to the adapter as given.
        selectedLevel = (CourseLevel2) getIntent().getSerializableExtra("level");
        levels = (ArrayList<CourseLevel2>) getIntent().getSerializableExtra("levels");

        return levels != null && !levels.isEmpty();
    }

    @Override
    protected void initViews() {
        // The tip header is added before setAdapter, the order that older ListView versions
        // require for header views.
        levelListView.addHeaderView(PromptUtil.createTipView(this, getString(StringRes.official_course_free_trial_level_tip2)));
        levelListView.setAdapter(new LevelSelectAdapter(this, selectedLevel, levels, new LevelSelectAdapter.OnLevelSelectedListener() {
            @Override
            public void onLevelSelected(CourseLevel2 level) {
                // A null level is ignored and the screen stays open.
                if (level != null) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_level", level);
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
