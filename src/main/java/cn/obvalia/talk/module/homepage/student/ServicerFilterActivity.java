/*
 * Lets the user choose label filters and an optional start and end time, then hands them back to
 * the caller as an activity result. Label groups from the shared label manager each become a
 * LabelGroupView in the container. Time views hand this activity to an i_2 builder. F1 writes the
 * Date it receives into the start or end field, chosen by pickingStartTime. Commit checks the
 * times, gathers the selections and times into the result intent, and closes the screen.
 */
package cn.obvalia.talk.module.homepage.student;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.filter.LabelGroupView;

import com.github.jjobes.slidedatetimepicker.h_2;
import com.github.jjobes.slidedatetimepicker.i_2;
import com.obvalia.utils.TimeUtil;

import lib.talk.app.R;
import lib.talk.app.stats.event.EventTracker;
import shared.talk.servicer.data.model.label.LabelGroup;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ServicerFilterActivity extends BaseActivity implements View.OnClickListener,
        h_2 {
    /**
     * May be null or empty, in which case no group views are added.
     */
    private ArrayList<LabelGroup> filterItems;
    private LinearLayout filterContainer;
    private Button commitButton;
    private View filterPanel;
    private TextView clearButton;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Set just before a builder is shown for a time view; F1 reads it to pick the field it fills.
     */
    private boolean pickingStartTime;
    /**
     * Both times are held in whole seconds, with 0 meaning not set; they start at 0 and the clear
     * view resets them.
     */
    private long startTime;
    private long endTime;

    /**
     * Records the entry event, then opens this screen for a result; the caller gets the extras
     * built in onClick under requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        EventTracker.onEvent(activity, "search_filter", "页面进入");
        Intent intent = new Intent(activity, ServicerFilterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void F1(Date date, String tag) {
        if (pickingStartTime) {
            startTime = date.getTime() / 1000;
            startTimeView.setText(TimeUtil.formatTime(startTime * 1000));
        } else {
            endTime = date.getTime() / 1000;
            endTimeView.setText(TimeUtil.formatTime(endTime * 1000));
        }
    }

    @Override
    public void b3() {
        // do nothing
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_filter;
    }

    @Override
    protected void getViews() {
        filterPanel = findViewById(R.id.vgFilter);
        filterContainer = (LinearLayout) findViewById(R.id.content);
        commitButton = (Button) findViewById(R.id.btnCommit);
        clearButton = (TextView) findViewById(R.id.tvClear);
        startTimeView = (TextView) findViewById(R.id.tvStartTime);
        endTimeView = (TextView) findViewById(R.id.tvEndTime);
    }

    @Override
    protected boolean initData() {
        filterItems = AppInstances.getLabelManager().getLabelGroups();
        return true;
    }

    @Override
    protected void initViews() {
        // One LabelGroupView per group in list order; onClick reads the selections back from these
        // children.
        if (filterItems != null && filterItems.size() > 0) {
            for (LabelGroup item : filterItems) {
                LabelGroupView filterView = new LabelGroupView(this);
                filterView.setLabelGroup(item);
                filterContainer.addView(filterView);
            }
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        if (R.id.btnCommit == v.getId()) {
            // True when exactly one time is set. E.g. startTime 5000 and endTime 0 give sum 5000
            // and product 0, so the dialog shows tip2 and nothing is returned. Both zero or both
            // set passes on.
            if ((startTime + endTime != 0) && (endTime * startTime == 0)) {
                String tip;
                if (startTime == 0) {
                    tip = getString(R.string.time_filter_input_tip1);
                } else {
                    tip = getString(R.string.time_filter_input_tip2);
                }
                AlertDialogUtil dialog = AlertDialogUtil.show(tip, this, null);
                dialog.setConfirmText(getString(R.string.dialog_button_i_see));
                dialog.setCancelable(false);
                dialog.setConfirmColor(R.color.main_green);
                return;
            }

            // The time filter counts as used only when both times are set.
            if (startTime * endTime != 0) {
                EventTracker.onEvent(this, "search_filter", "筛选上课时间成功");
            }

            // Only LabelGroupView children with a non-empty selection are added, in container
            // order, so the array may be empty.
            JSONArray array = new JSONArray();
            int childCount = filterContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = filterContainer.getChildAt(i);
                if (view instanceof LabelGroupView) {
                    LabelGroupView filterItem = (LabelGroupView) view;
                    String item = filterItem.getSelectedItem();
                    if (!TextUtils.isEmpty(item)) {
                        array.put(item);
                    }
                }
            }

            Intent intent = new Intent();
            // Times go out in seconds; 0 means that bound was never set or was cleared.
            intent.putExtra("array", array.toString());
            intent.putExtra("starttime", startTime);
            intent.putExtra("endtime", endTime);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (R.id.tvStartTime == v.getId()) {
            EventTracker.onEvent(this, "search_filter", "筛选上课时间功能点击");
            // Must be set before the builder is shown so F1 writes to startTime.
            pickingStartTime = true;
            i_2.b builder = new i_2.b(getSupportFragmentManager());
            builder.e(this);
            // Starts from the stored time converted back to milliseconds, or the current time when
            // none is set.
            builder.c(new Date(startTime > 0 ? startTime * 1000 : System.currentTimeMillis()));
            builder.d(false);
            builder.b(getResources().getColor(R.color.main_green));
            builder.a().q();
        } else if (R.id.tvEndTime == v.getId()) {
            pickingStartTime = false;
            EventTracker.onEvent(this, "search_filter", "筛选上课时间功能点击");
            i_2.b builder = new i_2.b(getSupportFragmentManager());
            builder.e(this);
            builder.c(new Date(endTime > 0 ? endTime * 1000 : System.currentTimeMillis()));
            builder.d(false);
            builder.b(getResources().getColor(R.color.main_green));
            builder.a().q();
        } else if (R.id.tvClear == v.getId()) {
            // Clears only the times; selections in the group views are kept.
            startTime = 0;
            endTime = 0;
            startTimeView.setText("");
            endTimeView.setText("");
        }
    }

    @Override
    protected void registerListeners() {
        clearButton.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }
}
