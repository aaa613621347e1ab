/*
 * Shows the moments feed as a two-page pager under a title indicator. Index 0 is the grow-up or
 * recommend tab, depending on whether the junior app is running, and index 1 is the followed tab.
 * The nav bar's right button and, in the junior app, the floating post button both lead to
 * showCreateMenu. That menu launches MomentCreateActivity with request 1001 or PodcastEditActivity
 * with request 1000. A successful result switches the pager to the followed tab. Followed-podcast
 * pushes from EventCenter either refresh that tab or mark it with a red dot. In the junior app, a
 * server check decides whether the post button goes straight to video posting.
 */
package cn.obvalia.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.moments.dialog.AddPodcastSuccessDlg;
import cn.obvalia.moments.model.Podcast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.ProfileService;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.DeviceInfo;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.obvalia.talk.profile.account.AccountHolder;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import foundation.messaging.center.event.EventCenter;
import foundation.messaging.center.event.EventTopic;
import foundation.messaging.center.event.EventType;
import foundation.messaging.center.event.PushMessage;

import common.core.model.MemberInfo;
import common.core.stats.StatisticsUtil;
import common.core.ui.base.activity.ActivityContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/moments/main")
public class MomentsActivity extends ActivityContext implements EventCenter.MessageHandler, EventListener {

    /**
     * Filled from the intent by ARouter.inject in initData, and false when the extra is absent;
     * initViews uses it to show or hide the back view.
     */
    @Autowired(desc = "是否显示返回按钮", name = "show_back_view")
    boolean showBackView;

    private ViewPagerFixed viewPager;

    private ViewPagerIndicator indicator;

    /**
     * Fixed at two entries, and fragments is sized from it, so title i always labels fragment i.
     */
    private String[] titles = new String[2];
    private Fragment[] fragments = new Fragment[titles.length];
    private q pagerAdapter;
    /**
     * Written only by the eligibility response; it stays false until a successful reply says ok.
     */
    private boolean canPostVideo;


