/*
 * Shows the courses the user created, backed by the MyCourseList singleton and a MyLessonAdapter.
 * Each resume saves the list's scroll state and refreshes; onListUpdate then restores that state
 * once items exist, or swaps in a web prompt fragment when the list is empty. The nav-bar right
 * button first checks the account privilege, then offers an action sheet for two kinds of course.
 * The adapter's create-class callback fetches full course details, then opens CourseCreateActivity
 * with request code 1000; a successful result refreshes the list.
 */
package com.obvalia.course.create.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.profile.Privilege;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.fragment.BaseExportMethodFragment;
import com.obvalia.baselogic.utils.HeaderTextViewUtil;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.create.CourseCreateActivity;
import com.obvalia.course.create.model.CreateType;
import com.obvalia.course.databinding.ActivityCourseMyCreateBinding;
import com.obvalia.course.operation.CourseOperation2;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;

import org.json.JSONObject;

@Route(path = "/course/activity/my/created")
public class MyCreatedCourseActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCourseMyCreateBinding> implements BaseList.OnListUpdateListener {
    /**
     * Shared singleton that outlives this activity, which is why onDestroy unregisters the
     * listener added in registerListeners.
     */
    private MyCourseList courseList;
    /**
     * Captured in onResume before the refresh and consumed once by onListUpdate.
     */
    private Parcelable listState;
    private MyLessonAdapter lessonAdapter;
    /**
     * Set only when the list turns out empty; onKeyDown routes back-key handling through it.
     */
    private Fragment promptFragment;

    private void onPromptClick(View view) {
        UMAnalyticsHelper.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page", "课程创建须知点击");
        ARouter.getInstance().build("/webview/web/webview")
                .withString("url", RendaVelAppUrlSuffix.kCreateCoursePrompt.value())
                .navigation();
    }

    /**
     * The chosen label is matched against the two sheet labels. If both labels were equal the
     * first branch would always win; any other value does nothing.
     */
    private void onCreateTypeSelected(String ordinary, String single, String which) {
        if (which.equals(ordinary)) {
            UMAnalyticsHelper.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page", "点击创建普通课程");
            CourseCreateActivity.launch(this, null, CreateType.kOrdinaryCourse, 0);
        } else if (which.equals(single)) {
            UMAnalyticsHelper.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page", "点击创建小班课");
            CourseCreateActivity.launch(this, null, CreateType.kClassCourse, 0);
        }
    }

