/*
 * Shows the caller's unfinished live broadcasts as a two-column grid, loaded from
 * "/ugc/livecast/get/sep/list/unfinish". It needs no intent data, so initData always succeeds.
 * initViews sets up the grid spacing and a 2dp spacer header, builds the query and adapter, then
 * hands them to the QueryGridView and refreshes it.
 */
package com.obvalia.livebroadcast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;

import com.obvalia.livebroadcast.model.LiveCastListModel;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.event.EventListener;

import lib.framework.ui.base.activity.BaseActivity;
import lib.framework.ui.base.viewmodel.BroadcastingPresenter;

public class RendaVelUnFinishedDirectBroadcastingActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding> implements EventListener {

    /**
     * Launches with no extras; the screen needs no input.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RendaVelUnFinishedDirectBroadcastingActivity.class);
        context.startActivity(intent);
    }

    private QueryGridView liveGridView;

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_un_finished_live_cast;
    }

    @Override
    protected void getViews() {
        liveGridView = findViewById(R.id.qvLiveCast);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        HeaderGridView gridView = (HeaderGridView) liveGridView.getRefreshableView();
        // One 15dp pixel value is used for the cell gaps and the side padding, so the edge margins
        // equal the gaps between columns.
        int spacingPx = AndroidVersion.dpToPx(15.0F, this);
        gridView.setHorizontalSpacing(spacingPx);
        gridView.setVerticalSpacing(spacingPx);
        gridView.setPadding(spacingPx, 0, spacingPx, 0);
        gridView.setNumColumns(2);
        gridView.setStretchMode(HeaderGridView.STRETCH_COLUMN_WIDTH);
        // A blank header 2dp tall that puts a small gap above the first row.
        View headerView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidVersion.dpToPx(2.0F, this));
        headerView.setLayoutParams(params);
        ((HeaderGridView) liveGridView.getRefreshableView()).addHeaderView(headerView);
        // The query lives only in this method; the grid view and the adapter are the only holders
        // of it.
        LiveCastListModel query = new LiveCastListModel("/ugc/livecast/get/sep/list/unfinish");
        LiveListAdapter adapter = new LiveListAdapter(this, query);
        adapter.setHeaderVisible(true);
        liveGridView.init(query, adapter);
        liveGridView.refresh();
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Passes the "/talk/search/livecast" path to the router and calls navigation() on what it
        // returns.
        i.a.a.a.d.a.c().a("/talk/search/livecast").navigation();
    }

    @Override
    protected void registerListeners() {

    }
}
