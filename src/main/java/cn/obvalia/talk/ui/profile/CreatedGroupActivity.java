/*
 * Shows a paged list of the groups owned by one user, whose id arrives as the "owner_id" extra
 * written by start. initData rejects a missing or zero id, initViews wires the
 * OwnedGroupsQueryList into the list view with a UserGroupAdapter, and refresh starts the first
 * load.
 */
package cn.obvalia.talk.ui.profile;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView2;
import cn.obvalia.talk.R;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.rendavel.chat.group.UserGroupAdapter;
import com.rendavel.chat.group.model.OwnedGroupsQueryList;

@Route(path = "/message/activity/create/group")
public class CreatedGroupActivity extends RendaVelBaseActivity {

    private QueryListView2 listView;
    private OwnedGroupsQueryList adapter;
    private long ownerId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_created_group;
    }

    @Override
    protected boolean initData() {
        // 0 is both the default for an absent extra and the value rejected below, so a caller
        // passing 0 is treated the same as one passing nothing.
        ownerId = getIntent().getLongExtra("owner_id", 0);
        return 0 != ownerId;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initViews() {
        adapter = new OwnedGroupsQueryList(ownerId);
        UserGroupAdapter listener = new UserGroupAdapter(this, adapter);
        listView.setLoadMoreOnLastItemVisible(true);
        listView.init(adapter, listener);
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