    /**
     * The progress HUD shown in fetchCourseDetail is dismissed on both paths. On success, the
     * "ent"."info" object is parsed into the Course passed in, and the create screen is opened
     * with request code 1000, which onActivityResult watches.
     */
    private void onCourseDetailLoaded(Course course, HttpTask task) {
        XCProgressHUD.dismiss(this);
        HttpEngine.Result result = task.result;
        if (result.success) {
            JSONObject ext = result.data.optJSONObject("ent");
            course.parse(ext.optJSONObject("info"));
            CourseCreateActivity.launch(MyCreatedCourseActivity.this, course, CreateType.kClassCourse, 1000);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    private void fetchCourseDetail(Course course) {
        XCProgressHUD.show(this);
        // The callback carries the same Course into onCourseDetailLoaded, so the detail reply
        // fills that object.
        CourseOperation2.INSTANCE.getCourseDetail(this, 0L, Channel.kAppLogic, course.getCourseId(),
                0L, task -> MyCreatedCourseActivity.this.onCourseDetailLoaded(course, task));
    }

    private boolean canCreateCourse() {
        // Only the kAuditThrough privilege lets the user create a course; every other value leads
        // to the dialog in onNavBarRightViewClick.
        return ServerAccountProfile.getInstance().getPrivilege() == Privilege.kAuditThrough;
    }

    /**
     * Every call builds a new web fragment and replaces whatever the container held. onListUpdate
     * calls this on each empty update.
     */
    private void showPromptFragment() {
        promptFragment = (Fragment) ARouter.getInstance().build("/webview/web/fragment/palfishwebview")
                .withBoolean("fragmentShowNavBar", false)
                .withString("url", RendaVelAppUrlSuffix.kCreateCoursePrompt.value())
                .navigation();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.u, promptFragment);
        ft.commit();
    }

    private void refreshCreatePrompt() {
        // The prompt stays visible until the "create_course" flag is stored as true. Its default
        // of false means it shows when the flag was never written.
        mBindingView.navBar.setRightPromptVisible(!AppKeyValueStore.getBoolean("create_course", false));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.m;
    }

    @Override
    protected boolean initData() {
        courseList = MyCourseList.getInstance();
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(getString(R.string.K1));
        mBindingView.navBar.setRightImageResource(R.drawable.w, getString(R.string.navbar_create));
        refreshCreatePrompt();
        String text = getString(R.string.R2);
        // The whole header text, from 0 to its length, is one clickable span that opens the prompt
        // web page.
        SpannableString ss = SpanUtils.setClickableColorSpan(0, text.length(), text, getResources().getColor(R.color.n), false,
                MyCreatedCourseActivity.this::onPromptClick);
        mBindingView.qvCourse.getRefreshableView().addHeaderView(HeaderTextViewUtil.createHeaderView(this, ss));

        lessonAdapter = new MyLessonAdapter(this, courseList);
        lessonAdapter.setUMAnalytics("Lesson_List_Page", "点击课程");
        // Binds the shared list and the adapter to the view. refresh then starts the first query.
        mBindingView.qvCourse.init(courseList, lessonAdapter);

        mBindingView.qvCourse.refresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used in onCourseDetailLoaded. Other requests and cancelled
        // results leave the list as it is.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (courseList != null) {
                courseList.refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAnalyticsHelper.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page", "页面进入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the singleton's listeners so list updates stop calling into a
        // destroyed screen.
        courseList.unregisterOnListUpdateListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a prompt fragment of this type is shown, it decides first. A true reply falls
        // through to default key handling; a false reply consumes the key.
        if (promptFragment instanceof BaseExportMethodFragment) {
            boolean onBackkey = ((BaseExportMethodFragment) promptFragment).runFragmentMethod(new Param());
            if (onBackkey) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onListUpdate() {
        // The saved scroll state is applied only when the layout manager exists, then cleared, so
        // later updates in the same visit do not jump back.
        if(courseList.itemCount() > 0) {
            mBindingView.qvCourse.setVisibility(View.VISIBLE);
            if (this.listState != null) {
                if (mBindingView.qvCourse.getRefreshableView().getLayoutManager() != null) {
                    mBindingView.qvCourse.getRefreshableView().getLayoutManager().onRestoreInstanceState(listState);
                    listState = null;
                }
            }

        } else {
            // An empty list hides the list view and shows the prompt fragment in its place.
            showPromptFragment();
            mBindingView.qvCourse.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The flag is stored before the privilege check, so the prompt marker clears even when
        // creation is refused.
        AppKeyValueStore.putBoolean("create_course", true);
        refreshCreatePrompt();
        if (!canCreateCourse()) {
            // The refusal dialog shows only a confirm button because cancel is hidden.
            SDAlertDlg.showDlg(getString(R.string.N0), MyCreatedCourseActivity.this, null).setCancelVisible(false).setConfirmText(getString(R.string.m1));
            return;
        }
        ArrayList<String> which = new ArrayList<>();
        String ordinary = getString(R.string.x0);
        String single = getString(R.string.k0);
        which.add(ordinary);
        which.add(single);

        // The sheet hands back the selected label string, which onCreateTypeSelected compares with
        // the two labels built here.
        XCActionSheet.show(MyCreatedCourseActivity.this, which, which1 ->
                MyCreatedCourseActivity.this.onCreateTypeSelected(ordinary, single, which1)).setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scroll state is taken before refresh, so onListUpdate can put the user back where they
        // were once new items arrive.
        if (mBindingView.qvCourse.getRefreshableView().getLayoutManager() != null) {
            this.listState = mBindingView.qvCourse.getRefreshableView().getLayoutManager().onSaveInstanceState();
        }
        courseList.refresh();
    }

    @Override
    protected void registerListeners() {
        // Pairs with the unregister call in onDestroy.
        courseList.registerOnListUpdateListener(this);
        lessonAdapter.setCreateClassListener(MyCreatedCourseActivity.this::fetchCourseDetail);

    }
}
