/*
 * Shows a list of official course levels under a tip header and returns the level the user taps to
 * the calling activity. The caller passes the current level and the full list as serializable
 * extras through start, and initData reads them back. The adapter is given the current level, and
 * a tap sets RESULT_OK with the choice under "selected_level" and closes the screen.
 */
package cn.obvalia.talk.ui.course.detail.single.official;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.TipViewFactory;

import java.util.ArrayList;

/**
 * 官方课程的级别选择界面
 */
public class OfficialCourseLevelSelectActivity extends BaseActivity{

    /**
     * 跳转到官方课程级别选择Activity
     * @param activity 当前activity
     * @param level 选中的级别
     * @param levels 级别列表
     * @param requestCode 请求码
     */
    public static void start(Activity activity, CourseLevel level, ArrayList<CourseLevel> levels, int requestCode) {
        // The extra keys "level" and "levels" must match the ones initData reads; the list travels
        // as a Serializable ArrayList.
        Intent intent = new Intent(activity, OfficialCourseLevelSelectActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("levels", levels);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 级别列表ListView控件
     */
    private ListView levelListView;

    /**
     * 级别列表
     */
    private ArrayList<CourseLevel> levels;

    /**
     * 当前选中的级别
     */
    private CourseLevel selectedLevel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_level_select;
    }

    @Override
    protected boolean initData() {
        this.selectedLevel = (CourseLevel) this.getIntent().getSerializableExtra("level");
        this.levels = (ArrayList<CourseLevel>) this.getIntent().getSerializableExtra("levels");
        // Returns false when no list arrived or the list is empty, since there is nothing to pick;
        // a null current level is allowed.
        return levels != null && !levels.isEmpty();
    }

    @Override
    protected void getViews() {
        this.levelListView = (ListView) this.findViewById(R.id.lvLevels);

    }

    @Override
    protected void initViews() {
        // The tip header is added before setAdapter, which older ListView versions require.
        this.levelListView.addHeaderView(TipViewFactory.createTipView(this, getString(R.string.official_course_free_trial_level_tip2)));
        this.levelListView.setAdapter(new LevelAdapter(this, selectedLevel, levels, new LevelAdapter.OnLevelSelectedListener() {
            @Override
            public void onLevelSelected(CourseLevel courseLevel) {
                // A null level produces no result and leaves the screen open.
                if (courseLevel != null) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_level", courseLevel);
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
