/*
 * Shows the signed-in user's badges, with a summary header that follows the shared BadgeManager.
 * parseIntent fetches the manager. setupContent attaches a BadgeHeaderView to the header container
 * and fills it, and bindListeners subscribes so that onBadgesUpdated refreshes the header.
 * onCreate starts a BadgeLoader request behind a progress wheel with a BadgeLoadCallback, and
 * onDestroy unsubscribes.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.cydevex.ui.widget.ProgressWheel;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.badge.BadgeListener;
import cn.obvalia.talk.model.badge.BadgeManager;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.operation.BadgeLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class MyBadgeListActivity extends BaseActivity implements BadgeListener {
    private GridViewWithHeaderAndFooter gridView;
    BadgeAdapter adapter;
    BadgeHeaderView headerView;

    private BadgeManager badgeManager;
    private LinearLayout headerContainer;

    public static void start(Context context) {
        EventTracker.onEvent(context, "achievement", "页面进入");
        Intent intent = new Intent(context, MyBadgeListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBadgesUpdated() {
        // The null check covers updates that arrive before initViews has created the header.
        if (headerView != null) {
            headerView.update(badgeManager);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_badge_list;
    }

    @Override
    protected boolean parseIntent() {
        // A null manager makes parseIntent return false; onDestroy checks for null before
        // unsubscribing to cover that case.
        badgeManager = (BadgeManager) AppInstance.getBadgeManager();

        return badgeManager != null;
    }

    @Override
    protected void initViews() {
        headerView = new BadgeHeaderView(this);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gvBadges);
        headerContainer = (LinearLayout) findViewById(R.id.vgHeaderContainer);
    }

    @Override
    protected void setupContent() {
        adapter = new BadgeAdapter(this, null);
        headerContainer.addView(headerView.getView());

        gridView.setAdapter(adapter);

        if (headerView != null) {
            headerView.update(badgeManager);
        }
    }

    @Override
    protected void bindListeners() {
        badgeManager.addListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The load is skipped when the activity is already finishing after super.onCreate, so no
        // progress wheel or request is started for a screen that is closing.
        if (!isFinishing()) {
            ProgressWheel.showProgress(this);
            BadgeLoader.load(this, AppInstance.getInstance().getUserId(),
                    new BadgeLoadCallback(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (badgeManager != null) {
            // Pairs with addListener in bindListeners.
            badgeManager.removeListener(this);
        }
    }
}
