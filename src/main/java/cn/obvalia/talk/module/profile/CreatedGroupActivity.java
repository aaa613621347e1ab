/*
 * Lists the groups created by one owner, paging in more rows as the user scrolls. The owner id is
 * passed in through the "owner_id" intent extra by start. initData reads it back, and initViews
 * builds the list model for that owner and binds it to the view.
 */
package cn.obvalia.talk.module.profile;

import android.content.Context;
import android.content.Intent;

import app.talk.main.IdRes;
import app.talk.main.LayoutRes;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.group.model.CreatedGroupList;

public class CreatedGroupActivity extends BaseActivity {
    /**
     * Stays 0 until initData reads the extra, and 0 means no owner was given.
     */
    private long ownerId = 0;
    private QueryListView groupListView;
    private CreatedGroupList groupList;

    public static void start(Context context, long ownerId) {
        Intent intent = new Intent(context, CreatedGroupActivity.class);
        intent.putExtra("owner_id", ownerId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_created_group;
    }

    @Override
    protected void getViews() {
        groupListView = (QueryListView) findViewById(IdRes.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected boolean initData() {
        ownerId = getIntent().getLongExtra("owner_id", 0);
        // Returns false both when the extra is absent, since the default is 0, and when the caller
        // passed 0.
        return ownerId != 0;
    }

    @Override
    protected void initViews() {
        // The model is tied to this owner and this request path, so each screen instance lists
        // only one owner's created groups.
        groupList = new CreatedGroupList(ownerId, "/im/group/create/ext");
        CreatedGroupAdapter createdGroupAdapter = new CreatedGroupAdapter(this, groupList);
        // Asks the view to fetch the next page once the last row scrolls into view.
        groupListView.setLoadMoreOnLastItemVisible(true);
        groupListView.setLoaderAdapter(groupList, createdGroupAdapter);
        // The first page is requested through the model, which the view already observes as its
        // loader.
        groupList.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
