/*
 * Route-registered screen listing live-cast rooms of one category, read from the "live_category"
 * extra, in a two-column grid. initData creates the RoomInfoList and returns false when there is
 * no intent or the category is 0, which is also what a missing extra yields. initViews reads
 * roomInfoList, so it relies on initData having set it. It applies 15dp spacing, adds a 2dp spacer
 * header, binds the list through the adapter and starts the first load.
 */
package com.obvalia.live.common.hall;

import android.view.View;
import android.widget.AbsListView;

import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.live.common.model.RoomInfoList;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityRendavelDirectBroadcastingJuniorBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

@Route(path = "/livecast/directbroadcasting/junior/main")
public class RendaVelDirectBroadcastingJuniorActivity extends BaseBindingActivity<RendaVelViewModel, LivecastActivityRendavelDirectBroadcastingJuniorBinding> {

    private RoomInfoList roomInfoList;

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_rendavel_direct_broadcasting_junior;
    }

    @Override
    protected boolean initData() {
        if (null == getIntent()) {
            return false;
        }
        int category = getIntent().getIntExtra("live_category", 0);
        // Here 0 means no category was given, so nothing is built.
        if (category == 0) {
            return false;
        }
        // The general list endpoint is used and narrowed by the category.
        roomInfoList = new RoomInfoList("/ugc/livecast/get/sep/list");
        roomInfoList.setCategory(category);

        return true;
    }

    @Override
    protected void initViews() {
        GridRecycleView gridRecycleView = mBindingView.qvLiveCast.getRefreshableView();
        int spacing = AndroidPlatformUtil.dpToPx( 15, this);
        gridRecycleView.setHorizontalSpacing(spacing);
        gridRecycleView.setVerticalSpacing(spacing);
        gridRecycleView.setPadding(spacing, 0, spacing, 0);
        gridRecycleView.setNumColumns(2);
        View header = new View(RendaVelDirectBroadcastingJuniorActivity.this);
        header.setLayoutParams(new AbsListView.LayoutParams(-1, AndroidPlatformUtil.dpToPx( 2, this)));
        gridRecycleView.addHeaderView(header);
        DirectBroadcastingPlaybackAdapter adapter = new DirectBroadcastingPlaybackAdapter(RendaVelDirectBroadcastingJuniorActivity.this, roomInfoList);
        // Playback mode is set to true, as the hall fragment does for its live, non-replay lists.
        adapter.setPlaybackMode(true);
        mBindingView.qvLiveCast.init(roomInfoList, adapter);

        // Refreshes through the query view, which was just given the list in init.
        mBindingView.qvLiveCast.refresh();
    }

    @Override
    protected void registerListeners() {
    }
}
