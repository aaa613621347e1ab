/*
 * Lists a member's followers in a QueryListView, paging through "/ugc/live/follower/list" with a
 * FollowerListQuery. The member is the Servicer passed as "servicer_profile". When none is passed,
 * as start does, it is the logged-in member. "fav_count" only feeds the title.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.servicer.FollowerListQuery;
import cn.obvalia.talk.model.servicer.Servicer;
import cn.obvalia.talk.ui.FollowerListAdapter;
import cn.obvalia.talk.ui.base.BaseActivity;

public class FollowersActivity extends BaseActivity {
    private QueryListView listView;
    private FollowerListAdapter adapter;
    private int favCount;
    private Servicer servicerProfile;

    FollowerListQuery followerDataSource;

    public static void start(Context context, int mCount) {
        FollowersActivity.startWithProfile(context, mCount, null);
    }

    public static void startWithProfile(Context context, int mCount, Servicer servicerProfile) {
        Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra("fav_count", mCount);
        intent.putExtra("servicer_profile", servicerProfile);
        // CLEAR_TOP removes the activities above an existing FollowersActivity in the task instead
        // of stacking another one. NEW_TASK allows a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_student_list;
    }

    @Override
    protected boolean initParams() {
        favCount = getIntent().getIntExtra("fav_count", 0);
        servicerProfile = (Servicer) getIntent().getSerializableExtra("servicer_profile");
        // With a null Servicer the query falls back to AppInstance.getSelf().getMemberId(), so
        // start(context, n) lists the current user's followers.
        followerDataSource = new FollowerListQuery(
                servicerProfile == null ? AppInstance.getSelf().getMemberId() : servicerProfile.getUserId(), "/ugc/live/follower/list");
        return true;
    }

    @Override
    protected void initViews() {
        listView = (QueryListView) findViewById(Ids.qvMemberInfo);
    }

    @Override
    protected void initData() {
        // The count is appended only when it is positive. A fav_count of 12 adds "(12)" to the
        // title, while 0 or a missing extra adds nothing.
        navBar.setLeftText(getString(Strings.servicer_profile_followers) + (favCount > 0 ? "(" + favCount + ")" : ""));
        adapter = new FollowerListAdapter(this, followerDataSource);
        listView.init(followerDataSource, adapter);
        // reload runs after listView.init, so the list view and adapter are already attached to
        // the query when loading starts.
        followerDataSource.reload();
        listView.setOnItemClickListener(new FollowerItemClickListener(this));
    }

    @Override
    protected void setListeners() {

    }
}
