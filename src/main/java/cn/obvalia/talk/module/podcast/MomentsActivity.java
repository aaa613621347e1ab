/*
 * Shows two tabbed moment feeds in a pager. For the role tested by isJuniorMode, tab 0 is the
 * grow-up feed; otherwise it is the recommend feed. Tab 1 is always the followed feed. The
 * activity is registered with the message center for dependable push messages. A followed-podcast
 * message either refreshes tab 1 when it is showing or puts a red point on it. The preference
 * "has_concerned_moments" also restores that red point at start-up, and the flag is cleared when
 * tab 1 is selected. The nav-bar add button offers create actions. A successful result jumps to
 * tab 1, and every result is forwarded to that tab's fragment.
 */
package cn.obvalia.talk.module.podcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.weldalor.im.message.Message;
import cn.weldalor.im.message.MessageCategory;
import cn.weldalor.im.message.MessageCenter;
import cn.weldalor.im.message.MessageType;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.podcast.model.Podcast;
import cn.obvalia.talk.utils.Analytics;
import cn.obvalia.talk.utils.widgets.ViewPagerIndicator;

import java.util.ArrayList;

public class MomentsActivity extends BaseActivity implements MessageCenter.MessageHandler {
    private ViewPagerFixed viewPager;
    private ViewPagerIndicator indicator;
    private boolean showBackView;
    private String[] titles = new String[2];
    private z pagerAdapter;
    /**
     * Sized from titles so the two arrays stay index-aligned; the pager count and the indicator
     * titles both rely on this.
     */
    private Fragment[] fragments = new Fragment[titles.length];

    /**
     * Passes show_back_view true; launches without this extra hide the back view.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MomentsActivity.class);
        intent.putExtra("show_back_view", true);
        context.startActivity(intent);
        Analytics.EventTracker.track(context, "FriendCircle", "页面进入");
    }

    /**
     * Acts only while a MomentsActivity is the current activity. In the junior role tab 0 is not a
     * MomentsRecommendFragment, so nothing is refreshed.
     */
    public static void refreshCurrentFragment() {
        if (BaseActivity.Companion.getCurrentActivity() instanceof MomentsActivity) {
            ((MomentsActivity) BaseActivity.Companion.getCurrentActivity()).refreshRecommendFragment();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rendavel_podcast;
    }

    @Override
    protected boolean initData() {
        showBackView = getIntent().getBooleanExtra("show_back_view", false);
        // Only tab 0 depends on the role; index 1 is always the followed feed, which handleMessage
        // and onActivityResult assume.
        if (isJuniorMode()) {
            titles[0] = getString(R.string.moment_grow_up);
            titles[1] = getString(R.string.moment_followed);
            fragments[0] = GrowUpMomentsFragment.newInstance();
            fragments[1] = FollowedMomentsFragment.newInstance();
        } else {
            titles[0] = getString(R.string.moment_recommend);
            titles[1] = getString(R.string.moment_followed);
            fragments[0] = MomentsRecommendFragment.newInstance();
            fragments[1] = FollowedMomentsFragment.newInstance();
        }
        return true;
    }

    private boolean isJuniorMode() {
        return AppConfig.getRole() == 3;
    }

    @Override
    protected void getViews() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        indicator = (ViewPagerIndicator) findViewById(R.id.svpiTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews so the message center stops calling this activity
        // once it is destroyed.
        AppInstances.getMessageCenter().unregisterHandler(MessageCategory.kDependablePushMessage, this);
    }

    @Override
    protected void initViews() {
        AppInstances.getMessageCenter().registerHandler(MessageCategory.kDependablePushMessage, this);
        if (AppConfig.getRole() == 3)
            getMNavBar().setRightImageResource(R.drawable.icon_add_grow_up);
        else {
            getMNavBar().setRightImageResource(R.mipmap.add_note);
        }

        getMNavBar().setBackViewVisible(showBackView);
        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));
        // Hands out the fragments created in initData by position, so no fragment is built inside
        // the adapter.
        pagerAdapter = new z(getSupportFragmentManager()) {
            @Override
            public Fragment a(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);
        // A followed-feed update recorded earlier shows the red point on tab 1 when the page
        // opens.
        if (AppInstances.getPreferences().getBoolean("has_concerned_moments", false)) {
            indicator.setRedPointPosition(1);
        }

        // The badge on the add button stays until the first tap, which stores add_grow_up in
        // onNavBarRightViewClick.
        if (AppConfig.getRole() == 3
                && !AppInstances.getPreferences().getBoolean("add_grow_up", false)) {
            getMNavBar().setRightBadgeVisible(true);
        }
    }

