/*
 * Lets the user choose bookable time slots for one weekday and save them. The static start method
 * logs an entry event and passes the weekday as an intent extra. parseIntent reads it back, and
 * setupContent builds the grid adapter from the schedule manager's slots for that weekday, so
 * setupContent depends on parseIntent having run first. The right title-bar action either closes
 * the screen or hands the adapter's slots to TimeSlotSaver with a SaveTimeSlotCallback bound to
 * this activity.
 */
package cn.obvalia.talk.ui.appointment;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.util.AndroidUtil;
import cn.cydevex.util.TimeUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.common.ToastUtil;
import cn.obvalia.talk.model.schedule.TimeSlot;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.operation.TimeSlotSaver;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class ScheduleTableSettingActivity extends BaseActivity {
    private GridViewWithHeaderAndFooter scheduleGrid;
    private TimeSlotAdapter adapter;

    private int weekday;

    /**
     * Callers must pass a non-negative weekday, because parseIntent rejects the -1 default and any
     * other negative value.
     */
    public static void start(Context context, int weekday) {
        EventTracker.onEvent(context, "set_reserve_time", "页面进入");
        Intent intent = new Intent(context, ScheduleTableSettingActivity.class);
        intent.putExtra("weekday", weekday);
        context.startActivity(intent);
    }

    /**
     * Builds a full-width header row that shows the user's current time zone, with 30dp of top
     * padding and 15dp of bottom padding; AbsListView.LayoutParams are used because the view sits
     * inside a list-type grid.
     */
    private TextView createTimeZoneHeader() {
        TextView tvHeader = new TextView(this);
        tvHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        tvHeader.setPadding(0, AndroidUtil.dpToPx(30, this), 0, AndroidUtil.dpToPx(15, this));
        tvHeader.setTextColor(getResources().getColor(R.color.text_color_92));
        tvHeader.setBackgroundColor(getResources().getColor(R.color.white));
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        tvHeader.setText(getString(R.string.time_zone_prompt, TimeUtil.currentTimeZone()));
        return tvHeader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_table_setting;
    }

    @Override
    protected boolean parseIntent() {
        // A missing extra yields -1, so parseIntent returns false, while weekday 0 is accepted.
        weekday = getIntent().getIntExtra("weekday", -1);
        return weekday >= 0;
    }

    @Override
    protected void initViews() {
        scheduleGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gvSchedules);
    }

    @Override
    protected void setupContent() {
        titleBar.setLeftText(getString(R.string.my_reserve_time_open_set));

        // A blank 5dp-tall view that is passed to the grid alongside the time-zone header.
        View mHeaderPadding = new View(this);
        mHeaderPadding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                .MATCH_PARENT, AndroidUtil.dpToPx(5, this)));

        scheduleGrid.a(createTimeZoneHeader());
        scheduleGrid.b(mHeaderPadding);

        // The adapter gets the weekday's slots plus the flag true, and its slot list is what
        // onRightClick later scans or saves.
        adapter = new TimeSlotAdapter(this, AppInstance.getScheduleManager().
                getTimeSlots(weekday), true);
        scheduleGrid.setAdapter(adapter);

    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onRightClick() {
        // Without pending edits, leave only if at least one slot is selected
        if (!adapter.isEditable()) {
            // The scan stops at the first selected slot; an empty slot list leaves the flag false,
            // so the user gets a toast and stays on the screen.
            boolean timeSlotSeleted = false;
            for (TimeSlot timeSlot : adapter.getTimeSlots()) {
                if (timeSlot.isSelected()) {
                    timeSlotSeleted = true;
                    break;
                }
            }
            if (timeSlotSeleted) {
                finish();
            } else {
                ToastUtil.show(getString(R.string.my_reserve_commit_without_time));
            }
            return;
        }

        // When the adapter is editable, saving is delegated and this method does not finish the
        // activity itself, so what happens after the save is up to SaveTimeSlotCallback.
        TimeSlotSaver.save(this, adapter.getTimeSlots(), new SaveTimeSlotCallback(this));
    }

}
