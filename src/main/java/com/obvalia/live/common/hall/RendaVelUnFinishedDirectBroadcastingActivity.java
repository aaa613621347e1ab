/*
 * Lists unfinished live casts in a two-column grid; it is started through the static open helper,
 * as the hall fragment's "more" view does. initData has nothing to check, and initViews sets up
 * spacing and a spacer header, then builds and binds the list and refreshes it. The navigation
 * bar's right view routes to the "/search/livecast" search screen.
 */
package com.obvalia.live.common.hall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.live.common.model.RoomInfoList;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityUnFinishedLiveCastBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

public class RendaVelUnFinishedDirectBroadcastingActivity extends BaseBindingActivity<RendaVelViewModel, LivecastActivityUnFinishedLiveCastBinding> {

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
     */
    public static void open(Context context){
        context.startActivity(new Intent(context, RendaVelUnFinishedDirectBroadcastingActivity.class));
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_un_finished_live_cast;
    }

    @Override
    protected boolean initData() {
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

        View header = new View(RendaVelUnFinishedDirectBroadcastingActivity.this);
        header.setLayoutParams(new AbsListView.LayoutParams(-1, AndroidPlatformUtil.dpToPx( 2, this)));
        mBindingView.qvLiveCast.getRefreshableView().addHeaderView(header);

        // The list is held only in this local, with no finish listener, so no progress HUD is tied
        // to its load.
        RoomInfoList roomInfoList = new RoomInfoList("/ugc/livecast/get/sep/list/unfinish");
        DirectBroadcastingPlaybackAdapter adapter = new DirectBroadcastingPlaybackAdapter(this, roomInfoList);
        adapter.setPlaybackMode(true);
        mBindingView.qvLiveCast.init(roomInfoList, adapter);
        mBindingView.qvLiveCast.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onNavBarRightViewClick() {
        // The search screen is reached by route path through ARouter, not by a class reference.
        ARouter.getInstance().build("/search/livecast").navigation();
    }
}
