/*
 * Shows a read-only grid of badges passed in through the intent, reusing the badge list layout.
 * start puts the raw ArrayList into the intent, and parseIntent reads it back as a serializable
 * extra. setupContent hands the list to a BadgeAdapter and gives the grid 15dp of top and bottom
 * padding. No listeners or loading are involved.
 */
package cn.obvalia.talk.ui.homepage;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.util.AndroidUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class OtherBadgeListActivity extends BaseActivity {
    private GridViewWithHeaderAndFooter gridView;
    private BadgeAdapter adapter;

    private ArrayList badges;

    public static void start(Context context, ArrayList badges) {
        Intent intent = new Intent(context, OtherBadgeListActivity.class);
        intent.putExtra("badges", badges);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_badge_list;
    }

    @Override
    protected boolean parseIntent() {
        // A missing extra gives null, so parseIntent returns false; an empty list is still
        // accepted.
        badges = (ArrayList) getIntent().getSerializableExtra("badges");
        return badges != null;
    }

    @Override
    protected void initViews() {
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gvBadges);
    }

    @Override
    protected void setupContent() {
        adapter = new BadgeAdapter(this, badges);
        // Only vertical padding is set, converted from dp for the current screen, and left and
        // right stay at zero.
        gridView.setPadding(0, AndroidUtil.dpToPx(15, this), 0, AndroidUtil.dpToPx(15, this));
        gridView.setAdapter(adapter);
    }


    @Override
    protected void bindListeners() {

    }
}
