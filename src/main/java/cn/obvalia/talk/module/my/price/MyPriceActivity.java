/*
 * Shows the user's standard and trial prices and opens an editor for each. initData fetches the
 * account profile and subscribes this screen to its updates. initViews fills both labels, and
 * onProfileUpdate refills them with the same formatting whenever the profile reports a change.
 * onDestroy removes the subscription.
 */
package cn.obvalia.talk.module.my.price;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.ServerAccountProfile;

import talk.lib.common.R;

public class MyPriceActivity extends BaseActivity implements View.OnClickListener,
    AccountListener.ProfileUpdateListener {
    private ServerAccountProfile accountProfile;
    private TextView myPriceView;
    private TextView trialPriceView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPriceActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_price;
    }

    @Override
    protected void getViews() {
        myPriceView = (TextView) findViewById(R.id.tvMyPrice);
        trialPriceView = (TextView) findViewById(R.id.tvTrailPrice);
    }

    @Override
    protected boolean initData() {
        accountProfile = AppInstances.getServerAccountProfile();
        if (accountProfile == null) {
            return false;
        }
        // Registering here pairs with unregisterListener in onDestroy, so the two must stay
        // together.
        accountProfile.registerListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        // Each label is the my_activity_my_price string filled with a price text, followed by the
        // minute string. onProfileUpdate repeats this exact formatting, so a format change has to
        // be made in both places.
        myPriceView.setText(getString(R.string.my_activity_my_price,
                accountProfile.getStandardPriceText()) + getString(R.string.minute));
        trialPriceView.setText(getString(R.string.my_activity_my_price,
                accountProfile.getTrialPriceText()) + getString(R.string.minute));
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.vgMyPrice).setOnClickListener(this);
        findViewById(R.id.vgFirstPrice).setOnClickListener(this);
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.trackClick(view);
        // vgFirstPrice opens the trial price editor and vgMyPrice opens the standard price editor;
        // any other view id is ignored.
        if (R.id.vgFirstPrice == view.getId()) {
            AuditionPriceActivity.start(this);
        } else if (R.id.vgMyPrice == view.getId()) {
            StandardPriceActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where initData returned false and no listener was ever
        // registered.
        if (accountProfile != null) {
            accountProfile.unregisterListener(this);
        }
    }

    @Override
    public void onProfileUpdate() {
        myPriceView.setText(getString(R.string.my_activity_my_price,
                accountProfile.getStandardPriceText()) + getString(R.string.minute));
        trialPriceView.setText(getString(R.string.my_activity_my_price,
                accountProfile.getTrialPriceText()) + getString(R.string.minute));
    }
}
