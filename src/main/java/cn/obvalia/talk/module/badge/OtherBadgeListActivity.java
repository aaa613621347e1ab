/*
 * Shows another member's badges, received through the start intent together with that member, in a
 * grid with empty 1-pixel header and footer views. initData reports false when the list is missing
 * or empty. Tapping a badge logs an event and opens BadgeDetailDialog with that member as the
 * user; sharing from it uses OtherShareCallback. No listeners are registered.
 */
package cn.obvalia.talk.module.badge;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.cydevex.ui.widget.LoadingDialogUtil;

import cn.obvalia.talk.module.badge.api.BadgeShareManager;
import cn.obvalia.talk.module.badge.dialog.BadgeDetailDialog;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.utils.AndroidVersion;

import app.talk.main.IdRes;
import app.talk.main.LayoutRes;
import app.talk.main.analytics.event.EventTracker;

import lib.talk.user.MemberInfo;
import lib.talk.business.badge.model.Badge;
import lib.talk.business.common.share.ShareDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class OtherBadgeListActivity extends BaseActivity implements BadgeListAdapter.OnBadgeClickListener {

    private GridViewWithHeaderAndFooter gridView;
    private BadgeListAdapter adapter;
    private ArrayList<Badge> badges;
    private MemberInfo user;

    ShareDialog shareHelper;

    /**
     * Both extras are read back with getSerializableExtra, so they must round-trip through
     * serialization.
     */
    public static void start(Context context, ArrayList<Badge> badges, MemberInfo member) {
        Intent intent = new Intent(context, OtherBadgeListActivity.class);
        intent.putExtra("badges", badges);
        intent.putExtra("user", member);
        context.startActivity(intent);
    }


    /**
     * Adds an empty, full-width, 1-pixel-high view as the grid header and another as the footer.
     */
    private void initPlaceholders() {
        TextView textView1 = new TextView(this);
        TextView textView2 = new TextView(this);

        textView1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        textView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        this.gridView.addHeaderView(textView1);
        this.gridView.addFooterView(textView2);
    }

    @Override
    public void onBadgeClick(Badge badge) {
        EventTracker.track(this, "my_tab", "点击徽章");
        BadgeDetailDialog dlg = BadgeDetailDialog.show(this, () -> {
            LoadingDialogUtil.show(this);
            BadgeShareManager.share(badge.getId(), new OtherShareCallback(this));
        });

        if (null != dlg) {
            dlg.setBadge(badge);
            dlg.setUser(this.user);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_badge_list_other;
    }

    @Override
    protected void getViews() {
        this.gridView = (GridViewWithHeaderAndFooter) findViewById(IdRes.gvBadges);
    }

    @Override
    protected boolean initData() {
        // Only the badge list is checked; a missing user reaches the detail dialog as null.
        this.badges = (ArrayList<Badge>) getIntent().getSerializableExtra("badges");
        this.user = (MemberInfo) getIntent().getSerializableExtra("user");
        if (null == badges || badges.isEmpty()) {
            return false;
        }
        this.shareHelper = new ShareDialog(this, ShareDialog.ShareDialogListener.kImage);

        return true;
    }


    @Override
    protected void initViews() {
        initPlaceholders();

        // Shows the passed list directly; unlike the junior screen, it makes no network request.
        this.adapter = new BadgeListAdapter(this, this.badges, 3, AndroidVersion.dp(24, this));
        this.adapter.setOnBadgeClickListener(this);
        this.gridView.setAdapter(this.adapter);
    }

    @Override
    protected void registerListeners() {

    }
}
