/*
 * Shows the bookable time slots of one kid's free trial course, with a header that switches
 * between Chinese and foreign teachers and a prompt naming the device time zone. Callers open it
 * through start, which passes the kid id, course name and teacher labels as intent extras.
 * initData reads those extras and builds the ScheduleQuery, which initViews, the header clicks and
 * the adapter all share. Each load or teacher switch shows a loading dialog and calls the query;
 * onQueryFinished closes the dialog and gives the schedules to the adapter. In the junior app a
 * parent check dialog can close the page as it opens.
 */
package cn.obvalia.talk.module.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.adapter.ScheduleAdapter;
import cn.obvalia.talk.module.appointment.model.ScheduleQuery;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.ParentCheckDlg;
import com.obvalia.talk.baseui.utils.common.PromptUtil;
import com.obvalia.utils.TimeUtil;

import core.data.list.query.listener.OnQueryFinishListener;
import core.talk.app.R;
import core.talk.app.util.analytics.EventTracker;

import org.jetbrains.annotations.Nullable;

public class OfficialCourseFreeTrialScheduleTableActivity extends BaseActivity implements OnQueryFinishListener {

    private ListView listView;
    private ScheduleAdapter adapter;
    private long kidId;
    private String courseName;
    private ScheduleQuery scheduleQuery;

    /**
     * Builds the first list header. Its two labels come from the "chinese" and "foreign" extras
     * set in start, and the Chinese selector starts selected. A click on either row logs an event
     * and flips the two selectors, so exactly one stays selected. It then shows the loading
     * dialog, which only onQueryFinished dismisses, and switches the query's teacher type.
     */
    private View createHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.view_course_class_schedule_header, null);
        final ViewGroup vgForeign = view.findViewById(R.id.vgForeignTeacher);
        final ViewGroup vgChinese = view.findViewById(R.id.vgChineseTeacher);
        final TextView foreignTeacher = view.findViewById(R.id.tvForeignTeacherTip);
        final TextView chineseTeacher = view.findViewById(R.id.tvChineseTeacherTip);
        final ImageView foreignSelector = view.findViewById(R.id.foreignTeacherSelector);
        final ImageView chineseSelector = view.findViewById(R.id.chineseTeacherSelector);
        chineseTeacher.setText(getIntent().getStringExtra("chinese"));
        foreignTeacher.setText(getIntent().getStringExtra("foreign"));
        chineseSelector.setSelected(true);
        foreignSelector.setSelected(false);

        vgChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.trackClick(v);

                EventTracker.onEvent(OfficialCourseFreeTrialScheduleTableActivity.this, "Demo_Appoint_Page", "切换中教");
                chineseSelector.setSelected(true);
                foreignSelector.setSelected(false);
                LoadingDialogUtil.show(OfficialCourseFreeTrialScheduleTableActivity.this);
                // 1: Chinese teacher
                scheduleQuery.switchTeacherType(1);
            }
        });

        vgForeign.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.trackClick(v);

                EventTracker.onEvent(OfficialCourseFreeTrialScheduleTableActivity.this, "Demo_Appoint_Page", "切换外教");
                chineseSelector.setSelected(false);
                foreignSelector.setSelected(true);
                LoadingDialogUtil.show(OfficialCourseFreeTrialScheduleTableActivity.this);
                // 2: foreign teacher
                scheduleQuery.switchTeacherType(2);
            }
        });
        return view;
    }

    /**
     * The extra keys set here must match the keys read back in initData and createHeaderView.
     */
    public static void start(Activity activity, long kidId, String channelName, String chineseTeacherName, String foreignTeacherName, int requestCode) {
        Intent intent = new Intent(activity, OfficialCourseFreeTrialScheduleTableActivity.class);
        intent.putExtra("kid", kidId);
        intent.putExtra("course_name", channelName);
        intent.putExtra("chinese", chineseTeacherName);
        intent.putExtra("foreign", foreignTeacherName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_schedule_table;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.lvSchedule);
    }

    @Override
    protected boolean initData() {
        // A missing "kid" extra reads as 0, and 0 makes this method return false. The query is
        // created before that check, so it exists even when false is returned.
        kidId = getIntent().getLongExtra("kid", 0);
        courseName = getIntent().getStringExtra("course_name");
        scheduleQuery = new ScheduleQuery(kidId);
        return kidId != 0;
    }

    @Override
    protected void initViews() {
        // The teacher switch header is added first and the time zone prompt second, so they appear
        // in that order above the schedule rows.
        listView.addHeaderView(createHeaderView());
        listView.addHeaderView(
                PromptUtil.createPromptView(
                        this, getString(
                                R.string.my_reserve_time_prompt,
                                getString(R.string.time_zone_prompt,
                                        TimeUtil.getTimeZoneName()
                                )
                        )
                )
        );
        // The adapter starts with no data and gets the same scheduleQuery that the header's
        // teacher switch uses.
        adapter = new ScheduleAdapter(this, null, kidId, courseName, scheduleQuery);
        listView.setAdapter(adapter);
        // This is the first load; the dialog stays up until onQueryFinished runs.
        LoadingDialogUtil.show(this);
        scheduleQuery.refresh();
    }

    @Override
    protected void registerListeners() {
        scheduleQuery.registerOnQueryFinishListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference defaults to true when it is unset, so the junior app shows the parent
        // check unless the preference was set to false.
        boolean openParentCheck = AppInstances.getPreferences().getBoolean("open_parent_check", true);
        if (BaseApp.isJuniorApp() && openParentCheck) {
            // result 1 closes this page
            ParentCheckDlg.create(this, result -> {
                if (result == 1) {
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventTracker.onEvent(this, "Demo_Appoint_Page", "返回上一页");
        // scheduleQuery is only assigned in initData, so this check covers a destroy that happens
        // before initData ran.
        if (scheduleQuery != null) {
            scheduleQuery.unregisterOnQueryFinishedListener(this);
        }
    }

    @Override
    public void onQueryFinished(boolean succeed, boolean more, String errmsg) {
        // The dialog is dismissed on failure as well. A failed query leaves the adapter's current
        // rows in place. A successful query with zero items clears the rows by passing null.
        LoadingDialogUtil.dismiss(this);
        if (succeed) {
            if (scheduleQuery.itemCount() > 0) {
                adapter.setData(scheduleQuery.getSchedules());
            } else {
                adapter.setData(null);
            }
        }
    }
}