    /**
     * In the junior app, eligible users go straight to the video editor and everyone else gets a
     * two-entry dialog. Other apps get a three-entry action sheet. The click event is logged in
     * every case.
     */
    private void showCreateMenu() {

        if (BaseApp.isJuniorApp()) {
            getMNavBar().setRightBadgeVisible(false);
        }

        List<String> items = new ArrayList<>();
        final String audioString = getString(R.string.create_audio_podcast);
        final String videoString = getString(R.string.moments_create_video_podcast);
        final String titleString = getString(R.string.moments_create_title);
        final String appTeacher = getString(R.string.teacher_school_video_title);
        if (BaseApp.isJuniorApp()) {
            if (canPostVideo) {
                StatisticsUtil.onEvent(this, "FriendCircle", "发视频按钮点击_活动");
                PodcastEditActivity.launchWithType(getActivity(), Podcast.PodcastType.kVideo, 1000);
            } else {
                String items_[] = {titleString, appTeacher};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items_, (dialog, which) -> {
                    String title = (String) items_[which];
                    // appTeacher is passed in the videoString position, so picking the second
                    // dialog entry launches the video editor with request 1000. The audio label is
                    // not offered in this dialog.
                    onCreateTypeSelected(audioString, appTeacher, titleString, title);
                });
                builder.create().show();
            }
        } else {
            items.add(titleString);
            items.add(audioString);
            items.add(videoString);

            XCActionSheet.show(this, items, (title) -> {
                onCreateTypeSelected(audioString, videoString, titleString, title);
            }).setSupportImmersion(DeviceInfo.instance.supportsImmersion());
        }
        StatisticsUtil.onEvent(this, "FriendCircle",
                "发圈 ICON 点击");
    }

    /**
     * Asks the server whether the current uid can join the event. If the reply succeeds and ent.ok
     * is true, direct video posting is enabled and the post button is relabelled. The float menu
     * is made visible after any reply, whether it succeeded or failed.
     */
    private void queryVideoEligibility() {
        JSONObject param = new JSONObject();
        try {
            param.put("eventid", 202005220101L);
            param.put("uid", ChannelManager.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseServerHelper.getInstance().sendJsonRequest("/market/ba/event/user/canjoin", param,
                response -> {
                    if (response.response.success) {
                        try {
                            JSONObject ext = response.response.data.optJSONObject("ent");
                            // A missing ent gives false. If ent exists without "ok", getBoolean
                            // throws before the assignment, so canPostVideo keeps its earlier
                            // value.
                            canPostVideo = ext != null && ext.getBoolean("ok");
                            if (canPostVideo) {
                                postIcon.setImageResource(R.drawable.moments_post_video);
                                postText.setText("发视频");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showMessage(response.response.getMessage());
                    }
                    floatMenu.setVisibility(View.VISIBLE);
                });
    }

    private void openProfile() {
        StatisticsUtil.onEvent(this, "FriendCircle",
                "我的按钮点击");
        ProfileService service = (ProfileService) ARouter.getInstance().build("/talk/service/profile").navigation();
        service.openProfile(this, new MemberInfo(AccountHolder.getCurrentUser()));
    }

    /**
     * Compares the chosen label with the three strings, and a label that matches none of them does
     * nothing. Request 1000 goes to the podcast editor and 1001 to moment creation, and
     * onActivityResult handles both.
     */
    private void onCreateTypeSelected(String audioString, String videoString, String titleString, String title) {
        if (title.equals(audioString)) {
            StatisticsUtil.onEvent(this, "FriendCircle",
                    "发语音按钮点击");
            PodcastEditActivity.launchWithType(getActivity(), Podcast.PodcastType.kAudio, 1000);
        } else if (title.equals(titleString)) { // 图文标题
            StatisticsUtil.onEvent(this, "FriendCircle",
                    "发图文按钮点击");

            MomentCreateActivity.launch(getActivity(), null, 1001);
        } else if (title.equals(videoString)) { // 添加视频
            StatisticsUtil.onEvent(this, "FriendCircle",
                    "发视频按钮点击");
            PodcastEditActivity.launchWithType(getActivity(), Podcast.PodcastType.kVideo, 1000);
        }
    }

    /**
     * Does nothing unless the current activity is a MomentsActivity.
     */
    public static void refreshRecommendTabIfActive() {
        if (ActivityContext.Companion.getCurrentActivity() instanceof MomentsActivity) {
            MomentsActivity activity = (MomentsActivity) ActivityContext.Companion.getCurrentActivity();
            activity.refreshRecommendTab();
        }
    }

    /**
     * Clears the followed tab's dot by passing -1 before refreshing that tab.
     */
    private void refreshFollowedTab() {
        indicator.setRedPointPosition(-1);
        if (fragments.length > 1
                && fragments[1] != null && fragments[1] instanceof FollowedMomentFragment) {
            ((FollowedMomentFragment) fragments[1]).refresh();
        }
    }

    /**
     * Acts only when tab 0 is a RecommendMomentFragment, so in the junior app, where tab 0 is
     * GrowUpMomentFragment, it does nothing.
     */
    private void refreshRecommendTab() {
        if (fragments.length > 0
                && fragments[0] != null && fragments[0] instanceof RecommendMomentFragment) {
            ((RecommendMomentFragment) fragments[0]).refresh();
        }
    }

    /**
     * Returns true only for followed-podcast pushes. If the followed tab is on screen it refreshes
     * at once; otherwise a dot is put on tab 1.
     */
    @Override
    public boolean onEventMessage(PushMessage event) {
        if (event.getType() == EventType.kFollowedPodcastMessage) {
            if (viewPager.getCurrentItem() == 1) {
                refreshFollowedTab();
            } else {
                indicator.setRedPointPosition(1);
            }
            return true;
        }
        return false;
    }

    private ConstraintLayout floatMenu;
    private ImageView postIcon;
    private TextView postText;
    private ImageView mineIcon;
    private TextView mineText;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_rendavel_podcast;
    }

    @Override
    protected void getViews() {
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        indicator = (ViewPagerIndicator) findViewById(R.id.svpiTitle);
        floatMenu = findViewById(R.id.clFloatMenu);
        postIcon = findViewById(R.id.ivPost);
        postText = findViewById(R.id.tvPost);
        mineIcon = findViewById(R.id.ivMine);
        mineText = findViewById(R.id.tvMine);
    }

    @Override
    protected boolean initData() {
        // Injection fills showBackView from the intent so initViews can apply it to the nav bar.
        ARouter.getInstance().inject(this);

        if (BaseApp.isJuniorApp()) {
            titles[0] = getString(R.string.moment_grow_up);
            titles[1] = getString(R.string.moment_followed);
            fragments[0] = GrowUpMomentFragment.newInstance();
            fragments[1] = FollowedMomentFragment.newInstance();
        } else {
            titles[0] = getString(R.string.moment_recommend);
            titles[1] = getString(R.string.moment_followed);
            fragments[0] = RecommendMomentFragment.newInstance();
            fragments[1] = FollowedMomentFragment.newInstance();
        }

        if (BaseApp.isJuniorApp()) {
            queryVideoEligibility();
        }
        return true;
    }

    @Override
    protected void initViews() {
        // The registration is undone in onDestroy; matching messages arrive in onEventMessage.
        EventCenter.getInstance().register(EventTopic.kDependablePushMessage, this);

        if (BaseApp.isJuniorApp()) {
            getMNavBar().setRightImageResource(R.drawable.icon_add_grow_up);
            getMNavBar().setRightImageResource(0);
            postIcon.setOnClickListener(view -> {
                showCreateMenu();
            });
            mineIcon.setOnClickListener(view -> {
                openProfile();
            });
        } else {
            getMNavBar().setRightImageResource(R.mipmap.add_note);
            floatMenu.setVisibility(View.GONE);
        }
        getMNavBar().setBackViewVisible(showBackView);

        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));
        // The adapter's d returns the size of fragments and t returns the fragment at the given
        // position, so pages line up with the titles given to the indicator.
        pagerAdapter = new q(getSupportFragmentManager()) {
            @Override
            public int d() {
                return fragments.length;
            }

            @Override
            public Fragment t(int position) {
                return fragments[position];
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);

        // Shows the followed tab's dot again if the stored red-point flag is still set.
        if (PreferenceUtils.hasFollowedRedPoint()) {
            indicator.setRedPointPosition(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful create or edit from either flow switches to the followed tab. In the junior
        // app, it also shows the success dialog with the Podcast taken from the "live" extra.
        if (RESULT_OK == resultCode && null != data) {
            if (requestCode == 1001
                    || requestCode == 1000) {
                viewPager.setCurrentItem(1, true);

                if (BaseApp.isJuniorApp()) {
                    AddPodcastSuccessDlg.instance.show(this, (Podcast) data.getSerializableExtra("live"));
                }
            }
        }

        // Every result, including cancelled ones and other request codes, is forwarded to the
        // followed tab's fragment.
        if (fragments.length > 1
                && fragments[1] != null) {
            fragments[1].onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtil.onEvent(this, "FriendCircle",
                "页面进入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().unregister(EventTopic.kDependablePushMessage, this);
    }

    @Override
    protected void onNavBarRightViewClick() {
        showCreateMenu();
    }

    @Override
    protected void registerListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Passes the swipe position and offset to the indicator so its marker follows the
                // drag.
                indicator.setScrollPosition(i, v);
            }

            @Override
            public void onPageSelected(int i) {
                // Entering the followed tab clears the stored flag and the dot, then refreshes the
                // tab, but only if the flag was set.
                if (i == 1) {
                    StatisticsUtil.onEvent(MomentsActivity.this, "FriendCircle",
                            "关注 TAB 进入");

                    if (PreferenceUtils.hasFollowedRedPoint()) {
                        PreferenceUtils.setFollowedRedPoint(false);
                        indicator.setRedPointPosition(-1);
                        if (fragments[1] != null && fragments[1] instanceof FollowedMomentFragment) {
                            ((FollowedMomentFragment) (fragments[1])).refresh();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        indicator.setOnItemClick(index -> {
            // Indicator clicks at an index beyond the adapter's page count are ignored.
            if (pagerAdapter.d() > index) {
                viewPager.setCurrentItem(index, true);
            }
        });
    }
}
