/*
 * Shows a two-column grid of live casts from the "/ugc/livecast/get/sep/list/unfinish" path with
 * no category filter, and opens live cast search from the nav bar's right view. Unlike the
 * category grid, the query and adapter are created in initViews and kept in fields, while initData
 * does nothing.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.DeviceUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCastQuery;
import cn.obvalia.talk.module.search.SearchLiveCastActivity;

public class RendaVelUnFinishedDirectBroadcastingActivity extends BaseActivity  {

    private QueryGridView gridView;
    private LiveCastAdapter adapter;
    private LiveCastQuery liveQuery;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RendaVelUnFinishedDirectBroadcastingActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_un_finished_live_cast;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        gridView = (QueryGridView) findViewById(R.id.qvLiveCast);
    }


    @Override
    protected void initViews() {
        HeaderGridView headerGridView = (HeaderGridView) gridView.getRefreshableView();
        // One 15dp value sets both the spacing and the side padding, so gutters and margins line
        // up across the two stretched columns.
        int margin = DeviceUtil.dp2px(15f, this);
        headerGridView.setHorizontalSpacing(margin);
        headerGridView.setVerticalSpacing(margin);
        headerGridView.setPadding(margin, 0, margin, 0);
        headerGridView.setNumColumns(2);
        headerGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // An empty 2dp header row adds a small top gap before the first grid row.
        View v = new View(this);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(2f, this)));
        ((HeaderGridView) gridView.getRefreshableView()).addHeaderView(v);
        // The query is built here, so it exists only after initViews has run.
        liveQuery = new LiveCastQuery("/ugc/livecast/get/sep/list/unfinish");
        adapter = new LiveCastAdapter(this, liveQuery);
        adapter.setShowDate(true);
        gridView.setQuery(liveQuery, adapter);
        gridView.refresh();
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Each tap on the right view opens search with an empty string argument.
        SearchLiveCastActivity.start(this, "");
    }

    @Override
    protected void registerListeners() {

    }
}
