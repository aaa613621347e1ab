/*
 * Shows a two-column grid of live casts for a single category passed through the intent. initData
 * builds a LiveCastQuery for one path and sets its category. initViews lays out the grid, attaches
 * a LiveCastAdapter with dates shown, and starts the first load.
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

public class RendaVelDirectBroadcastingJuniorActivity extends BaseActivity {

    private QueryGridView gridView;
    private LiveCastQuery liveQuery;
    private int category;

    /**
     * The category id travels in the "live_category" extra, and a value of 0 makes initData fail.
     */
    public static void start(Context context, int category) {
        Intent intent = new Intent(context, RendaVelDirectBroadcastingJuniorActivity.class);
        intent.putExtra("live_category", category);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rendavel_direct_broadcasting_junior;
    }

    @Override
    protected boolean initData() {
        if (getIntent() == null){
            return false;
        }
        category = getIntent().getIntExtra("live_category", 0);
        // 0 is also the default when the extra is absent, so a missing category and a zero
        // category are both refused.
        if (category == 0){
            return false;
        }else {
            liveQuery = new LiveCastQuery("/ugc/livecast/get/sep/list");

            liveQuery.setCategory(category);
            return true;
        }
    }

    @Override
    protected void getViews() {
        gridView = (QueryGridView) findViewById(R.id.qvDirectBroadcasting);
    }

    @Override
    protected void initViews() {

        HeaderGridView headerGridView = (HeaderGridView) gridView.getRefreshableView();
        // The same 15dp value sets column spacing, row spacing and left and right padding, so the
        // outer edges match the gaps between cells.
        int margin = DeviceUtil.dp2px(15f, this);
        headerGridView.setHorizontalSpacing(margin);
        headerGridView.setVerticalSpacing(margin);
        headerGridView.setPadding(margin, 0, margin, 0);
        headerGridView.setNumColumns(2);
        headerGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // An empty, full-width 2dp header view puts a small gap above the first row. It needs
        // AbsListView.LayoutParams because the grid is its parent.
        View v = new View(this);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(2f, this)));
        headerGridView.addHeaderView(v);
        LiveCastAdapter adapter = new LiveCastAdapter(this, liveQuery);
        adapter.setShowDate(true);
        gridView.setQuery(liveQuery, adapter);
        gridView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
