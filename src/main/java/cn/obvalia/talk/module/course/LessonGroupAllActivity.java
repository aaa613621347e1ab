/*
 * Shows every lesson group in a paged list. A LessonGroupListModel is bound to the QueryListView
 * through GroupListAdapter. The list loads more when its last item becomes visible, and an initial
 * refresh starts the first load. open logs a page-entry event before starting the activity.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.list.LessonGroupListModel;

import core.app.talk.R;
import core.app.talk.util.stat.EventTracker;

public class LessonGroupAllActivity extends BaseActivity {

  private LessonGroupListModel groupList;
  private QueryListView listView;

  public static void open(Context context) {
    EventTracker.onEvent(context, "More_Subject_List", "页面进入");
    Intent intent = new Intent(context, LessonGroupAllActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_lesson_group_all;
  }

  @Override
  protected void getViews() {
    listView = (QueryListView) findViewById(R.id.qvDirectBroadcasting);
  }

  @Override
  protected boolean initData() {
    // Needs no intent data, so initData always succeeds.
    groupList = new LessonGroupListModel();
    return true;
  }

  @Override
  protected void initViews() {
    getMNavBar().setRightTextColor(getResources().getColor(
        R.color.text_color_clickable));

    listView.setLoadMoreOnLastItemVisible(true);
    GroupListAdapter adapter = new GroupListAdapter(this, groupList);
    listView.bind(groupList, adapter);
    // The first load starts through the list view rather than the model.
    listView.startRefresh();
  }

  @Override
  protected void registerListeners() {
  }
}
