/*
 * Shows live broadcasts for a single category as a two-column grid, loaded from
 * "/ugc/livecast/get/sep/list". initData takes the category id from the "live_category" extra and
 * refuses to start without one. initViews sets the grid spacing, adds a thin spacer header, and
 * connects a LiveListAdapter and the query to the QueryGridView before refreshing it.
 */
package com.obvalia.livebroadcast;

import android.view.View;
import android.widget.AbsListView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.livebroadcast.model.LiveCastListModel;
import com.obvalia.utils.AndroidVersion;

import lib.framework.ui.base.activity.BaseActivity;
import lib.framework.ui.base.viewmodel.BroadcastingPresenter;

@Route(path = "/livecast/directbroadcasting/junior/main")
public class RendaVelDirectBroadcastingJuniorActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding> {

    private QueryGridView liveGridView;
    private LiveCastListModel liveListQuery;

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_rendavel_direct_broadcasting_junior;
    }

    @Override
    protected void getViews() {
        liveGridView = findViewById(R.id.qvDirectBroadcasting);
    }

    @Override
    protected boolean initData() {
        if (null == getIntent()) {
            return false;
        }

        // 0 is both the default for a missing extra and a rejected value, so callers must pass a
        // non-zero category id.
        int categoryId = getIntent().getIntExtra("live_category", 0);
        if (categoryId == 0) {
            return false;
        }

        liveListQuery = new LiveCastListModel("/ugc/livecast/get/sep/list");
        liveListQuery.setCategoryId(categoryId);
        return true;
    }

    @Override
    protected void initViews() {
        HeaderGridView gridView = (HeaderGridView) liveGridView.getRefreshableView();
        // One 15dp pixel value is used for the gaps between cells and for the left and right
        // padding, so the outer margins match the inner gaps; top and bottom padding stay 0.
        int spacingPx = AndroidVersion.dpToPx(15.0F, this);
        gridView.setHorizontalSpacing(spacingPx);
        gridView.setVerticalSpacing(spacingPx);
        gridView.setPadding(spacingPx, 0, spacingPx, 0);
        gridView.setNumColumns(2);
        gridView.setStretchMode(HeaderGridView.STRETCH_COLUMN_WIDTH);

        // An empty view 2dp tall that acts as a spacer above the first row.
        View headerView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidVersion.dpToPx(2.0F, this));
        headerView.setLayoutParams(params);
        gridView.addHeaderView(headerView);

        LiveListAdapter adapter = new LiveListAdapter(this, liveListQuery);
        adapter.setHeaderVisible(true);
        liveGridView.init(liveListQuery, adapter);
        liveGridView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
