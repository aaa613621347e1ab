/*
 * Lets the user pick one course level from a list given by the caller and returns the choice to
 * the calling screen. start passes the current level and the level list and waits for a result
 * under the caller's request code. initData stops setup when the list is missing or empty, while
 * the current level may be null. LevelAdapter shows the levels with the current one, and
 * LevelSelectListener handles the tap.
 */
package cn.obvalia.talk.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.ui.base.BaseActivity;

import java.util.ArrayList;

public class OfficialCourseLevelSelectActivity extends BaseActivity {

  private CourseLevel selectedLevel;
  private ListView levelListView;
  private ArrayList levels;

  public static void start(Activity activity,
                           CourseLevel selectedLevel, ArrayList levels, int requestCode) {
    Intent intent = new Intent(activity, OfficialCourseLevelSelectActivity.class);

    intent.putExtra("level", selectedLevel);
    intent.putExtra("levels", levels);

    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return Layouts.activity_official_course_level_select;
  }

  @Override
  protected void getViews() {
    levelListView = (ListView) findViewById(Ids.lvLevels);
  }

  @Override
  protected boolean initData() {
    selectedLevel = (CourseLevel) getIntent().getSerializableExtra("level");
    levels = (ArrayList) getIntent().getSerializableExtra("levels");
    // Null and empty lists are both refused, so the adapter always gets at least one level.
    if (null == levels || levels.isEmpty()) {
      return false;
    }

    return true;
  }

  @Override
  protected void initViews() {
    levelListView.setAdapter(
        new LevelAdapter(this, selectedLevel, levels, new LevelSelectListener(this)));
  }

  @Override
  protected void registerListeners() {

  }
}
