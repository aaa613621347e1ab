/*
 * Shows the bookable schedule for an official course and lets the user switch between a Chinese
 * teacher and a foreign teacher from a list header. The course arrives serialized under the "kid"
 * extra, together with two tip strings for the header. initData builds an OfficialScheduleData
 * keyed by the course id. initViews attaches the headers and adapter, shows a progress dialog and
 * starts a refresh. onDataLoad closes that dialog and pushes the loaded items into the adapter.
 * This activity registers as the data listener in registerListeners and unregisters in onDestroy.
 */
package cn.obvalia.talk.ui.appointment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.data.list.BaseList.OnDataLoadListener;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.schedule.OfficialScheduleData;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.HeaderViewUtil;

/*
* 正式课报名时候的页面,(中教和外教老师可切换)
* Activity which support select between Chinese teacher and foreign teacher to make an appointment
*/
public class OfficialCourseScheduleTableActivity extends BaseActivity implements OnDataLoadListener {


    private OfficialScheduleData scheduleData;
    private Course course;

    private ListView listView;
    private OfficialScheduleAdapter adapter;

    /**
     * The caller gets the outcome in onActivityResult under requestCode. The chinese and foreign
     * strings only become the tip texts in the two header toggles.
     */
    public static void start(Activity activity, Course course, String chinese, String foreign, int requestCode) {
        Intent intent = new Intent(activity, OfficialCourseScheduleTableActivity.class);
        intent.putExtra("kid", course);
        intent.putExtra("chinese", chinese);
        intent.putExtra("foreign", foreign);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_schedule_table;
    }

    @Override
    protected boolean initData() {
        course = (Course) getIntent().getSerializableExtra("kid");
        // A missing course returns false before scheduleData is created, which is why onDestroy
        // null-checks it.
        if (course == null) {
            return false;
        }

        scheduleData = new OfficialScheduleData(course.getId());
        return true;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvSchedule);
    }

    @Override
    protected void initViews() {
        // Two header views are stacked above the schedule rows: the teacher toggle first, then a
        // prompt that embeds the device's time-zone display text.
        listView.addHeaderView(createHeaderView());
        listView.addHeaderView(HeaderViewUtil.createTextHeader(this, getString(R.string.my_reserve_time_prompt, getString(R.string.time_zone_prompt, TimeUtil.getTimeZoneDisplay()))));
        // The adapter starts with no items and is filled only from onDataLoad.
        adapter = new OfficialScheduleAdapter(this, null, course, scheduleData);
        listView.setAdapter(adapter);
        DialogUtil.show(this);
        scheduleData.refresh();
    }

    private View createHeaderView() {
        View header = LayoutInflater.from(this).inflate(R.layout.view_course_class_schedule_header, null);
        final ViewGroup chineseTeacherLayout = (ViewGroup) header.findViewById(R.id.vgChineseTeacher);
        final ViewGroup foreignTeacherLayout = (ViewGroup) header.findViewById(R.id.vgForeignTeacher);
        final TextView chineseTeacherText = (TextView) header.findViewById(R.id.tvChineseTeacherTip);
        final TextView foreignTeacherText = (TextView) header.findViewById(R.id.tvForeignTeacherTip);
        final ImageView chineseSelector = (ImageView) header.findViewById(R.id.chineseTeacherSelector);
        final ImageView foreignSelector = (ImageView) header.findViewById(R.id.foreignTeacherSelector);
        chineseTeacherText.setText(getIntent().getStringExtra("chinese"));
        foreignTeacherText.setText(getIntent().getStringExtra("foreign"));

        // The header starts with the Chinese toggle selected, and no setTeacherType call is made
        // here.
        chineseSelector.setSelected(true);
        foreignSelector.setSelected(false);

        chineseTeacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(OfficialCourseScheduleTableActivity.this, "Demo_Appoint_Page", "切换中教");
                chineseSelector.setSelected(true);
                foreignSelector.setSelected(false);
                // The progress dialog shown before each switch is closed only in onDataLoad.
                DialogUtil.show(OfficialCourseScheduleTableActivity.this);
                // Type 1 goes with the Chinese teacher toggle and type 2 with the foreign one.
                scheduleData.setTeacherType(1);
            }
        });

        foreignTeacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(OfficialCourseScheduleTableActivity.this, "Demo_Appoint_Page", "切换外教");
                chineseSelector.setSelected(false);
                foreignSelector.setSelected(true);
                DialogUtil.show(OfficialCourseScheduleTableActivity.this);
                scheduleData.setTeacherType(2);
            }
        });

        return header;
    }

    @Override
    protected void registerListeners() {
        scheduleData.registerListener(this);
    }

    @Override
    public void onDataLoad(boolean success, boolean isEmpty, String errorMessage) {
        // The dialog is dismissed on both success and failure. A failed load leaves the previously
        // shown rows in place.
        DialogUtil.dismiss(this);
        if (success) {
            if (scheduleData.getItemCount() > 0) {
                adapter.setItems(scheduleData.getItems());
            } else {
                // An empty result clears the adapter with null, the same empty state it was
                // created with.
                adapter.setItems(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventTracker.onEvent(this, "Demo_Appoint_Page", "返回上一页");
        if (scheduleData != null) {
            scheduleData.unregisterListener(this);
        }
    }
}
