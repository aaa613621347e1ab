/*
 * Lists the courses another member has purchased, loaded by that member's id. open passes the
 * member as a serializable extra along with a count, which is used only in the title.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.ui.adapter.PurchasedCourseAdapter;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.list.PurchasedCourseData;

import talk.app.core.R;

import talk.lib.data.MemberInfo;

/**
 * 他人已购买课程列表
 */
public class OtherPurchasedCourseActivity extends BaseActivity {

    private QueryListView courseListView;
    private PurchasedCourseData courseData;
    private MemberInfo memberInfo;
    private PurchasedCourseAdapter adapter;

    public static void open(Context context, MemberInfo owner, int count) {
        Intent intent = new Intent(context, OtherPurchasedCourseActivity.class);
        intent.putExtra("member_info", owner);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_purchased;
    }

    @Override
    protected void getViews() {
        courseListView = (QueryListView) findViewById(R.id.qvReserve);
    }

    @Override
    protected boolean initData() {
        // Without a member extra, initData returns false and no course data is created.
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        if (null == memberInfo) {
            return false;
        }
        courseData = new PurchasedCourseData(memberInfo.getId());
        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(
                getString(R.string.buy_course_title) + "(" + getIntent().getIntExtra("count", 0) + ")");
        // The adapter gets the kCourseList channel and its own click event tags.
        adapter = new PurchasedCourseAdapter(this, courseData, CourseChannel.kCourseList);
        adapter.setEventInfo("my_course_buy", "点击课程");
        courseListView.setLoaderAdapter(courseData, adapter);
        // Starts the first load through the list view, which is bound to courseData.
        courseListView.refresh();
    }

    @Override
    protected void registerListeners() {

    }


}
