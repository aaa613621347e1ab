/*
 * Shows a three-column grid of servicers filtered by a single label passed in the intent, loading
 * more as the user scrolls. initData builds the list model with a filter containing only that
 * label's id. initViews sets up the nav bar and grid and binds the model to the view through a
 * ServicerGridAdapter.
 */
package cn.obvalia.talk.module.profile;

import android.content.Context;
import android.content.Intent;

import app.talk.main.IdRes;
import app.talk.main.LayoutRes;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.ServicerGridAdapter;
import cn.obvalia.talk.module.profile.model.RecommendServicerList;

import com.obvalia.utils.AndroidVersion;

import common.talk.ui.data.label.ServicerLabel;

import org.json.JSONArray;

public class RecommendFilterServicerActivity extends BaseActivity {

    private QueryGridView servicerListView;
    private RecommendServicerList recommendAdapter;
    private ServicerLabel filterLabel = null;

    /**
     * The label may be omitted here, but initData returns false when it is missing.
     */
    public static void start(Context context, ServicerLabel filterLabel) {
        Intent intent = new Intent(context, RecommendFilterServicerActivity.class);
        if (null != filterLabel) {
            intent.putExtra("label", filterLabel);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_servicer_list;
    }

    @Override
    protected void getViews() {
        servicerListView = (QueryGridView) findViewById(IdRes.qvServicerRecommend);
    }

    @Override
    protected boolean initData() {
        // A missing or null "label" extra makes initData return false, and initViews dereferences
        // filterLabel.
        filterLabel = (ServicerLabel) getIntent().getSerializableExtra("label");
        if (null == filterLabel) {
            return false;
        }

        // The filter array holds exactly one element, the label's id.
        JSONArray labels = new JSONArray();
        labels.put(filterLabel.getId());

        recommendAdapter = new RecommendServicerList();
        recommendAdapter.setFilterLabels(labels);
        return true;
    }

    @Override
    protected void initViews() {
        // The nav bar shows the label's name on the left and has its right image cleared.
        getMNavBar().setLeftText(filterLabel.getName());
        getMNavBar().setRightImageResource(0);
        getMNavBar().setBackViewVisible(true);
        // The back button hides the soft keyboard before going back.
        getMNavBar().getBackView().setOnClickListener(view -> {
            AndroidVersion.hideSoftInput(RecommendFilterServicerActivity.this);
            onBackPressed();
        });

        // The same 2dp, converted to pixels for this device, is used for both horizontal and
        // vertical gaps.
        int space = AndroidVersion.dpToPx(2.0f, this);

        HeaderGridView gridView = (HeaderGridView) servicerListView.getRefreshableView();
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);

        ServicerGridAdapter adapter = new ServicerGridAdapter(this, recommendAdapter);
        // Sets the tracking category and label that the adapter uses for item clicks.
        adapter.setClickEvent("teacher_tab", "点击老师");
        adapter.setup();
        servicerListView.setLoaderAdapter(recommendAdapter, adapter);
        // The next page is requested once the last grid item becomes visible.
        servicerListView.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void registerListeners() {

    }

}
