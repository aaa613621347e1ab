/*
 * Shows a read-only grid of badges passed in by the caller for another user. The badge list and
 * the user travel as serializable Intent extras, so both must be Serializable. Every tap opens the
 * detail dialog for that badge and user.
 */
package cn.obvalia.talk.ui.badge;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.data.model.User;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.core.badge.BadgeData;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.dialog.BadgeDetailDialog;
import cn.obvalia.talk.ui.utils.EventTracker;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class OtherBadgeListActivity extends BaseActivity implements BadgeAdapter.OnBadgeClickListener {
    private ArrayList<BadgeData> badges;
    private GridViewWithHeaderAndFooter gridView;
    private BadgeAdapter adapter;
    private User user;

    public static void start(Context context, ArrayList<BadgeData> badges, User user) {
        Intent intent = new Intent(context, OtherBadgeListActivity.class);
        // The keys "badges" and "user" must match the ones read in initData.
        intent.putExtra("badges", badges);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_badge_list;
    }

    @Override
    protected boolean initData() {
        badges = (ArrayList<BadgeData>) getIntent().getSerializableExtra("badges");
        user = (User) getIntent().getSerializableExtra("user");
        // Only the badge list is required. The user may be absent, and a null is then handed to
        // the detail dialog.
        return badges != null;
    }

    @Override
    protected void getViews() {
        gridView = findViewById(AppResources.Id.gvBadges);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        addHeaderAndFooter();
        adapter = new BadgeAdapter(this, badges);
        adapter.setOnBadgeClickListener(this);
        gridView.setAdapter(adapter);
    }


    /**
     * Adds a 1-pixel-high header and footer as thin spacers. They must be added before setAdapter.
     */
    private void addHeaderAndFooter() {
        TextView header = new TextView(this);
        TextView footer = new TextView(this);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        gridView.addHeaderView(header);
        gridView.addFooterView(footer);
    }

    @Override
    public void onBadgeClick(BadgeData badgeData) {
        // Unlike the own-badge screen, the count is not checked, so earned and unearned badges
        // both open the detail dialog.
        EventTracker.trackEvent(OtherBadgeListActivity.this, "my_tab", "点击徽章");
        BadgeDetailDialog dialog = BadgeDetailDialog.showBadgeDetail(this);
        if (dialog != null) {
            dialog.setBadge(badgeData).setUser(user);
        }
    }
}
