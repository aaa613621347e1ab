/*
 * Shows the list of course categories in a QueryListView, backed by a CourseCategoryList. initData
 * creates that list, and initViews binds it to a CategoryAdapter and refreshes it. Item taps go to
 * CategoryItemClickListener, and the screen closes itself when a child screen returns an OK result
 * for request code 1000.
 */
package cn.obvalia.talk.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cydevex.ui.widget.RelativeLayoutFlingOut;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.course.CourseCategoryList;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class CourseCategoryActivity extends BaseActivity {
    private QueryListView courseList;
    private RelativeLayoutFlingOut rootView;

    /**
     * Package-private and created in initData; initViews needs it already built to pass to the
     * adapter and the list.
     */
    CourseCategoryList categoryData;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CourseCategoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_category;
    }

    @Override
    protected boolean initData() {
        // Guest accounts skip this early load, but initViews still calls refresh for every
        // account.
        categoryData = new CourseCategoryList();
        if (!AppInstance.getAccountManager().isGuest()) {
            categoryData.refresh();
        }

        return true;
    }

    @Override
    protected void findViews() {
        courseList = (QueryListView) findViewById(R.id.qlCourseCategory);
        rootView = (RelativeLayoutFlingOut)findViewById(R.id.rootView);
    }

    @Override
    protected void initViews() {
        // Outside the servicer app this screen is a top-level page
        if (!Account.isServicer()) {
            // Hides back navigation, labels the bar with the course string and turns off the root
            // view's fling-out.
            navBar.setBackViewVisible(false);
            navBar.setLeftText(getString(R.string.course));
            rootView.setFlingOutEnable(false);
        }

        CategoryAdapter adapter = new CategoryAdapter(this, categoryData);
        courseList.init(categoryData, adapter);

        categoryData.refresh();

        courseList.setOnItemClickListener(new CategoryItemClickListener(this));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1000 closes this screen; any other result leaves it
        // open.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1000) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a lesson_category tracking event after the base setup in super.onCreate.
        EventTracker.track(this, "lesson_category", "页面进入");
    }
}
