/*
 * Shows a paged list of students loaded from the "/order/gettslasttalk" request, with the count
 * passed by the caller shown in the navigation title. The adapter launches rows with request code
 * 1000. When such a screen returns RESULT_OK, the same request is refreshed so the list reloads.
 */
package cn.obvalia.talk.ui.favourite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.user.StudentListRequest;
import cn.obvalia.talk.ui.base.BaseActivity;

public class TalkedStudetsActivity extends BaseActivity {

    private int talkedStudents;
    private StudentListRequest talkedStudentRequest;
    private QueryListView listView;
    private StudentAdapter adapter;

    public static void start(Context context, int talkedStudentCount) {
        Intent intent = new Intent(context, TalkedStudetsActivity.class);
        intent.putExtra("talked_student_count", talkedStudentCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_student_list;
    }

    @Override
    protected void getViews() {
        listView = (QueryListView) findViewById(R.id.qvMemberInfo);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // Defaults to 0 when the caller passed no count. The value is only used in the title and
        // is not checked against the loaded list.
        talkedStudents = intent.getIntExtra("talked_student_count", 0);
        talkedStudentRequest = new StudentListRequest("/order/gettslasttalk");
        return true;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        mNavBar.setLeftText(getString(R.string.my_activity_students) + "(" + talkedStudents + ")");
        adapter = new StudentAdapter(this, talkedStudentRequest);
        adapter.setClickEvent("lesson_detail", "点击学过的人整条");
        adapter.setRequestCode(1000);
        // Reaching the last visible row loads the next page from the same request.
        listView.setLoadMoreOnLastItemVisible(true);
        listView.setup(talkedStudentRequest, adapter);
        listView.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the code given to the adapter trigger a reload, and cancelled results
        // leave the list as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            talkedStudentRequest.refresh();
        }
    }
}
