/*
 * Hosts three tabbed pages, for live broadcasts, playback and purchases, in a ViewPagerFixed under
 * a SimpleViewPagerIndicator. getViews creates the three fragments and initData fills the matching
 * titles. initViews hands the titles to the indicator and a LiveTabAdapter built with this
 * activity to the pager, then shows the first page. The page-change and tab-click listeners
 * registered afterwards each receive this activity.
 */
package cn.obvalia.talk.ui.directbroadcasting;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;

public class RendavelDirectBroadcastingActivity extends BaseActivity {

    android.support.v4.a.at pagerAdapter;
    ViewPagerFixed viewPager;
    SimpleViewPagerIndicator titleIndicator;
    private String titles[] = new String[3];
    /**
     * Sized from titles.length, which is 3 here because titles is declared and initialized first;
     * fragments[i] pairs with titles[i].
     */
    android.support.v4.a.v fragments[] = new android.support.v4.a.v[titles.length];

    public static void start(Context context) {
        EventTracker.onEvent(context, "tab_live_cast_list", "页面进入");
        context.startActivity(new Intent(context, RendavelDirectBroadcastingActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rendavel_direct_broadcasting;
    }

    @Override
    protected void getViews() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        titleIndicator = (SimpleViewPagerIndicator) findViewById(R.id.svpiTitle);
        fragments[0] = LiveFragment.newInstance();
        fragments[1] = PlaybackFragment.newInstance();
        fragments[2] = BuyFragment.newInstance();
    }

    @Override
    protected boolean initData() {
        titles[0] = getString(R.string.direct_broadcasting_title);
        titles[1] = getString(R.string.direct_broadcasting_playback);
        titles[2] = getString(R.string.direct_broadcasting_buy);
        return true;
    }

    @Override
    protected void initViews() {
        titleIndicator.setTitles(titles);
        titleIndicator.setIndicatorColor(getResources().getColor(R.color.main_green));
        pagerAdapter = new LiveTabAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Selects index 0, the LiveFragment tab.
        viewPager.setCurrentPage(0, true);
    }

    @Override
    protected void registerListeners() {
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
        titleIndicator.setOnItemClick(new TabClickListener(this));
    }

}
