/*
 * Shows the user's schedule table day by day. A ScheduleTable is loaded once, and a horizontal
 * strip of dates and a pager of ScheduleDayFragment pages, one per day, are kept on the same
 * position; the fragments read the table through getScheduleTable. onCreate registers for updates,
 * locks the screen and starts the load. onAppointmentChanged unlocks it, hands the days to both
 * views and returns to the first day. Selecting a date moves the pager, and a page change moves
 * the date strip and updates the prev/next arrows.
 */
package cn.obvalia.talk.ui.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.m;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.list.BaseList;
import cn.cydevex.ui.widget.ActivityLockHelper;
import cn.cydevex.ui.widget.RelativeLayoutFlingOut;
import cn.cydevex.util.TimeZoneUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.reserve.ScheduleTable;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.Analytics;

public class MyScheduleTableActivity extends BaseActivity implements View.OnClickListener, BaseList.OnUpdateListener,
        ScheduleDateAdapter.DateSelectListener, ScheduleDayFragment.ScheduleTableProvider {
    private TextView titlePrompt;
    private RecyclerView dateList;
    private ImageView nextButton;
    private ImageView prevButton;
    private ViewPager pager;
    private m pagerAdapter;
    private ScheduleDateAdapter dateAdapter;
    /**
     * Created in initData. onCreate uses it right after super.onCreate returns, so it must exist
     * by then.
     */
    private ScheduleTable scheduleTable;

    public static void start(Context context) {
        Analytics.logEvent(context, "set_reserve_table", "页面进入");
        context.startActivity(new Intent(context, MyScheduleTableActivity.class));
    }

    @Override
    protected boolean initData() {
        scheduleTable = new ScheduleTable();
        // The adapter is built from the days available before any load. It is only attached to
        // dateList in onAppointmentChanged.
        dateAdapter = new ScheduleDateAdapter(this, scheduleTable.getDays());
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_schedule_table;
    }

    @Override
    protected void getViews() {
        titlePrompt = (TextView) findViewById(R.id.tvPrompt);
        dateList = (RecyclerView) findViewById(R.id.hlvAvailableDates);
        pager = (ViewPager) findViewById(R.id.viewPager);
        nextButton = (ImageView) findViewById(R.id.imvNext);
        prevButton = (ImageView) findViewById(R.id.imvPrev);
    }

    @Override
    protected void initViews() {
        titlePrompt.setText(getString(R.string.time_zone_prompt, TimeZoneUtil.getTimeZoneName()));
        ((RelativeLayoutFlingOut) findViewById(R.id.rootView)).setFlingOutEnable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.a(0);
        dateList.setLayoutManager(layoutManager);
        // Pages are created on demand for each position, and getCount follows the current day
        // list. This is why onAppointmentChanged calls notifyDataSetChanged after new data
        // arrives.
        pagerAdapter = new m(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ScheduleDayFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return scheduleTable.getDays().size();
            }
        };
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void registerListeners() {
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        dateAdapter.setOnDateSelectListener(this);
        pager.addOnPageChangeListener(new ViewPager.c_2() {
            @Override
            public void a(int position) {
                // A page change drives the strip: the selected date and scroll position follow the
                // pager, then the arrows are recomputed.
                dateAdapter.setSelectedPosition(position);
                dateList.a(position);
                updateArrows();
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleTable.addListener(this);
        // The lock is released in onAppointmentChanged once the table reports an update.
        ActivityLockHelper.lock(this);
        scheduleTable.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the table from calling into a destroyed activity.
        scheduleTable.removeListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The arrow pointing the other way is always shown. The pressed arrow hides itself only
        // when there is no further date: pressing next on the last day leaves the selection there
        // and hides next.
        if (R.id.imvNext == viewId) {
            prevButton.setVisibility(View.VISIBLE);
            if (dateAdapter.hasNext()) {
                // Only the date adapter's selection and the strip's position change here; the
                // pager is not moved directly.
                int newPosition = dateAdapter.getSelectedPosition() + 1;
                dateAdapter.setSelectedPosition(newPosition);
                dateList.a(newPosition);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        } else if (R.id.imvPrev == viewId) {
            nextButton.setVisibility(View.VISIBLE);
            if (dateAdapter.hasPrevious()) {
                int newPosition = dateAdapter.getSelectedPosition() - 1;
                dateAdapter.setSelectedPosition(newPosition);
                dateList.a(newPosition);
            } else {
                prevButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateArrows() {
        // Each arrow's visibility mirrors whether the date adapter has a date on that side.
        if (dateAdapter.hasNext()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
        if (dateAdapter.hasPrevious()) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDateSelected(int position) {
        // Moving the pager also fires the page-change listener registered above, which syncs the
        // date strip and arrows.
        pager.setCurrentItem(position);
    }

    @Override
    public ScheduleTable getScheduleTable() {
        return scheduleTable;
    }

    @Override
    public void onAppointmentChanged() {
        // Checked first so that an update arriving when the screen is not locked, such as a later
        // reload, does not unlock again.
        if (ActivityLockHelper.isLocked(this)) {
            ActivityLockHelper.unlock(this);
        }
        dateAdapter.setDates(scheduleTable.getDays());
        // Setting the adapter, rather than notifying it, is also the first time the strip is
        // attached.
        dateList.setAdapter(dateAdapter);
        pagerAdapter.notifyDataSetChanged();
        // After new data the view always returns to the first day. Prev is hidden because day 0
        // has nothing before it, while next is left as it was.
        pager.setCurrentItem(0, true);
        prevButton.setVisibility(View.INVISIBLE);
    }
}
