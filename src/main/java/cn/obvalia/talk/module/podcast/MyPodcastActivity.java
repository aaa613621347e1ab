/*
 * Lists the current user's own posts through the shared PodcastManager, bound to a QueryListView.
 * The nav-bar title shows a post count. That count first comes from the launching intent and later
 * from the user profile. Each list refresh makes the profile refresh too, and onProfileUpdated
 * updates the count and the empty prompt. Bus events carrying an edited Podcast are applied to the
 * manager. Callbacks added in registerListeners are removed in onDestroy. The add button offers
 * the same three create actions as the moments page.
 */
package cn.obvalia.talk.module.podcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.BusEvent;
import cn.cydevex.data.list.DataRefreshListener;
import cn.cydevex.data.list.QueryListener;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.podcast.model.Podcast;
import cn.obvalia.talk.module.podcast.model.PodcastManager;
import cn.obvalia.talk.module.profile.model.UserProfile;
import cn.obvalia.talk.utils.Analytics;

import java.util.ArrayList;

public class MyPodcastActivity extends BaseActivity implements
        QueryListener.QueryResultCallback, DataRefreshListener.OnDataRefreshCallback, UserProfile.ProfileListener {
    private QueryListView listView;
    private TextView promptView;
    private PodcastListAdapter podcastAdapter;
    private PodcastManager podcastManager;
    private int count;
    private UserProfile currentUser;

    /**
     * podcastCount is shown only until the first profile update replaces it.
     */
    public static void start(Context context, int podcastCount) {
        Analytics.EventTracker.track(context, "MyMoments", "页面进入");
        Intent intent = new Intent(context, MyPodcastActivity.class);
        intent.putExtra("count", podcastCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_podcast;
    }

    @Override
    protected boolean initData() {
        count = getIntent().getIntExtra("count", 0);
        currentUser = AppInstances.getUserProfile();
        // Returns false before podcastManager is assigned, so the later steps must not assume
        // either field is set; registerListeners and onDestroy check both for null.
        if (null == currentUser) {
            return false;
        }
        podcastManager = AppInstances.getPodcastManager();
        return true;
    }

    @Override
    protected void getViews() {
        listView = (QueryListView) findViewById(R.id.qvPodcast);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void initViews() {
        getMNavBar().setRightImageResource(R.mipmap.add_note);
        if (AppConfig.getRole() == 3)
            getMNavBar().setLeftText(getString(R.string.my_grow_up) + "(" + count + ")");
        else
            getMNavBar().setLeftText(getString(R.string.my_moments) + "(" + count + ")");
        podcastAdapter = new PodcastListAdapter.PodcastListAdapterBuilder(this, podcastManager).setPlayable(true).build();
        listView.bind(podcastManager, podcastAdapter);
        // A refresh is requested here only when the account is not yet loaded; otherwise none is
        // requested on opening.
        if (!AppInstances.getAccount().isLoaded()) {
            podcastManager.refresh();
        }
    }

    @Override
    public void onProfileUpdated() {
        // The prompt shows only when the profile counts zero posts.
        if (currentUser.getMomentCount() == 0) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
        if (AppConfig.getRole() == 3)
            getMNavBar().setLeftText(getString(R.string.my_grow_up) + "(" + currentUser.getMomentCount() + ")");
        else
            getMNavBar().setLeftText(getString(R.string.my_moments) + "(" + currentUser.getMomentCount() + ")");
    }

    @Override
    protected void registerListeners() {
        if (currentUser != null) {
            currentUser.addListener(this);
        }
        if (podcastManager != null) {
            podcastManager.addRefreshCallback(this);
            podcastManager.addQueryCallback(this);
        }
        // Both adapter listeners only record analytics events; opening and playing are left to the
        // adapter.
        podcastAdapter.setPodcastClickListener(() -> {
            Analytics.EventTracker.track(MyPodcastActivity.this, "MyMoments", "点击进入动态");
        });
        podcastAdapter.setPodcastPlayListener(() -> {
            Analytics.EventTracker.track(MyPodcastActivity.this, "MyMoments", "语音播放");
        });
    }

    @Override
    protected void onNavBarRightViewClick() {
        final Activity activity = this;
        final ArrayList<String> items = new ArrayList<>();
        final String audioTitle = getString(R.string.create_audio_podcast);
        final String videoTitle = getString(R.string.create_video_podcast);
        final String momentTitle = getString(R.string.moments_create_title);
        items.add(momentTitle);
        items.add(audioTitle);
        items.add(videoTitle);
        Analytics.EventTracker.track(MyPodcastActivity.this, "MyMoments", "点击加号");
        XCActionSheet.show(MyPodcastActivity.this, items, new XCActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String item) {
                if (item.equals(audioTitle)) {
                    Analytics.EventTracker.track(MyPodcastActivity.this, "MyMoments", "添加语音播客");
                    PodcastEditActivity.start(activity, Podcast.PodcastType.kAudio, 1);
                } else if (item.equals(momentTitle)) {
                    Analytics.EventTracker.track(MyPodcastActivity.this, "MyMoments", "添加图文");
                    // Request codes 1 and 2 go back to this activity's onActivityResult.
                    MomentCreateActivity.start(activity, null, 2);
                } else if (item.equals(videoTitle)) {
                    Analytics.EventTracker.track(MyPodcastActivity.this, "MyMoments", "添加视频播客");
                    PodcastEditActivity.start(activity, Podcast.PodcastType.kVideo, 1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks mirror registerListeners, because initData may have returned before
        // these fields were set.
        if (podcastManager != null) {
            podcastManager.removeRefreshCallback(this);
            podcastManager.removeQueryCallback(this);
        }
        if (currentUser != null) {
            currentUser.removeListener(this);
        }
    }

    @Override
    public void onDataRefresh() {
        // Keeps the count in the title in step with the list after each refresh, through
        // onProfileUpdated.
        if (currentUser != null) {
            currentUser.refresh();
        }
    }

    @Override
    public void onQueryResult(boolean isPullRefresh, boolean success, String alertWhenNoMoreData) {
        // Only successful pull-to-refresh queries are tracked; load-more and failed queries are
        // not.
        if (isPullRefresh && success) {
            Analytics.EventTracker.track(this, "MyMoments", "下拉刷新");
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        if (event.getType() == PodcastEventKeys.kUpdatePodcastList) {
            Object obj = event.getData();
            // instanceof is already false for null, so the null test changes nothing.
            if (obj != null && obj instanceof Podcast) {
                podcastManager.updatePodcast((Podcast) obj);
            }
        }
    }
}
