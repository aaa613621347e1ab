/*
 * Shows a three-column grid of servicers filtered by a single FilterLabel, passed as the "label"
 * extra and used as the title. initParams builds a FilterServicerQuery from a one-element JSON
 * array holding the label id. initData binds that query to the grid through FilterServicerAdapter.
 * onResume refreshes the grid only while no user is logged in.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.DisplayUtils;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.filter.FilterLabel;
import cn.obvalia.talk.model.servicer.FilterServicerQuery;
import cn.obvalia.talk.ui.base.BaseActivity;

import org.json.JSONArray;

public class RecommendFilterServicerActivity extends BaseActivity {
    private QueryGridView gridView;
    private FilterServicerQuery servicerQuery;
    private FilterLabel filterLabel = null;

    public static void start(Context context, FilterLabel filterLabel) {
        Intent intent = new Intent(context, RecommendFilterServicerActivity.class);
        // The extra is added only for a non-null label; without it initParams returns false.
        if (null != filterLabel) {
            intent.putExtra("label", filterLabel);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_servicer_list;
    }

    @Override
    protected boolean initParams() {
        filterLabel = (FilterLabel) getIntent().getSerializableExtra("label");
        if (null == filterLabel) {
            return false;
        }
        JSONArray labels = new JSONArray();
        // Only the label's id is sent, so an id of 7 gives the array [7].
        labels.put(filterLabel.getId());
        servicerQuery = new FilterServicerQuery(labels);
        return true;
    }

    @Override
    protected void initViews() {
        gridView = (QueryGridView) findViewById(Ids.qvServicerRecommend);
    }

    @Override
    protected void initData() {
        navBar.setLeftText(filterLabel.getTitle());

        navBar.setRightImageResource(0);
        navBar.setBackViewVisible(true);
        navBar.getBackView().setOnClickListener(new BackClickListener(this));
        final int column = 3;
        // 2 dp is converted to pixels for this screen and used for both the horizontal and
        // vertical cell spacing.
        int margin = DisplayUtils.dipToPx(2, this);
        HeaderGridView listView = (HeaderGridView) gridView.getRefreshableView();
        listView.setNumColumns(column);
        listView.setHorizontalSpacing(margin);
        listView.setVerticalSpacing(margin);
        FilterServicerAdapter servicerAdapter = new FilterServicerAdapter(this, servicerQuery);
        gridView.init(servicerQuery, servicerAdapter);
        // The next page starts loading when the last grid item becomes visible.
        gridView.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppInstance.getSelf().isLoggedIn()) {
            gridView.refresh();
        }
    }
}
