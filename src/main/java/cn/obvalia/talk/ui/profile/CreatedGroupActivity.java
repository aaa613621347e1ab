package cn.obvalia.talk.ui.profile;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.group.model.GroupList;

public class CreatedGroupActivity extends BaseActivity {

    private QueryListView listView;
    private GroupList adapter;
    private long ownerId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_created_group;
    }

    @Override
    protected boolean initData() {
        // A missing "owner_id" extra reads as 0, so starting without an owner id makes initData
        // report failure.
        ownerId = getIntent().getLongExtra("owner_id", 0);
        return 0 != ownerId;
    }

    @Override
    protected void getViews() {
        listView = (QueryListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initViews() {
        adapter = new GroupList(ownerId, "/im/group/create/ext");
        CreatedGroupAdapter listener = new CreatedGroupAdapter(this, adapter);
        listView.setLoadMoreOnLastItemVisible(true);
        // Bind before refresh so the list sees the first page; later pages load once the last row
        // is visible.
        listView.bind(adapter, listener);
        adapter.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * 进入
     */
    public static void start(Context context, long ownerId) {
        Intent intent = new Intent(context, CreatedGroupActivity.class);
        intent.putExtra("owner_id", ownerId);
        context.startActivity(intent);
    }
}
