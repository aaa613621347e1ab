/*
 * Lets the user pick label items and an optional start/end time range, then returns them to the
 * calling activity as a result. startForResult logs an entry event and launches the screen.
 * initData loads the label groups, initViews adds one LabelGroupView per group to labelContainer,
 * and onClick handles everything else. A picked date comes back through a(Date, String), which
 * writes it into startTime or endTime depending on isPickingStart, the flag set by whichever time
 * view was tapped. Both times are kept in seconds with 0 meaning not chosen, and commit refuses a
 * range that has only one end set.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.TimeUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.search.filter.LabelGroup;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.LabelGroupView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ServicerFilterActivity extends BaseActivity implements View.OnClickListener,
        com.github.jjobes.slidedatetimepicker.d_2 {
    private ArrayList<LabelGroup> labelGroups;
    private Button commitButton;
    private View filterView;
    private TextView clearView;
    private TextView startTimeView;
    private TextView endTimeView;
    private LinearLayout labelContainer;
    /**
     * Set just before the picker is opened, so that a(Date, String) knows which field the chosen
     * date belongs to.
     */
    private boolean isPickingStart;
    /**
     * Seconds since the epoch; 0 means unset, and both the commit check and the picker's default
     * date rely on that.
     */
    private long startTime, endTime;

    public static void startForResult(Activity activity, int requestCode) {
        EventTracker.track(activity, "search_filter", "页面进入");
        Intent intent = new Intent(activity, ServicerFilterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_filter;
    }

    @Override
    protected boolean initData() {
        labelGroups = AppContext.labelConfig().getLabelGroups();
        return true;
    }

    @Override
    protected void getViews() {
        filterView = findViewById(R.id.vgFilter);
        labelContainer = (LinearLayout) findViewById(R.id.content);
        commitButton = (Button) findViewById(R.id.btnCommit);
        clearView = (TextView) findViewById(R.id.tvClear);
        startTimeView = (TextView) findViewById(R.id.tvStartTime);
        endTimeView = (TextView) findViewById(R.id.tvEndTime);
    }

    @Override
    protected void initViews() {
        // With no groups configured the container stays empty, and commit then returns an empty
        // array.
        if (labelGroups != null && labelGroups.size() > 0) {
            for (LabelGroup labelGroup : labelGroups) {
                LabelGroupView groupView = new LabelGroupView(this);
                groupView.setLabelGroup(labelGroup);
                labelContainer.addView(groupView);
            }
        }
    }

    @Override
    protected void registerListeners() {
        clearView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btnCommit == v.getId()) {
            // only one of start and end time has been picked
            if (startTime + endTime != 0L && startTime * endTime == 0L) {
                // The first tip is shown when the start time is the missing one, the second when
                // the end time is missing.
                String hint = startTime == 0l ? getString(R.string.time_filter_input_tip1) :
                        getString(R.string.time_filter_input_tip2);
                SDAlertDlg.showAlertDlg(hint, this, null).setConfirmText(getString(R.string.dialog_button_i_see))
                        .setCancelable(false)
                        .setConfirmColor(R.color.main_green);
                return;
            }

            // Only a complete range is tracked as a successful time filter.
            if (startTime * endTime != 0L) {
                EventTracker.track(this, "search_filter", "筛选上课时间成功");
            }

            JSONArray jsonArray = new JSONArray();
            // Reads the current selection from each LabelGroupView child, skipping any other child
            // views and any group with nothing selected.
            int count = labelContainer.getChildCount();
            for (int i = 0; i < count; ++i) {
                View view = labelContainer.getChildAt(i);
                if (view instanceof LabelGroupView) {
                    LabelGroupView labelGroupView = (LabelGroupView) view;
                    String itemId = labelGroupView.getSelectedItem();
                    if (!TextUtils.isEmpty(itemId)) {
                        jsonArray.put(itemId);
                    }
                }
            }

            Intent intent = new Intent();
            // The ids travel as a JSON array string under "array", with the two times in seconds
            // under "starttime" and "endtime", each 0 when unset.
            intent.putExtra("array", jsonArray.toString());

            intent.putExtra("starttime", startTime);
            intent.putExtra("endtime", endTime);

            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (R.id.tvStartTime == v.getId()) {
            EventTracker.track(this, "search_filter", "筛选上课时间功能点击");
            isPickingStart = true;
            // The stored value is in seconds, so it is scaled to milliseconds; with nothing chosen
            // yet the picker opens at the current time.
            Date startDate = new Date(startTime > 0 ? startTime * 1000 : System.currentTimeMillis());
            new com.github.jjobes.slidedatetimepicker.e.a_2(getSupportFragmentManager())
                    .a(this)
                    .a(startDate)
                    .a(false)
                    .a(getResources().getColor(R.color.main_green))
                    .a()
                    .a();
        } else if (R.id.tvEndTime == v.getId()) {
            // Same as the start branch but for endTime; clearing isPickingStart makes the picked
            // date land in the end field.
            isPickingStart = false;
            EventTracker.track(this, "search_filter", "筛选上课时间功能点击");
            Date endDate = new Date(endTime > 0 ? endTime * 1000 : System.currentTimeMillis());
            new com.github.jjobes.slidedatetimepicker.e.a_2(getSupportFragmentManager())
                    .a(this)
                    .a(endDate)
                    .a(false)
                    .a(getResources().getColor(R.color.main_green))
                    .a()
                    .a();
        } else if (R.id.tvClear == v.getId()) {
            // Returning both times to 0 makes commit treat the time filter as absent.
            startTime = 0;
            endTime = 0;
            startTimeView.setText("");
            endTimeView.setText("");
        }
    }

    @Override
    public void a(Date date, String tag) {
        if (isPickingStart) {
            // Integer division drops the milliseconds, e.g. 1700000000123 ms is stored as
            // 1700000000 s; the label is formatted from that value scaled back to milliseconds.
            startTime = date.getTime() / 1000;
            startTimeView.setText(TimeUtil.formatDateTime(startTime * 1000));
        } else {
            endTime = date.getTime() / 1000;
            endTimeView.setText(TimeUtil.formatDateTime(endTime * 1000));
        }
    }

    /**
     * Has no effect in this screen.
     */
    @Override
    public void a() {

    }
}
