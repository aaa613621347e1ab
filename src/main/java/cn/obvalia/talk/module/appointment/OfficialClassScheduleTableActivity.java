/*
 * Lists bookable time slots for a course and lets the user choose between the Chinese-teacher and
 * foreign-teacher schedules. Teacher type 1 is Chinese and 2 is foreign; the initial type comes
 * from a stored default. The activity listens to an OfficialScheduleList. Each refresh or teacher
 * switch shows a loading dialog, and onQueryFinish dismisses it and fills the adapter. The chosen
 * type is saved as the new default only when a schedule-apply-success event arrives.
 */
package cn.obvalia.talk.module.appointment;

import android.app.Activity;
import android.content.Context;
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
import cn.obvalia.talk.module.appointment.adapter.OfficialScheduleAdapter;
import cn.obvalia.talk.module.appointment.model.OfficialScheduleList;

import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.AppointmentEventType;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.talk.baseui.dialog.ParentCheckDlg;
import com.obvalia.talk.baseui.utils.common.PromptUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import com.obvalia.network.data.list.IQueryList;
import com.obvalia.data.UMAnalyticsHelper;

import org.jetbrains.annotations.Nullable;

public class OfficialClassScheduleTableActivity extends RendaVelBaseActivity implements IQueryList.OnQueryFinishListener {

    private ListView listView;
    private OfficialScheduleAdapter adapter;
    private Course course;
    private OfficialScheduleList scheduleModel;
    private TextView chineseTeacherTip;
    private TextView foreignTeacherTip;

    /**
     * True selects teacher type 2 and false selects type 1. The header clicks change it, and its
     * current value is persisted on apply success.
     */
    private boolean foreignTeacher;

