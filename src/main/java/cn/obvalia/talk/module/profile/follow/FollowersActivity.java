package cn.obvalia.talk.module.profile.follow;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.profile.follow.model.FollowerListRequest;

import talk.app.main.R;
import talk.app.main.route.profile.CourseNavigator;

import base.core.model.MemberInfo;

/**
 * Followers of the given servicer, or of the current user when no profile is passed.
 */
public class FollowersActivity extends BaseActivity {
    private FollowerListRequest requestor;
    private QueryListView listView;
    private FollowerListAdapter adapter;
    private int favCount;
    private MemberInfo servicerProfile;

    public static void startWithCount(Context context, int favCount) {
        startWithProfile(context, favCount, null);
    }

    public static void startWithProfile(Context context, int favCount, MemberInfo servicerProfile) {
        Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra("fav_count", favCount);
        intent.putExtra("servicer_profile", servicerProfile);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP reuses an instance
        // already on the stack, clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_student_list;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.qvMemberInfo);
    }

    @Override
    protected boolean initData() {
        favCount = getIntent().getIntExtra("fav_count", 0);
        servicerProfile = (MemberInfo) getIntent().getSerializableExtra("servicer_profile");
        // A null profile means the list is for the user's own uid.
        requestor = new FollowerListRequest(null == servicerProfile
                ? AppInstances.getInstance().getSelfUid() : servicerProfile.getUid(), "/ugc/live/follower/list");
        return true;
    }

    @Override
    protected void initViews() {
        if (null != getMNavBar()) {
            getMNavBar().setLeftText(getString(R.string.servicer_profile_followers) +
                    (favCount > 0 ? "(" + favCount + ")" : ""));
        }
        adapter = new FollowerListAdapter(this, requestor);
        listView.setup(requestor, adapter);
        listView.refresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions run one ahead of the request's items, so position 1 is item 0.
            int index = position - 1;
            MemberInfo memberInfo = requestor.itemAt(index);
            if (memberInfo != null) {
                CourseNavigator.open(FollowersActivity.this, memberInfo);
            }
        });
    }

    @Override
    protected void registerListeners() {

    }
}
