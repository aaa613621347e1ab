/*
 * Shows the students of a user, identified by uid, as a paged list, with the total count in the
 * title. launch logs an analytics event and passes the count and the uid as extras. initData
 * builds a TalkedStudentsList for the "/order/tea/stu" path with that uid. initViews sets the
 * title, attaches a TalkedStudentDetailAdapter that shares the list, turns on load-more, and then
 * calls refresh.
 */
package com.rendavel.profile.students;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.BaseListAdapter2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivityTalkedStudentListBinding;
import com.rendavel.profile.domain.UserInfo;
import com.rendavel.profile.model.TalkedStudentsList;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

@Route(path = "/profile/activity/talkled/student",
        name = "老师教过的学生列表")
public class TalkedStudentsActivity extends BaseBindingActivity<RendaVelViewModel, ActivityTalkedStudentListBinding> {

    public static void launch(Context context, long uid, int students) {
        // The event is logged in launch rather than in the activity, so a start that does not go
        // through launch logs nothing.
        UMAnalyticsHelper.onEvent(context, "Loyal_Student", "页面进入");
        Intent intent = new Intent(context, TalkedStudentsActivity.class);
        intent.putExtra("talked_student_count", students);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    private TalkedStudentsList studentsList;
    private int studentCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.j;
    }

    @Override
    protected boolean initData() {
        // A missing count defaults to 0, and a missing uid also defaults to 0.
        studentCount = getIntent().getIntExtra("talked_student_count", 0);
        studentsList = new TalkedStudentsList("/order/tea/stu");
        studentsList.setUid(getIntent().getLongExtra("uid", 0L));
        return true;
    }

    @Override
    protected void initViews() {
        // The count only labels the title: with a count of 12 the title is the R string followed
        // by "(12)".
        mBindingView.e.setTitle(getString(R.string.R) + "(" + studentCount + ")");
        BaseListAdapter2<TalkedStudentDetailAdapter.ViewHolder, UserInfo> adapter =
                new TalkedStudentDetailAdapter(this, studentsList);
        adapter.setUMAnalytics("Loyal_Student", "点击学生进入详情");
        mBindingView.f.setLoadMoreOnLastItemVisible(true);
        // init attaches the list and the adapter to view f, so it has to come before refresh.
        mBindingView.f.init(studentsList, adapter);
        mBindingView.f.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