    private void refreshFollowedFragment() {
        // -1 removes the red point from every tab.
        indicator.setRedPointPosition(-1);
        if (fragments.length > 1 && fragments[1] != null && fragments[1] instanceof FollowedMomentsFragment)
            ((FollowedMomentsFragment) fragments[1]).refresh();
    }

    private void refreshRecommendFragment() {
        if (fragments.length > 0 && fragments[0] != null && fragments[0] instanceof MomentsRecommendFragment)
            ((MomentsRecommendFragment) fragments[0]).refresh();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only followed-podcast messages are consumed (true); any other type returns false.
        if (message.getType() == MessageType.kFollowedPodcastMessage) {
            if (viewPager.getCurrentItem() == 1) {
                refreshFollowedFragment();
            } else {
                indicator.setRedPointPosition(1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (AppConfig.getRole() == 3) {
            getMNavBar().setRightBadgeVisible(false);
            AppInstances.getPreferences().edit().putBoolean("add_grow_up", true).apply();
        }
        final Activity activity = this;
        final ArrayList<String> items = new ArrayList<>();
        final String audioTitle = getString(R.string.create_audio_podcast);
        final String videoTitle = getString(R.string.create_video_podcast);
        final String momentTitle = getString(R.string.moments_create_title);

        // The audio item is left out here, so the junior sheet has two entries and the other roles
        // have three.
        if (isJuniorMode()) {
            //该模式下不提供音频选项
            items.add(momentTitle);
            items.add(videoTitle);
        } else {
            items.add(momentTitle);
            items.add(audioTitle);
            items.add(videoTitle);
        }

        Analytics.EventTracker.track(MomentsActivity.this, "FriendCircle", "发圈 ICON 点击");
        XCActionSheet.show(this, items, new XCActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String item) {
                // Items are matched by their display text, so the three titles must be distinct
                // strings.
                if (item.equals(audioTitle)) {
                    Analytics.EventTracker.track(MomentsActivity.this, "FriendCircle", "发语音按钮点击");
                    // Request codes 1000 and 1001 are the ones onActivityResult treats as creation
                    // results.
                    PodcastEditActivity.start(activity, Podcast.PodcastType.kAudio, 1000);
                } else if (item.equals(momentTitle)) {
                    Analytics.EventTracker.track(MomentsActivity.this, "FriendCircle", "发图文按钮点击");
                    MomentCreateActivity.start(activity, null, 1001);
                } else if (item.equals(videoTitle)) {
                    Analytics.EventTracker.track(MomentsActivity.this, "FriendCircle", "发视频按钮点击");
                    PodcastEditActivity.start(activity, Podcast.PodcastType.kVideo, 1000);
                }
            }
        });
    }

    @Override
    protected void registerListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.updateScroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    Analytics.EventTracker.track(MomentsActivity.this, "FriendCircle", "关注 TAB 进入");

                    // The red point and refresh happen only when an update was recorded; the flag
                    // is cleared first so later visits to the tab do not refresh again.
                    if (AppInstances.getPreferences().getBoolean("has_concerned_moments", false)) {
                        AppInstances.getPreferences().edit().putBoolean("has_concerned_moments", false).apply();
                        indicator.setRedPointPosition(-1);
                        if (fragments[1] != null && fragments[1] instanceof FollowedMomentsFragment)
                            ((FollowedMomentsFragment) fragments[1]).refresh();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        indicator.setOnItemClick(new ViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Taps on a position the adapter does not have are ignored.
                if (pagerAdapter.getCount() > pos) {
                    viewPager.setCurrentItem(pos, true);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // After a successful create, the followed tab is shown, where the new post is expected
            // to appear.
            if (requestCode == 1001 || requestCode == 1000) {
                viewPager.setCurrentItem(1, true);
            }
        }
        // Forwarded for every result, including cancelled ones and unrelated request codes.
        if (fragments.length > 1 && fragments[1] != null) {
            fragments[1].onActivityResult(requestCode, resultCode, data);
        }
    }
}