    /**
     * Inflates the header without a parent and marks the selector that matches the current teacher
     * flag. It logs an analytics event for that initial choice and wires both options to switch
     * the list's teacher type.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_official_class_schedule_header, null);
        ViewGroup chineseTeacher = headerView.findViewById(R.id.vgChineseTeacher);
        // This local shadows the boolean field of the same name, which is why the code below
        // writes this.foreignTeacher.
        ViewGroup foreignTeacher = headerView.findViewById(R.id.vgForeignTeacher);
        chineseTeacherTip = headerView.findViewById(R.id.tvChineseTeacherTip);
        foreignTeacherTip = headerView.findViewById(R.id.tvForeignTeacherTip);
        ImageView chineseTeacherSelector = headerView.findViewById(R.id.chineseTeacherSelector);
        ImageView foreignTeacherSelector = headerView.findViewById(R.id.foreignTeacherSelector);
        if (this.foreignTeacher) {
            UMAnalyticsHelper.onEvent(this, "Book_Mini_Class", "预约外教（选中就算）");
            chineseTeacherSelector.setSelected(false);
            foreignTeacherSelector.setSelected(true);
        } else {
            UMAnalyticsHelper.onEvent(this, "Book_Mini_Class", "预约中教（选中就算）");
            chineseTeacherSelector.setSelected(true);
            foreignTeacherSelector.setSelected(false);
        }
        chineseTeacher.setOnClickListener(new View.OnClickListener() {
            @AutoClick
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                OfficialClassScheduleTableActivity.this.foreignTeacher = false;
                chineseTeacherSelector.setSelected(true);
                foreignTeacherSelector.setSelected(false);
                // The loading dialog stays up until onQueryFinish dismisses it.
                LoadingDialogUtil.show(OfficialClassScheduleTableActivity.this);
                scheduleModel.switchTeacherType(1);
                UMAnalyticsHelper.onEvent(OfficialClassScheduleTableActivity.this, "Book_Mini_Class", "预约中教（选中就算）");
            }
        });
        foreignTeacher.setOnClickListener(new View.OnClickListener() {
            @AutoClick
            @Override
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                OfficialClassScheduleTableActivity.this.foreignTeacher = true;
                chineseTeacherSelector.setSelected(false);
                foreignTeacherSelector.setSelected(true);
                LoadingDialogUtil.show(OfficialClassScheduleTableActivity.this);
                scheduleModel.switchTeacherType(2);
                UMAnalyticsHelper.onEvent(OfficialClassScheduleTableActivity.this, "Book_Mini_Class", "预约外教（选中就算）");
            }
        });

        return headerView;
    }

    /**
     * From an Activity, the screen is opened for a result with the given code. From any other
     * context it is started plainly and the code is not used.
     */
    public static void start(Context context, Course courseModel, int code) {
        UMAnalyticsHelper.onEvent(context, "Book_Mini_Class", "页面进入");

        Intent intent = new Intent(context, OfficialClassScheduleTableActivity.class);
        intent.putExtra("kid", courseModel);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, code);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The loading dialog is dismissed whether or not the query succeeded. On failure the adapter
     * keeps its previous rows. An empty result sets null data, and the teacher tips are updated
     * only when cacheData is true.
     */
    @Override
    public void onQueryFinish(boolean successful, boolean cacheData, String errMsg) {
        LoadingDialogUtil.dismiss(this);
        if (successful) {
            if (scheduleModel.itemCount() > 0) {
                adapter.setData(scheduleModel.getItems());
            } else {
                adapter.setData(null);
            }
            if (cacheData) {
                chineseTeacherTip.setText(scheduleModel.getChineseTeacherTip());
                foreignTeacherTip.setText(scheduleModel.getForeignTeacherTip());
            }
        }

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
        // If no course is passed, this returns before scheduleModel is built, so scheduleModel
        // stays null; onDestroy checks for that.
        course = (Course) getIntent().getSerializableExtra("kid");
        if (null == course) {
            return false;
        }
        // With no stored value, the foreign teacher is the default. For example, a stored false
        // starts the list with type 1.
        foreignTeacher = AppKeyValueStore.getBoolean("default_foreign_teacher", true);

        scheduleModel = new OfficialScheduleList(course.getCourseId(),
                foreignTeacher ? 2 : 1);
        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.official_class_reserve_title));

        // Both headers are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(createHeaderView());
        // The prompt text has the time zone prompt inserted, which itself includes the device's
        // time zone name.
        listView.addHeaderView(PromptUtil.createView(this,
                getString(R.string.my_reserve_time_prompt, new Object[]{
                        getString(R.string.time_zone_prompt, new Object[]{TimeUtil.getTimeZoneName()})
                })));
        adapter = new OfficialScheduleAdapter(this, null, course, scheduleModel);
        listView.setAdapter(adapter);

        // The first load starts here; onQueryFinish dismisses this dialog.
        LoadingDialogUtil.show(this);
        scheduleModel.refresh();

    }

    @Override
    public void onBackPressed() {
        UMAnalyticsHelper.onEvent(this, "Book_Mini_Class", "返回上一页");

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent check is shown only in the junior app, and only while "open_parent_check" is
        // true or unset. A result of 1 closes the screen.
        boolean openParentCheck = AppKeyValueStore.getBoolean("open_parent_check", true);
        if (BaseApp.isJuniorApp() && openParentCheck) {
            ParentCheckDlg checkDlg = ParentCheckDlg.create(this, result -> {
                if (result == 1) {
                    finish();
                }
            });
            checkDlg.showCloseButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the list from calling back into a destroyed activity.
        super.onDestroy();
        if (null != scheduleModel) {
            scheduleModel.unregisterOnQueryFinishedListener(this);
        }
    }

    @Override
    public void onEventMainThread(Event eventMessage) {
        // Only a successful apply stores the current teacher choice as the default for the next
        // visit. Every other event goes to the base handler.
        if (AppointmentEventType.kScheduleApplySuccess == eventMessage.getType()) {
            AppKeyValueStore.putBoolean("default_foreign_teacher", foreignTeacher, false);
        } else {
            super.onEventMainThread(eventMessage);
        }
    }

    @Override
    protected void registerListeners() {
        // This activity is the only listener registered here; onDestroy removes it.
        scheduleModel.registerOnQueryFinishListener(this);
    }
}
