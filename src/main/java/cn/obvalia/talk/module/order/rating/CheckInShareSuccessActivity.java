/*
 * Shows a screen that hosts a check-in share fragment after a rating. start logs an entry event
 * and then launches the activity. getViews creates the fragment, and initViews uses it later.
 * initViews sets the navigation bar text, resets the shared CheckInTracker singleton, and then
 * hands the fragment and the container id to a fragment transaction.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentTransaction;

import com.obvalia.talk.baseui.widgets.NavigationBar;

import cn.obvalia.talk.module.base.BaseActivity;

import h.e.e.IdRes;
import h.e.e.LayoutRes;
import h.e.e.StringRes;
import h.e.e.q.c.CheckInTracker;
import h.e.e.q.h.EventTracker;

public class CheckInShareSuccessActivity extends BaseActivity {

    public static void start(Context context) {
        // The event is logged through the caller's context before the activity is launched.
        EventTracker.track(context, "table_share_check_in", "页面进入");
        Intent starter = new Intent(context, CheckInShareSuccessActivity.class);
        context.startActivity(starter);
    }

    private ShareCheckInFragment shareFragment;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_share_check_in_success;
    }

    @Override
    protected void getViews() {
        // initViews reads this field to fill the container, so it must already be set when
        // initViews runs.
        this.shareFragment = ShareCheckInFragment.newInstance("table_share_check_in");
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        NavigationBar bar = getMNavBar();
        // getMNavBar may return null, so the title is set only when a bar exists.
        if (bar != null) {
            bar.setLeftText(getString(StringRes.rating_share_check_in));
        }
        // The shared singleton is cleared each time this screen builds its views, before the
        // fragment is attached.
        CheckInTracker.getInstance().reset();
        FragmentTransaction transaction = getSupportFragmentManager().i();
        transaction.o(IdRes.flFragmentContainer, this.shareFragment);
        transaction.h();
    }
}
