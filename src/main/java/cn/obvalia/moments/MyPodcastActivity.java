/*
 * Lists the signed-in user's own moments from the shared PodcastCache in a query list, with the
 * count shown in the nav bar title. The count first comes from the "count" extra and later from
 * the profile listener's getCount in onProfileUpdate. Any cache list update calls onListUpdate,
 * which asks the profile to refresh. Update events carrying a Podcast are written into the cache.
 * The plus button offers three post types, opening PodcastEditActivity with request 1 or
 * MomentCreateActivity with request 2. Listeners are added in registerListeners and removed in
 * onDestroy.
 */
package cn.obvalia.moments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.moments.adapter.PodcastListAdapter;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastCache;
import cn.obvalia.moments.model.PodcastEvent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.ProfileService;
import com.obvalia.talk.baseui.utils.DeviceInfo;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.EventMessage;

import foundation.list.query.core.update.CourseSelectCallback;
import foundation.list.query.core.finish.QueryFinishedListener;

import common.core.account.AccountManager;
import common.core.stats.StatisticsUtil;
import common.core.ui.base.activity.ActivityContext;

import java.util.ArrayList;
import java.util.List;

public class MyPodcastActivity extends ActivityContext implements AccountListener.ProfileUpdateListener, QueryFinishedListener, CourseSelectCallback {

    private QueryListView listView;

    private PodcastCache podcastList;

    private TextView emptyPrompt;

    private PodcastListAdapter adapter;

    private AccountListener profile;

    /**
     * Only fills the title until the profile reports a count of its own.
     */
    private int podcastCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_my_podcast;
    }

    @Override
    protected void getViews() {
        listView = (QueryListView) findViewById(R.id.qvPodcast);
        emptyPrompt = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected boolean initData() {
        podcastCount = getIntent().getIntExtra("count", 0);
        ProfileService profileService = (ProfileService) ARouter.getInstance().build("/talk/service/profile").navigation();
        // If the profile service gives no listener, initData returns false and podcastList stays
        // unset; registerListeners and onDestroy null-check both fields.
        profile = (AccountListener) profileService.getProfileView();
        if (null == profile) {
            return false;
        }
        // This is the same singleton that MomentCreateActivity adds to and updates, so moments
        // posted there show up in this list.
        podcastList = PodcastCache.getInstance();
        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setRightImageResource(R.mipmap.add_note);

        if (BaseApp.isJuniorApp()) {
            getMNavBar().setLeftText(getString(R.string.my_grow_up) + "(" + podcastCount + ")");
        } else {
            getMNavBar().setLeftText(getString(R.string.my_moments) + "(" + podcastCount + ")");
        }

        adapter = new PodcastListAdapter.Builder(this, podcastList).build();
        listView.bind(podcastList, adapter);

        // Loads only for a logged-in user; the cast expects ChannelManager's instance to be an
        // AccountManager.
        if (((AccountManager) ChannelManager.getInstance()).isLoggedIn()) {
            podcastList.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != podcastList) {
            podcastList.unregisterOnQueryFinishedListener(this);
            podcastList.unregisterOnListUpdateListener(this);
        }

        if (null != profile) {
            profile.removeListener(this);
        }
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        super.onEventMainThread(msg);
        if (msg.getType() == PodcastEvent.kUpdatePodcastList) {
            Object data = msg.getData();
            // Null data and payloads that are not a Podcast are ignored.
            if (null == data) {
                return;
            }

            if (data instanceof Podcast) {
                Podcast podcast = (Podcast) data;
                podcastList.update(podcast);
            }
        }
    }

    /**
     * Request code 1 is used for the audio and video editors and 2 for text-and-photo moments.
     */
    @Override
    protected void onNavBarRightViewClick() {
        List<String> items = new ArrayList<>();
        final String audioString = getString(R.string.create_audio_podcast);
        final String videoString = getString(R.string.moments_create_video_podcast);
        final String titleString = getString(R.string.moments_create_title);
        items.add(titleString);
        items.add(audioString);
        items.add(videoString);
        StatisticsUtil.onEvent(this, "MyMoments",
                "点击加号");
        final MyPodcastActivity activity = this;
        XCActionSheet.show(this, items, title -> {
            if (title.equals(audioString)) {
                StatisticsUtil.onEvent(MyPodcastActivity.this, "MyMoments",
                        "添加语音播客");

                PodcastEditActivity.launchWithType(activity, Podcast.PodcastType.kAudio, 1);
            } else if (title.equals(titleString)) { // 图文标题
                StatisticsUtil.onEvent(MyPodcastActivity.this, "MyMoments",
                        "添加图文");
                MomentCreateActivity.launch(activity, null, 2);
            } else if (title.equals(videoString)) { // 添加视频
                StatisticsUtil.onEvent(MyPodcastActivity.this, "MyMoments",
                        "添加视频播客");
                PodcastEditActivity.launchWithType(activity, Podcast.PodcastType.kVideo, 1);
            }
        }).setSupportImmersion(DeviceInfo.instance.supportsImmersion());
    }

    @Override
    public void onProfileUpdate() {
        // A count of zero shows the empty prompt, and the title is rebuilt as label plus count,
        // for example "label(5)".
        if (0 == profile.getCount()) {
            emptyPrompt.setVisibility(View.VISIBLE);
        } else {
            emptyPrompt.setVisibility(View.GONE);
        }

        if (BaseApp.isJuniorApp()) {
            getMNavBar().setLeftText(getString(R.string.my_grow_up) + "(" + profile.getCount() + ")");
        } else {
            getMNavBar().setLeftText(getString(R.string.my_moments) + "(" + profile.getCount() + ")");
        }
    }

    @Override
    protected void registerListeners() {
        if (null != profile) {
            profile.addListener(this);
        }

        if (null != podcastList) {
            podcastList.registerOnQueryFinishListener(this);
            podcastList.registerOnListUpdateListener(this);
        }

        adapter.setOnMomentClickListener(() -> StatisticsUtil.onEvent(MyPodcastActivity.this, "MyMoments",
                "点击进入动态"));

        adapter.setOnVoicePlayListener(() -> StatisticsUtil.onEvent(MyPodcastActivity.this, "MyMoments",
                "语音播放"));
    }

    /**
     * Logs the page-entry event before starting the page; podcastCount becomes the first number
     * shown in the title.
     */
    public static void start(Context context, int podcastCount) {
        StatisticsUtil.onEvent(context, "MyMoments",
                "页面进入");
        Intent i = new Intent(context, MyPodcastActivity.class);
        i.putExtra("count", podcastCount);
        context.startActivity(i);
    }

    @Override
    public void onQueryFinished(boolean refresh,
                                boolean hasData,
                                String errmsg) {
        // The pull-to-refresh event is counted only when a refresh returned data.
        if (refresh && hasData) {
            StatisticsUtil.onEvent(MyPodcastActivity.this, "MyMoments",
                    "下拉刷新");
        }
    }

    @Override
    public void onListUpdate() {
        // Any list change asks the profile to refresh, since the profile supplies the count and
        // empty state that onProfileUpdate shows.
        if (null != profile) {
            profile.refresh();
        }
    }

}
