/*
 * Shows a paged list of the students a given user has talked with. start logs an entry event and
 * passes the user id and a count. initData builds a StudentListRequest for "/order/tea/stu" with
 * that uid. initViews gives the same request object to both the adapter and the QueryListView,
 * then refreshes to load the first batch. The count only appears in the title.
 */
package cn.obvalia.talk.ui.profile;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.relation.StudentListRequest;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class TalkedStudentsActivity extends BaseActivity {

  private StudentListRequest studentRequest;
  private QueryListView listView;
  private StudentListAdapter adapter;
  private int talkedCount;

  public static void start(Context context, long uid, int talkedCount) {
    EventTracker.onEvent(context, "Loyal_Student", "页面进入");
    Intent intent = new Intent(context, TalkedStudentsActivity.class);
    intent.putExtra("talked_student_count", talkedCount);
    intent.putExtra("uid", uid);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_student_list;
  }

  @Override
  protected boolean initData() {
    talkedCount = getIntent().getIntExtra("talked_student_count", 0);
    studentRequest = new StudentListRequest("/order/tea/stu");
    // A missing "uid" extra falls back to 0, which is set on the request as is.
    studentRequest.setUid(getIntent().getLongExtra("uid", 0));
    return true;
  }

  @Override
  protected void getViews() {
    listView = (QueryListView) findViewById(R.id.qvMemberInfo);

  }

  @Override
  protected void initViews() {
    // The title is the student label followed by the count in brackets, so a count of 12 ends in
    // "(12)".
    getMNavBar().setLeftText(getString(R.string.my_favourite_title_student) + "(" + talkedCount + ")");

    adapter = new StudentListAdapter(this, studentRequest);
    adapter.setTrackEvent("Loyal_Student", "点击学生进入详情");

    // Loads the next batch when the last row comes into view, so the list grows as the user
    // scrolls.
    listView.setLoadMoreOnLastItemVisible(true);
    listView.init(studentRequest, adapter);
    listView.refresh();
  }

  @Override
  protected void registerListeners() {
  }
}
