/*
 * Lists the live time lengths to choose from, under a header with the stop prompt. start passes
 * the booked length as "time_length" and opens the screen for a result. initData builds a
 * CourseTimeLengthAdapter with that length, and initViews adds the header and then the adapter.
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import com.obvalia.baselogic.utils.HeaderTextViewUtil;
import com.obvalia.course.create.CourseTimeLengthAdapter;
import com.obvalia.utils.event.EventListener;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class SelectTimeLengthActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> implements EventListener {

    public static void start(Activity activity, int bookedTimeLength, int requestCode) {
        Intent intent = new Intent(activity, SelectTimeLengthActivity.class);
        intent.putExtra("time_length", bookedTimeLength);
        activity.startActivityForResult(intent, requestCode);
    }

    private CourseTimeLengthAdapter timeLengthAdapter;
    private ListView timeLengthList;

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_live_time_lenght;
    }

    @Override
    protected void getViews() {
        timeLengthList = findViewById(R.id.lvTimeLength);
    }

    @Override
    protected boolean initData() {
        // Uses 180 when the caller passed no "time_length" extra.
        int timeLength = getIntent().getIntExtra("time_length", 180);
        timeLengthAdapter = new CourseTimeLengthAdapter(this, null, 0, timeLength);
        return true;
    }

    @Override
    protected void initViews() {
        // The header goes in before setAdapter, because ListView on older Android versions throws
        // if a header is added after the adapter is set.
        timeLengthList.addHeaderView(HeaderTextViewUtil.createHeaderView(this, getString(R.string.direct_broadcasting_stop_prompt)));
        timeLengthList.setAdapter(timeLengthAdapter);
    }

    @Override
    protected void registerListeners() {

    }
}
