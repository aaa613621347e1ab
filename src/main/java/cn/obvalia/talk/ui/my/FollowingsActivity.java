/*
 * Shows the teachers the user follows as a three-column grid. A RecommendModel created in
 * initVariables is shared by the FilterServicerAdapter and the QueryGridView, which initData binds
 * to both. The grid is reloaded on every resume, but only while an account is logged in.
 */
package cn.obvalia.talk.ui.my;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.list.RefreshableGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.DeviceUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.list.RecommendModel;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.homepage.FilterServicerAdapter;

public class FollowingsActivity extends BaseActivity {
    private RecommendModel recommendModel;
    private QueryGridView servicerGrid;

    public static void start(Context context) {
        Intent starter = new Intent(context, FollowingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_servicer_list;
    }

    @Override
    protected boolean initVariables() {
        recommendModel = new RecommendModel();
        return true;
    }

    @Override
    protected void initViews() {
        servicerGrid = (QueryGridView) findViewById(R.id.qvServicerRecommend);
    }

    @Override
    protected void initData() {
        titleBar.setLeftText(getString(R.string.my_activity_favourite));
        // Resource id 0 is passed for the right-hand image, and the back view gets its own click
        // listener built with this activity.
        titleBar.setRightImageResource(0);
        titleBar.setBackViewVisible(true);
        titleBar.getBackView().setOnClickListener(new BackClickListener(this));
        // 2 dp, converted to pixels for this device, is used for both the horizontal and the
        // vertical gap between cells.
        int spacing = DeviceUtil.dp(2, this);

        RefreshableGridView gridView = (RefreshableGridView) servicerGrid.getRefreshableView();
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);

        FilterServicerAdapter adapter = new FilterServicerAdapter(this, recommendModel);
        servicerGrid.init(recommendModel, adapter);
        // Further pages are requested once the last item scrolls into view.
        servicerGrid.setLoadMoreOnLastItemVisible(true);

    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users skip the reload.
        if (!AppInstance.getAccount().isLogout()) {
            servicerGrid.refresh();
        }
    }
}
