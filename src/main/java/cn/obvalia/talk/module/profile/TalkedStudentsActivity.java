/*
 * Shows a paged list of the students who have talked with a given user, with their count in the
 * title. The launcher passes the user id and count as extras. initData builds a request for the
 * "/order/tea/stu" endpoint carrying that id, and initViews wires it to the list and adapter and
 * triggers the first load.
 */
package cn.obvalia.talk.module.profile;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.profile.model.TalkedStudentRequest;

import talk.app.main.R;
import talk.app.main.route.track.EventTracker;

public class TalkedStudentsActivity extends BaseActivity {
    private TalkedStudentRequest studentRequest;
    private QueryListView listView;
    private TalkedStudentAdapter adapter;
    private int talkedStudentCount;

    /**
     * Records a page-entry tracking event before launching, so each call through this method is
     * counted even if the screen never shows.
     */
    public static void start(Context context, long uid, int studentCount) {
        EventTracker.track(context, "Loyal_Student", "页面进入");
        Intent intent = new Intent(context, TalkedStudentsActivity.class);
        intent.putExtra("talked_student_count", studentCount);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_student_list;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.qvMemberInfo);
    }

    @Override
    protected boolean initData() {
        // The count only feeds the title and defaults to 0 when the extra is missing; it is not
        // derived from the loaded list.
        talkedStudentCount = getIntent().getIntExtra("talked_student_count", 0);
        studentRequest = new TalkedStudentRequest("/order/tea/stu");
        // A missing uid extra falls back to 0, which is then sent as the request's user id.
        studentRequest.setUid(getIntent().getLongExtra("uid", 0));
        return true;
    }

    @Override
    protected void initViews() {
        // Unlike the followers screen, the count is always appended, so 0 shows as "(0)".
        getMNavBar().setLeftText(getString(R.string.my_favourite_title_student) + "(" + talkedStudentCount + ")");
        adapter = new TalkedStudentAdapter(this, studentRequest);
        // The adapter carries the tracking category and label to log when a student row is tapped.
        adapter.setTrack("Loyal_Student", "点击学生进入详情");
        // Reaching the last visible item asks the list to load the next page.
        listView.setLoadMoreOnLastItemVisible(true);
        listView.setup(studentRequest, adapter);
        // The first page is only fetched here, after the request and adapter are set up.
        listView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
