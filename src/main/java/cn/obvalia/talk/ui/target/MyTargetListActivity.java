/*
 * Shows the user's targets from a TargetList built on the "/ugc/target/uid/finish/list" request
 * path, loaded into a QueryListView through a TargetListAdapter. The list is fetched once from
 * initViews, and the activity registers no listeners.
 */
package cn.obvalia.talk.ui.target;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.target.TargetList;
import cn.obvalia.talk.ui.base.BaseActivity;

public class MyTargetListActivity extends BaseActivity {

    private QueryListView targetListView;
    private TargetList targetQuery;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_target_list;
    }

    @Override
    protected void getViews() {
        targetListView = (QueryListView) findViewById(R.id.qvGoals);
    }

    @Override
    protected boolean initData() {
        targetQuery = new TargetList("/ugc/target/uid/finish/list");

        return true;
    }

    @Override
    protected void initViews() {
        TargetListAdapter adapter = new TargetListAdapter(this, targetQuery, 0);
        targetListView.setLoaderAdapter(targetQuery, adapter);
        targetListView.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
