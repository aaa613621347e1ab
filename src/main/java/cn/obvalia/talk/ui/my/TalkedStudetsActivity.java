/*
 * Lists the students a servicer has talked with, as a paged list loaded from the
 * "/order/gettslasttalk" query. The count passed to start only labels the title; the list itself
 * comes from a StudentModel shared by the adapter and the QueryListView. The adapter carries
 * request code 1000, and a RESULT_OK for that code reloads the list.
 */
package cn.obvalia.talk.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.list.StudentModel;
import cn.obvalia.talk.ui.base.BaseActivity;

public class TalkedStudetsActivity extends BaseActivity {
    private int studentCount;
    private StudentModel studentModel;
    private QueryListView studentList;
    private StudentAdapter studentAdapter;

    public static void start(Context context, int talkedCount) {
        Intent starter = new Intent(context, TalkedStudetsActivity.class);
        starter.putExtra("talked_student_count", talkedCount);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_student_list;
    }

    @Override
    protected boolean initVariables() {
        // A missing extra gives 0, so the title then reads "(0)" after the students label.
        this.studentCount = getIntent().getIntExtra("talked_student_count", 0);
        studentModel = new StudentModel("/order/gettslasttalk");
        return true;
    }

    @Override
    protected void initViews() {
        studentList = (QueryListView) findViewById(R.id.qvMemberInfo);
    }

    @Override
    protected void initData() {
        titleBar.setLeftText(getString(R.string.my_activity_students) + "(" + studentCount + ")");
        studentAdapter = new StudentAdapter(this, studentModel);
        // This request code has to match the value checked in onActivityResult, or a returned
        // result will not trigger a reload.
        studentAdapter.setRequestCode(1000);
        studentList.setLoadMoreOnLastItemVisible(true);
        studentList.init(studentModel, studentAdapter);
        // The model is refreshed once here; every later reload comes from onActivityResult.
        studentModel.refresh();
    }

    @Override
    protected void initListeners() {
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            studentModel.refresh();
        }
    }
}
