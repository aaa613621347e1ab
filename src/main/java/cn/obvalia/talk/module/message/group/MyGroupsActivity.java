/*
 * Shows the signed-in user's groups in a paged list and keeps the group count in the nav bar title
 * current. A caller starts the activity with startWithCount, which passes the count as an extra.
 * initData reads that count, registers for profile updates and builds the query that the list view
 * and adapter share. initViews puts the passed count in the title, and later profile updates
 * replace it with the profile's own count. The list reloads on every resume, and the right nav
 * button opens group creation.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;

import app.talk.core.DrawableRes3;
import app.talk.core.IdRes;
import app.talk.core.LayoutRes;
import app.talk.core.StringRes;
import app.talk.core.module.tracking.EventTracker;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.group.model.MyGroupList;
import cn.obvalia.talk.module.profile.GroupListAdapter;

import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.ServerAccountProfile;

public class MyGroupsActivity extends BaseActivity implements AccountListener.ProfileUpdateListener {
    private QueryListView groupsListView;
    private MyGroupList groupQuery;
    private GroupListAdapter groupAdapter;
    private int groupCount;
    private ServerAccountProfile accountProfile;

    /**
     * Only the "count" extra is set here. initData reads it with a default of 0, so an activity
     * launched some other way shows "(0)" until a profile update arrives.
     */
    public static void startWithCount(Context context, int count) {
        Intent intent = new Intent(context, MyGroupsActivity.class);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_my_groups;
    }

    @Override
    protected void getViews() {
        this.groupsListView = this.findViewById(IdRes.qvGroups);
    }

    @Override
    protected boolean initData() {
        this.groupCount = this.getIntent().getIntExtra("count", 0);
        this.accountProfile = AppInstances.getServerAccountProfile();
        // When no server profile exists, this returns false before registering a listener or
        // building the query. That is why onDestroy checks accountProfile for null before removing
        // the listener.
        if (this.accountProfile == null) {
            return false;
        }

        // The listener added here is removed in onDestroy, so the profile does not keep calling
        // onProfileUpdate on a destroyed activity.
        this.accountProfile.addProfileUpdateListener(this);
        this.groupQuery = new MyGroupList(AppInstances.getAccount().getUserId(), "/im/group/create/ext");
        return true;
    }

    @Override
    protected void initViews() {
        // With a passed count of 5, the title reads as the my_groups string followed by "(5)".
        this.getMNavBar().setLeftText(this.getString(StringRes.my_groups) + "(" + this.groupCount + ")");
        this.getMNavBar().setRightImageResource(DrawableRes3.group_add);
        this.groupAdapter = new GroupListAdapter(this, this.groupQuery);
        this.groupAdapter.setEventInfo("teacher_homepage","点击自己群组");
        this.groupsListView.setLoadMoreOnLastItemVisible(true);
        this.groupsListView.setQueryAdapter(this.groupQuery, this.groupAdapter);
    }

    @Override
    protected void registerListeners() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs on every resume, including the first one, so the list reloads after
        // returning from GroupCreateActivity.
        this.groupsListView.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.accountProfile) {
            this.accountProfile.removeProfileUpdateListener(this);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.onEvent(this, "teacher_homepage", "点击创建群");
        GroupCreateActivity.start(this);
    }

    @Override
    public void onProfileUpdate() {
        // This reads the count from the profile rather than from the launch extra, so the title
        // follows the server value from then on.
        this.getMNavBar().setLeftText(this.getString(StringRes.my_groups) + "(" + this.accountProfile.getGroupCount() + ")");
    }
}
