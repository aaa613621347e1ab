/*
 * Lists the courses the user has created, using a shared list object from AppInstances, above a
 * clickable header tip that opens the course-creation guidelines page. The activity registers
 * itself as the list's update listener; onListUpdate shows the list when it has items and
 * otherwise replaces it with a full-size web view of the same guidelines. The right nav button
 * offers the two creation options, but only after the audit check passes. Its badge stays visible
 * until the first tap, which sets the "create_course" preference. The list refreshes on every
 * resume, and again after an edit returns with request code 1000.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.ui.adapter.CreatedCourseAdapter;
import cn.obvalia.talk.module.course.create.CourseCreateActivity;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.list.CreatedCourseData;
import cn.obvalia.talk.module.course.api.CourseApi;
import cn.obvalia.talk.module.web.RendaVelWebView;
import cn.obvalia.talk.module.web.WebViewActivity;

import com.obvalia.talk.baseui.utils.common.PromptUtil;
import com.obvalia.talk.baseui.utils.device.DeviceInfo;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.profile.account.AuditStatus;
import com.obvalia.utils.toast.ToastUtil;

import talk.app.core.R;
import talk.app.core.stat.event.EventTracker;
import talk.data.list.base.listener.ICourseListUpdate;

import talk.lib.network.HttpTask;
import talk.lib.module.web.url.WebUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建的课程
 */
public class MyCreatedCourseActivity extends BaseActivity implements ICourseListUpdate {
    private CreatedCourseData courseData;
    private CreatedCourseAdapter adapter;
    private QueryListView courseListView;
    private LinearLayout promptLayout;

    /**
     * A missing profile counts as not passed; only the kAuditThrough status passes.
     */
    private boolean isAuditPassed() {
        return AppInstances.getProfile() != null && AppInstances.getProfile().getAuditStatus() == AuditStatus.kAuditThrough;
    }

    /**
     * The preference defaults to false, so the badge shows until onNavBarRightViewClick stores
     * true.
     */
    private void updateRightBadge() {
        getMNavBar().setRightBadgeVisible(!AppInstances.getPreferences().getBoolean("create_course", false));
    }

    public static void open(Context context) {
        EventTracker.onEvent(context, "Lesson_List_Page", "页面进入");
        Intent intent = new Intent(context, MyCreatedCourseActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_purchased;
    }

    @Override
    protected void getViews() {
        courseListView = (QueryListView) findViewById(R.id.qvReserve);
        promptLayout = (LinearLayout) findViewById(R.id.vgPrompt);
    }

    @Override
    protected boolean initData() {
        // courseData is a shared instance, not one owned by this screen, which is why onDestroy
        // must unregister this listener.
        courseData = AppInstances.getCreatedCourseList();
        return true;
    }

    /**
     * Clears the layout first, so repeated empty updates leave exactly one web view instead of
     * stacking them. Weight 1 lets the web view fill the prompt layout.
     */
    private void showPromptWeb() {
        clearPromptViews();
        RendaVelWebView webView = new RendaVelWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        webView.setLayoutParams(params);
        webView.loadUrl(WebUrlType.kCreateCoursePrompt.value());
        promptLayout.addView(webView);
    }

    private void clearPromptViews() {
        // Walks the children backwards so that removing index i does not shift the children still
        // to be visited. Each web view is destroyed after it is detached.
        for (int i = promptLayout.getChildCount() - 1; i >= 0; i--) {
            View child = promptLayout.getChildAt(i);
            promptLayout.removeViewAt(i);
            if (child instanceof WebView) {
                ((WebView) child).destroy();
            }
        }
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.my_course));
        getMNavBar().setRightImageResource(R.drawable.group_add);
        updateRightBadge();

