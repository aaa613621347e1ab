/*
 * Same tabbed layout as the live broadcast screen, narrowed to playback with two pages,
 * PlaybackFragment and NewPlaybackFragment, titled with the hot and new strings. getViews creates
 * the fragments and initData fills the titles in the same order. initViews gives the titles to the
 * indicator, builds a PlaybackTabAdapter with this activity and selects the first page.
 */
package cn.obvalia.talk.ui.directbroadcasting;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;

public class RendavelDirectBroadcastingPlaybackActivity extends BaseActivity {
    android.support.v4.a.at pagerAdapter;
    ViewPagerFixed viewPager;
    SimpleViewPagerIndicator titleIndicator;
    private String titles[] = new String[2];
    /**
     * Sized from titles.length, so adding a tab means enlarging titles; each fragment pairs with
     * the title at the same index.
     */
    android.support.v4.a.v fragments[] = new android.support.v4.a.v[titles.length];

    public static void start(Context context) {
        EventTracker.onEvent(context, "play_back_list", "页面进入");
        context.startActivity(new Intent(context, RendavelDirectBroadcastingPlaybackActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rendavel_direct_broadcasting_playback;
    }

    @Override
    protected void getViews() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        titleIndicator = (SimpleViewPagerIndicator) findViewById(R.id.svpiTitle);
        fragments[0] = PlaybackFragment.newInstance();
        fragments[1] = NewPlaybackFragment.newInstance();
    }

    @Override
    protected boolean initData() {
        titles[0] = getString(R.string.direct_broadcasting_hot);
        titles[1] = getString(R.string.direct_broadcasting_new);
        return true;
    }

    @Override
    protected void initViews() {
        titleIndicator.setTitles(titles);
        titleIndicator.setIndicatorColor(getResources().getColor(R.color.main_green));
        pagerAdapter = new PlaybackTabAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Selects index 0, the PlaybackFragment tab.
        viewPager.setCurrentPage(0, true);
    }

    @Override
    protected void registerListeners() {
        // Page changes and indicator clicks each get a listener built with this activity.
        viewPager.setOnPageChangeListener(new PlaybackPageChangeListener(this));
        titleIndicator.setOnItemClick(new PlaybackTabClickListener(this));
    }
}
