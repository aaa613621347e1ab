/*
 * Lists the account's own courses from the app-wide MyCourseList, with load-more at the list end,
 * taps and long presses handled by listener classes, and a nav bar title that shows the current
 * item count. The activity registers as a listener on that shared list in initData and removes
 * itself in onDestroy, and its right nav button opens the category screen.
 */
package cn.obvalia.talk.ui.course;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.cydevex.data.list.ErrorListener;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.user.UserData;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.course.MyCourseList;
import cn.obvalia.talk.model.net.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseActivity extends BaseActivity implements ErrorListener
{
    private QueryListView courseList;
    private MyCourseAdapter adapter;
    MyCourseList courseManager;
    UserData userData;

    public static void start(Context context)
	{
		Intent intent = new Intent(context, MyCourseActivity.class);
        context.startActivity(intent);
	}

    /**
     * Posts the course id to the top endpoint; TopCourseCallback handles the reply.
     */
    private void setCourseTop(Course course) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("course_id", course.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApi.post(this, "/course/top", jsonObject, new TopCourseCallback(this));
    }

    @Override
    public void onDataChanged() {
        navBar.setLeftText(getString(R.string.all_course_title,
                courseManager.itemCount()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_course;
    }

    @Override
    protected boolean initData() {
        userData = AppInstance.getUserData();
        // The list is shared through AppInstance, so the listener added here must be removed in
        // onDestroy or the list keeps calling into this destroyed activity.
        courseManager = AppInstance.getMyCourseList();
        courseManager.addListener(this);
        if (!AppInstance.getAccountManager().isGuest()) {
            courseManager.refresh();
        }

        return true;
    }

    @Override
    protected void findViews() {
        courseList = (QueryListView) findViewById(R.id.qvAllCourse);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.rootView).setBackgroundColor(
                getResources().getColor(R.color.bg_content));
        // Sets the count once up front; later changes arrive through onDataChanged.
        navBar.setLeftText(getString(R.string.all_course_title,
                courseManager.itemCount()));


        if (Account.isServicer()) {
            navBar.setRightImageResource(R.drawable.group_add);
        } else {
            navBar.setRightImageResource(0);
        }

        adapter = new MyCourseAdapter(this, courseManager, false);
        courseList.setLoadMoreOnLastItemVisible(true);
        courseList.init(courseManager, adapter);

        courseManager.refresh();

        courseList.setOnItemClickListener(new CourseItemClickListener(this));
        ((ListView)courseList.getRefreshableView()).setOnItemLongClickListener(new CourseItemLongClickListener(this));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        courseManager.removeListener(this);
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Logs the tap and opens the category list.
        EventTracker.track(this, "teacher_homepage", "点击创建微课");
        CourseCategoryActivity.start(this);
    }
}
