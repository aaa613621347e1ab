/*
 * Lists the groups the current user owns, paged through an OwnedGroupsQueryList, with a title
 * showing the group count. The count starts from the launch intent and is replaced whenever the
 * shared account profile reports an update. The screen registers as a profile listener in initData
 * and unregisters in onDestroy. The list reloads on every resume, and the navigation bar's right
 * button opens group creation.
 */
package com.rendavel.chat.group;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityMyGroupsBinding;
import com.rendavel.chat.group.model.OwnedGroupsQueryList;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

@Route(path = "/message/activity/groups/my")
public class MyGroupsActivity extends BaseBindingActivity<RendaVelViewModel, ActivityMyGroupsBinding> implements IAccountProfile.OnProfileUpdateListener {
    private OwnedGroupsQueryList ownedGroups;
    private ServerAccountProfile accountProfile;
    private int groupCount;

    private String buildTitle(int count) {
        // For example, a count of 3 gives the x0 string followed by "(3)".
        return getString(R.string.x0) + "(" + count + ")";
    }

    @Override
    protected boolean initData() {
        // The intent count is only the first title value; profile updates overwrite it.
        groupCount = getIntent().getIntExtra("count", 0);
        accountProfile = ServerAccountProfile.getInstance();
        if (null == accountProfile) {
            // Without an account profile there is no count source, so setup stops here.
            return false;
        }
        accountProfile.addListener(this);
        ownedGroups = new OwnedGroupsQueryList(AccountImpl.getImpl().getUserId());
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setTitle(buildTitle(groupCount));
        mBindingView.b.setRightImageResource(R.drawable.u, getString(R.string.navbar_create));
        UserGroupAdapter adapter = new UserGroupAdapter(this, ownedGroups);
        // Tags clicks on list rows with an analytics event key and label.
        adapter.setUMAnalytics("teacher_homepage", "\u70b9\u51fb\u81ea\u5df1\u7fa4\u7ec4");
        // Loads the next page when the last row becomes visible.
        mBindingView.c.setLoadMoreOnLastItemVisible(true);
        mBindingView.c.init(ownedGroups, adapter);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != accountProfile) {
            accountProfile.removeListener(this);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(this, "teacher_homepage", "\u70b9\u51fb\u521b\u5efa\u7fa4");
        GroupCreateActivity.open(this);
    }

    @Override
    public void onProfileUpdate() {
        mBindingView.b.setTitle(buildTitle(accountProfile.getGroupCount()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.n;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after creating a group, so new groups
        // appear.
        mBindingView.c.refresh();
    }
}