        String tip = getString(R.string.self_no_course_tip);
        SpannableString spannableString = SpanStyler.buildClickableSpan(0, tip.length(), tip,
                getResources().getColor(R.color.text_color_clickable), false,
                new View.OnClickListener() {
                    @Override
                    @AutoClick
                    public void onClick(View v) {
                        ClickTracker.trackClick(v);
                        EventTracker.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page",
                                "课程创建须知点击");
                        WebViewActivity.open(MyCreatedCourseActivity.this,
                                WebUrlType.kCreateCoursePrompt.value());
                    }
                });

        // Adds the header before the adapter is attached; older Android versions reject ListView
        // headers added after setAdapter.
        View header = PromptUtil.createPromptView(this, spannableString);
        ((ListView) courseListView.getRefreshableView()).addHeaderView(header);

        adapter = new CreatedCourseAdapter(this, courseData);
        adapter.setEventInfo("Lesson_List_Page", "点击课程");
        // The list view and the adapter share the same courseData, so a refresh of the data
        // updates both.
        courseListView.setLoaderAdapter(courseData, adapter);

        courseListView.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when editing an existing course in registerListeners; the
        // create actions pass 0 instead.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (courseData != null) {
                courseData.refresh();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared list so it no longer calls back into a destroyed activity.
        courseData.unregisterOnListUpdateListener(this);
        clearPromptViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first navigates within the prompt page's history and leaves the screen only when
        // the page cannot go back. Index 0 is checked because showPromptWeb leaves the web view as
        // the only child.
        if (keyCode == KeyEvent.KEYCODE_BACK && promptLayout.getChildCount() > 0 &&
            promptLayout.getChildAt(0) instanceof WebView) {
            WebView webView = (WebView) promptLayout.getChildAt(0);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The flag is stored before the audit check, so the badge disappears even for users who
        // may not create courses yet.
        AppInstances.getPreferences().edit().putBoolean("create_course", true).apply();
        updateRightBadge();
        // Users who have not passed the audit get an explanation dialog they must confirm, and no
        // creation options.
        if (!isAuditPassed()) {
            AlertDialogUtil dialogUtil = AlertDialogUtil.show(getString(
                    R.string.course_create_privilege_tip), this, null);
            dialogUtil.setCancelable(false);
            dialogUtil.setConfirmText(getString(R.string.dialog_button_i_see));
        } else {
            final List<String> list = new ArrayList<>();
            String courseCreate = getString(R.string.course_create);
            String classCreate = getString(R.string.course_class_create);
            list.add(courseCreate);
            list.add(classCreate);
            // The selected label is matched against the two option strings; both options open the
            // creator with no course and request code 0, differing only in the create type.
            XCActionSheet.show(this, list, new XCActionSheet.OnActionsheetSelected() {
                @Override
                public void onClick(String s) {
                    if (s.equals(courseCreate)) {
                        EventTracker.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page",
                                "点击创建普通课程");
                        CourseCreateActivity.start(MyCreatedCourseActivity.this, null,
                                CourseCreateActivity.CourseCreateType.kOrdinaryCourse, 0);
                    } else if (s.equals(classCreate)) {
                        EventTracker.onEvent(MyCreatedCourseActivity.this, "Lesson_List_Page",
                                "点击创建小班课");
                        CourseCreateActivity.start(MyCreatedCourseActivity.this, null,
                                CourseCreateActivity.CourseCreateType.kClassCourse, 0);
                    }
                }
            }).setSupportImmersion(DeviceInfo.supportsImmersion());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, so changes made elsewhere show
        // up.
        courseData.refresh();
    }

    @Override
    protected void registerListeners() {
        courseData.registerOnListUpdateListener(this);

        // Editing first fetches the course's full info from the server behind a loading dialog.
        // The dialog is dismissed before the result is checked, so both outcomes close it. On
        // success the "ent" then "info" object is parsed into the tapped course, and the editor
        // opens in class-course mode with request code 1000 so the list refreshes on return. On
        // failure an error toast is shown.
        adapter.setOnModifyClickListener(course -> {
            LoadingDialogUtil.show(MyCreatedCourseActivity.this);
            CourseApi.getCourseInfo(MyCreatedCourseActivity.this, 0, CourseChannel.kAppLogic,
                    course.getId(), 0, httpTask -> {
                        LoadingDialogUtil.dismiss(MyCreatedCourseActivity.this);
                        HttpTask.HttpResponse httpResponse = httpTask.result;
                        if (httpResponse.succeed) {
                            JSONObject cls = httpResponse.json.optJSONObject("ent")
                                    .optJSONObject("info");
                            course.parse(cls);
                            CourseCreateActivity.start(MyCreatedCourseActivity.this,
                                    course, CourseCreateActivity.CourseCreateType.kClassCourse, 1000);
                        } else {
                            ToastUtil.showError(httpResponse.message());
                        }
                    });
        });
    }

    @Override
    public void onListUpdate() {
        // A non-empty list removes the guidelines web view; an empty list hides the list and shows
        // that page instead.
        if (courseData.itemCount() > 0) {
            clearPromptViews();
            courseListView.setVisibility(View.VISIBLE);
        } else {
            showPromptWeb();
            courseListView.setVisibility(View.GONE);
        }
    }
}
