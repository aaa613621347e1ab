/*
 * Lists the followers of either the signed-in account or a given servicer, with the count in the
 * title. The launcher passes the count and an optional profile. initData picks the user id from
 * them and builds the follower request. initViews binds that request to the list and opens a
 * follower's profile, through the routed profile service, when a row is tapped.
 */
package cn.obvalia.talk.module.profile.follow;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.profile.follow.model.FollowerListRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.service.ProfileService;

@Route(path = "/profile/activity/followers")
public class FollowersActivity extends RendaVelBaseActivity {
    private FollowerListRequest requestor;
    private QueryListView listView;
    private FollowerListAdapter adapter;
    private int favCount;
    private MemberInfo servicerProfile;

    /**
     * Passing no profile makes the screen list the signed-in account's own followers.
     */
    public static void startWithCount(Context context, int favCount) {
        startWithProfile(context, favCount, null);
    }

    public static void startWithProfile(Context context, int favCount, MemberInfo servicerProfile) {
        Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra("fav_count", favCount);
        intent.putExtra("servicer_profile", servicerProfile);
        // FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity context.
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of this screen in the task and
        // clears the activities above it.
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
        // A null profile selects the signed-in account's uid; otherwise the servicer's uid is
        // queried.
        requestor = new FollowerListRequest(null == servicerProfile
                ? AccountImpl.getImpl().getUid() : servicerProfile.getUid(), "/ugc/live/follower/list");
        return true;
    }

    @Override
    protected void initViews() {
        if (null != getMNavBar()) {
            // The count is appended only when positive: 12 gives "(12)", while 0 leaves the plain
            // title.
            getMNavBar().setLeftText(getString(R.string.servicer_profile_followers) +
                    (favCount > 0 ? "(" + favCount + ")" : ""));
        }
        adapter = new FollowerListAdapter(this, requestor);
        listView.init(requestor, adapter);
        listView.refresh();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The click position is shifted down by one, so position 1 maps to the first item at
            // index 0. Position 0 gives index -1, and the null check below skips it if itemAt
            // returns null.
            int index = position - 1;
            MemberInfo memberInfo = requestor.itemAt(index);
            if (memberInfo != null) {
                ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation())
                        .openProfile(FollowersActivity.this, memberInfo);
            }
        });
    }

    @Override
    protected void registerListeners() {

    }
}
