/*
 * Shows a group's members and details and keeps them current while open. The Group arrives through
 * a static field that start sets and initData takes once, so only the newest start call's group is
 * shown. initViews asks GroupManager for fresh info, and each update callback reloads the group by
 * dialog id and refreshes the footer, the member grid and the admin uid list.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.content.Intent;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityGroupInfoBinding;
import com.rendavel.chat.groupannouncement.util.GroupManagerCheckUtilKt;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

public class GroupInfoActivity extends BaseBindingActivity<RendaVelViewModel, ActivityGroupInfoBinding> implements GroupManager.GroupInfoUpdateListener {

    private GroupInfoFooter footer;
    private GroupMemberGridAdapter memberAdapter;
    private Group group;

    /**
     * Hand-off slot between start and initData; it is cleared as soon as it is read.
     */
    private static Group pendingGroup;

    public static void start(Context context, Group group) {
        // A null group never launches the screen.
        if (group == null) {
            return;
        }
        pendingGroup = group;
        context.startActivity(new Intent(context, GroupInfoActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected boolean initData() {
        group = pendingGroup;
        pendingGroup = null;
        // Reports failure when no group was handed over, for example when the screen is recreated
        // after pendingGroup was already consumed.
        return group != null;
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(getString(R.string.group_info));
        // Fresh details come back later through onGroupInfoUpdate, which relies on the listener
        // added in registerListeners.
        GroupManager.instance().requestGroupInfo(group.getDialogId(), true);

        footer = new GroupInfoFooter(this, group);
        memberAdapter = new GroupMemberGridAdapter(this, group);
        // Caps the member grid adapter at 15.
        memberAdapter.setMaxCount(15);
        mBindingView.gvMembers.addFooterView(footer.getRootView());
        updateFooter(group);
        mBindingView.gvMembers.setAdapter(memberAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the footer, which started the request.
        footer.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in registerListeners, so the manager stops calling back
        // into this finished screen.
        GroupManager.instance().unregisterGroupInfoUpdateListener(this);
    }

    @Override
    public void onGroupInfoUpdate() {
        // The group is replaced with the manager's copy under the same dialog id, and the footer
        // and adapter are refreshed from it.
        group = GroupManager.instance().getGroup(group.getDialogId());
        updateFooter(group);
        memberAdapter.refresh();
        // Passes the current admin uids to the group-manager check utility.
        GroupManagerCheckUtilKt.setAdminUids(group.getAdminUids());
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // The footer may still be null here if the click arrives before initViews has run.
        if (null != footer) {
            footer.loadAvatar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidPlatformUtil.onActivityResume(this);
    }

    @Override
    protected void registerListeners() {
        GroupManager.instance().registerGroupInfoUpdateListener(this);
    }

    private void updateFooter(Group group) {
        footer.updateGroupInfo(group);
    }
}
