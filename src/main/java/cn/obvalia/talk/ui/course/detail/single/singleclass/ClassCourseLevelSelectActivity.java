/*
 * Lets the user pick one class level from a list supplied by the caller and returns it as an
 * activity result. launch sends the current level and the full list as extras, initData reads them
 * back, and initViews hands both to ClassCourseLevelAdapter, whose selection callback closes the
 * screen with the chosen level.
 */
package cn.obvalia.talk.ui.course.detail.single.singleclass;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.module.course.ClassLevel;
import cn.obvalia.talk.ui.base.BaseActivity;

public class ClassCourseLevelSelectActivity extends BaseActivity {

  private ClassLevel level;
  private ArrayList<ClassLevel> levels;

  private ListView levelListView;

  public static void launch(Activity activity, ClassLevel currentLevel, ArrayList<ClassLevel> levels,
                            int requestCode) {
    Intent intent = new Intent(activity, ClassCourseLevelSelectActivity.class);
    intent.putExtra("level", currentLevel);
    intent.putExtra("levels", levels);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return AppResources.Layout.activity_official_course_level_select;
  }

  @Override
  protected boolean initData() {
    level = (ClassLevel) getIntent().getSerializableExtra("level");
    levels = (ArrayList<ClassLevel>) getIntent().getSerializableExtra("levels");
    // The screen goes on only when there is at least one level to show. A missing current level is
    // allowed and reaches the adapter as null.
    return levels != null && !levels.isEmpty();
  }

  @Override
  protected void getViews() {
    levelListView = (ListView) findViewById(AppResources.Id.lvLevels);
  }

  @Override
  protected void initViews() {
    levelListView.setAdapter(new ClassCourseLevelAdapter(this, level, levels,
        new ClassCourseLevelAdapter.OnLevelSelectedListener() {
      @Override
      public void onLevelSelected(ClassLevel level) {
        // A null selection is ignored, so the list stays open and no result is set.
        if (level != null) {
          Intent intent = new Intent();
          // Callers read the chosen level back under the "selected_level" key.
          intent.putExtra("selected_level", level);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    }));
  }

  @Override
  protected void registerListeners() {

  }
}
