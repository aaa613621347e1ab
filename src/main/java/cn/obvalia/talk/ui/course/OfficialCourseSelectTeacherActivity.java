/*
 * Lets the user pick a foreign teacher for an official course and returns to the caller through
 * startActivityForResult. start packs the preselected servicer, the course id and the online-only
 * flag into the intent. initData reads them back and builds a ServicerListQuery filtered by course
 * and online state. initViews binds that query to the list through a ServicerListAdapter, and the
 * activity registers itself as the query's refresh listener so it can show the book-demo group
 * when the list comes back empty. The listener is removed again in onDestroy.
 */
package cn.obvalia.talk.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.data.list.DataRefreshListener;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.profile.ServicerListQuery;
import cn.obvalia.talk.model.profile.ServicerProfile;

/**
 * 官方课程，选择外教页面
 */
public class OfficialCourseSelectTeacherActivity extends cn.obvalia.talk.ui.base.BaseActivity
        implements DataRefreshListener {

    private QueryListView servicerListView;
    private View bookDemoGroup;
    private TextView bookDemoText;
    private ServicerListQuery servicerList;
    private ServicerProfile servicer;
    private boolean onlineOnly;

    /**
     * 启动选择外教页面
     *
     * @param activity        启动 Activity
     * @param servicerProfile 服务人
     * @param courseId        课程 id
     * @param requestCode     启动 requestCode
     */
    public static void start(Activity activity, ServicerProfile servicerProfile,
                             long courseId, int requestCode) {
        // Passes false, so the list is not limited to online teachers.
        start(activity, servicerProfile, courseId, requestCode, false);
    }

    /**
     * 启动选择外教页面
     *
     * @param activity             启动 Activity
     * @param servicerProfile      服务人
     * @param courseId             课程id
     * @param requestCode          启动 requestCode
     * @param onlyDisplayOnlineUser 是否只显示在线的外教
     */
    public static void start(Activity activity, ServicerProfile servicerProfile,
                             long courseId, int requestCode, boolean onlyDisplayOnlineUser) {
        Intent intent = new Intent(activity, OfficialCourseSelectTeacherActivity.class);
        // These extra keys must match the ones read in initData; a missing course_id is read back
        // there as 0.
        intent.putExtra("servicer_profile", servicerProfile);
        intent.putExtra("course_id", courseId);
        intent.putExtra("online_only", onlyDisplayOnlineUser);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_select_teacher;
    }

    @Override
    protected void getViews() {
        servicerListView = (QueryListView) findViewById(R.id.qvServicerList);
        bookDemoGroup = findViewById(R.id.vgBookDemo);
        bookDemoText = (TextView) findViewById(R.id.tvBookDemo);

        // onlineOnly is assigned in initData, so the title chosen here depends on that having run
        // before this method.
        if (onlineOnly) {
            mNavBar.setLeftText(getString(R.string.official_course_select_teacher_online));
        } else {
            mNavBar.setLeftText(getString(R.string.official_course_select_teacher));
        }
    }

    @Override
    protected boolean initData() {
        servicer = (ServicerProfile) getIntent().getSerializableExtra("servicer_profile");
        onlineOnly = getIntent().getBooleanExtra("online_only", false);
        servicerList = new ServicerListQuery(getIntent().getLongExtra("course_id", 0));
        // The query takes the online flag as 1 or 0 rather than as a boolean.
        servicerList.setOnlineFilter(onlineOnly ? 1 : 0);
        return true;
    }

    @Override
    protected void initViews() {
        // Starts hidden so the group appears only after onDataChanged sees an empty result.
        bookDemoGroup.setVisibility(View.GONE);
        ServicerListAdapter adapter = new ServicerListAdapter(this, servicerList,
                servicer, new ServicerSelectListener(this));
        servicerListView.init(servicerList, adapter);
        // Set before refresh() so paging is already on for the first load.
        servicerListView.setLoadMoreOnLastItemVisible(true);
        servicerListView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerListeners, so the query stops notifying this
        // activity once it is destroyed.
        servicerList.unregisterOnRefreshListener(this);
    }

    @Override
    protected void registerListeners() {
        servicerList.registerOnRefreshListener(this);
        bookDemoText.setOnClickListener(new BookDemoClickListener(this));
    }

    @Override
    public void onDataChanged() {
        // Shows the group when the list is empty and hides it otherwise.
        if (servicerList.itemCount() == 0) {
            bookDemoGroup.setVisibility(View.VISIBLE);
        } else {
            bookDemoGroup.setVisibility(View.GONE);
        }
    }
}
