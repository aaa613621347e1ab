/*
 * Lets the user pick filter labels and an optional class time range, then hands them back to the
 * caller as an activity result. launch starts the screen for a result. initData takes the label
 * groups from the home page's shared filter label list, and initViews adds one FilterGroup per
 * group to container c. The start and end pickers share one DateTimeDialog listener;
 * pickingStartTime is set just before each dialog opens and tells onDateTimeSet whether to fill
 * startTime or endTime. Confirming collects each group's selected label into a JSON array and
 * returns it with both times.
 */
package com.rendavel.customer;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rendavel.customer.databinding.ActivityServicerFilterBinding;
import com.rendavel.customer.filter.FilterGroup;
import com.rendavel.profile.domain.FilterLabelList;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.picker.configure.PickerOptions;
import com.obvalia.picker.dialog.DateTimeDialog;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ServicerFilterActivity extends BaseBindingActivity<RendaVelViewModel, ActivityServicerFilterBinding> implements View.OnClickListener, DateTimeDialog.DateTimeListener {



    /**
     * Raw list of FilterLabelList.LabelGroup items; it stays null until initData runs, and
     * initViews casts it back to that type.
     */
    private ArrayList labels = null;

    public static void launch(Activity context, int requestCode) {

        UMAnalyticsHelper.onEvent(context, "search_filter", "页面进入");

        Intent intent = new Intent(context, ServicerFilterActivity.class);
        // The chosen filters come back through onActivityResult of the given Activity, with this
        // request code.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected boolean initData() {
        // Reads the list held by CustomerHomePageFragment's companion, so that list must be loaded
        // before this screen starts.
        labels = CustomerHomePageFragment.Companion.getFilterLabelList().getLabelGroups();
        return true;
    }

    @Override
    protected void initViews() {
        // With no groups the container stays empty, and confirming returns an empty JSON array.
        if (labels != null && !labels.isEmpty()) {
            for (FilterLabelList.LabelGroup group : (ArrayList<FilterLabelList.LabelGroup>) labels) {
                FilterGroup filterGroup = new FilterGroup(this);
                filterGroup.setLabelGroup(group);
                mBindingView.c.addView(filterGroup);
            }
        }
    }

    /**
     * Both times are seconds since the epoch, with 0 meaning not picked; onDateTimeSet sets them
     * and the clear branch resets them.
     */
    private long startTime;
    private long endTime;

    /**
     * Set by the click that opens a picker and read in onDateTimeSet to route the chosen date.
     */
    private boolean pickingStartTime;

    @Override
    public void onClick(View v) {
        if (R.id.a == v.getId()) {
            // only one of the two times has been picked
            if (startTime + endTime != 0L && startTime * endTime == 0L) {
                // Since the times are never negative, a non-zero sum with a zero product means
                // exactly one is set: start 5 and end 0 give sum 5 and product 0. The message is
                // string n when the start is missing and string o otherwise, and no result is
                // sent.
                String message = startTime == 0 ? getString(R.string.n) : getString(R.string.o);
                SDAlertDlg.showAlert(message,this, null).setConfirmText(getString(R.string.i)).setCancelable(false).setConfirmColor(R.color.d);
                return;
            }
            // Logged only when both times are set.
            if (startTime * endTime != 0) {
                UMAnalyticsHelper.onEvent(this, "search_filter", "筛选上课时间成功");
            }
            JSONArray array = new JSONArray();
            // Walks container c and keeps only FilterGroup children with a non-empty selection, so
            // a group with no choice adds nothing.
            for (int i = 0, count = mBindingView.c.getChildCount(); i < count; i++) {
                View childAt = mBindingView.c.getChildAt(i);
                if (childAt instanceof FilterGroup) {
                    FilterGroup group = (FilterGroup) childAt;
                    String label = group.getSelectedItem();
                    if (!TextUtils.isEmpty(label)) {
                        array.put(label);
                    }
                }
            }
            Intent result = new Intent();
            // Labels travel as JSON text; the times stay in seconds and are 0 when unset.
            result.putExtra("array", array.toString());
            result.putExtra("starttime", startTime);
            result.putExtra("endtime", endTime);
            setResult(RESULT_OK, result);
            finish();
        }else if (R.id.Z == v.getId()){
            UMAnalyticsHelper.onEvent(this, "search_filter", "筛选上课时间功能点击");
            pickingStartTime = true;
            // Opens at the last picked start time (seconds turned back into milliseconds) or at
            // now, and that moment is also the earliest date that can be chosen.
            Date now = new Date(startTime > 0 ? startTime * 1000 : System.currentTimeMillis());
            // The latest date is 365L*24*3600*1000 = 31,536,000,000 ms after the initial one; the
            // L keeps the product from overflowing int.
            new DateTimeDialog.Builder(this)
                    .setDialogType(2)
                    .setPickerOptions(new PickerOptions.Builder()
                            .setInitial(now).setMinDate(now).setMaxDate(new Date(now.getTime() + 365L * 24 * 3600 * 1000))
                            .is24Hour(false)
                            .showHalfHour(false).build())
                    .setDateTimeListener(this)
                    .build();
        }else if (R.id.P == v.getId()){
            pickingStartTime = false;
            UMAnalyticsHelper.onEvent(this, "search_filter", "筛选上课时间功能点击");
            // Same picker as for the start time, but seeded from endTime.
            Date now = new Date(endTime > 0 ? endTime * 1000 : System.currentTimeMillis());
            new DateTimeDialog.Builder(this)
                    .setDialogType(2)
                    .setPickerOptions(new PickerOptions.Builder()
                            .setInitial(now).setMinDate(now).setMaxDate(new Date(now.getTime() + 365L * 24 * 3600 * 1000))
                            .is24Hour(false)
                            .showHalfHour(false).build())
                    .setDateTimeListener(this)
                    .build();
        }else if (R.id.M == v.getId()) {
            // Clearing resets both times to 0, so confirming sends no time range, and empties both
            // shown times.
            startTime = 0;
            endTime = 0;
            mBindingView.i.setText("");
            mBindingView.h.setText("");
        }
    }

    @Override
    public void onDateTimeSet(Date date, String label) {
        if (pickingStartTime) {
            // Stores whole seconds and drops the milliseconds; multiplying by 1000 gives the value
            // to format.
            startTime = date.getTime() / 1000;
            mBindingView.i.setText(TimeUtil.formatDateTime(startTime * 1000));
        } else {
            endTime = date.getTime() / 1000;
            mBindingView.h.setText(TimeUtil.formatDateTime(endTime * 1000));
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.g.setOnClickListener(this);
        mBindingView.i.setOnClickListener(this);
        mBindingView.h.setOnClickListener(this);
        mBindingView.b.setOnClickListener(this);
        mBindingView.b.setOnClickListener(this);
    }
}
