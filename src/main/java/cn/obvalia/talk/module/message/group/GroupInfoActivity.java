/*
 * Shows a group's details and a grid of its members. The group is passed through a static field
 * that start sets and initData clears. initViews asks the manager to fetch the group again, builds
 * the presenter and the member adapter, capped at 15 items, and puts the presenter's header on the
 * grid. On manager changes the group is read again by id and pushed to the presenter and the
 * adapter. Activity results, the more button and destroy are all forwarded to the presenter.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.utils.AndroidVersion;

import app.chat.im.model.Group;
import app.chat.im.manager.notifier.ChatInfoNotifier;
import app.talk.core.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class GroupInfoActivity extends BaseActivity implements ChatInfoNotifier.Listener {
    private Group group;
    private GroupInfoPresenter presenter;

    private GridViewWithHeaderAndFooter membersGrid;
    // Handed from start() to initData()
    private static Group pendingGroup;
    private GroupMembersAdapter adapter;

    private void showGroup(Group group) {
        // All display of group fields goes through the presenter.
        presenter.setGroup(group);
    }

    public static void start(Context context, Group group) {
        // A null group does nothing, so the activity is never launched without one.
        if (group == null) {
            return;
        }

        GroupInfoActivity.pendingGroup = group;

        Intent intent = new Intent(context, GroupInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void getViews() {
        membersGrid = (GridViewWithHeaderAndFooter)findViewById(R.id.gvMembers);
    }

    @Override
    protected boolean initData() {
        // The group can be read only once, because a second read sees null. initData then returns
        // false when nothing was pending.
        group = pendingGroup;
        pendingGroup = null;

        return group != null;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.im_group_info_title));
        AppInstances.getGroupManager().fetchGroup(group.getId());

        // The presenter is built before the header is taken from it on the next lines.
        presenter = new GroupInfoPresenter(this, group);

        adapter = new GroupMembersAdapter(this, group);
        adapter.setMaxItems(15);

        membersGrid.d(presenter.getHeaderView());
        showGroup(group);
        membersGrid.setAdapter(adapter);
    }

    @Override
    public void onChatInfoChanged() {
        group = AppInstances.getGroupManager().getGroup(group.getId());

        showGroup(group);

        adapter.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppInstances.getGroupManager().removeListener(this);

        // The presenter is set only in initViews, so it can still be null here.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();

        if (presenter != null) {
            presenter.onMoreClicked();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidVersion.markResumed(this);
    }

    @Override
    protected void registerListeners() {
        AppInstances.getGroupManager().addListener(this);
    }
}
