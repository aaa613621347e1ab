/*
 * Shows another user's or one's own student profile: header, follow button, VIP badge and two
 * tabbed pages (homepage feed and notes). initData turns the routed MemberInfo into a
 * ServicerProfile that all later steps share. loadProfile fetches fresh data from the server and
 * re-binds the header and both page fragments. For another user this happens once in onCreate, and
 * for one's own profile it happens on every onResume. Follow state is mirrored in the shared
 * follow manager, and the nav-bar menu drives block, unblock, alias and report flows. An
 * AppBarLayout offset listener switches between the expanded and collapsed nav bars.
 */
package cn.obvalia.talk.module.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import app.base.image.drawable.DrawableHelper;
import app.talk.main.ColorRes2;
import app.talk.main.DrawableRes2;
import app.talk.main.DrawableRes3;
import app.talk.main.IdRes;
import app.talk.main.LayoutRes;
import app.talk.main.StringRes;
import app.talk.main.analytics.event.EventTracker;
import app.talk.main.databinding.ActivityCustomerProfileBinding;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.moments.MomentCreateActivity;
import cn.obvalia.moments.PodcastEditActivity;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.homepage.photo.ServicerPhotoActivity;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.profile.api.BlockUserApi;
import cn.obvalia.talk.module.profile.follow.FollowersActivity;
import cn.obvalia.talk.module.report.view.ReportIllegalityActivity;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.FeatureFlags;

import common.talk.member.MemberInfo;
import common.talk.ui.base.activity.BaseActivity;
import common.talk.ui.base.presenter.BroadcastingPresenter;
import common.talk.ui.data.follow.RatingManager;
import common.talk.ui.data.profile.ServicerProfile;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@Route(
        path = "/talk/profile/student",
        name = "学生详情页")
public class CustomerProfileActivity extends BaseActivity<BroadcastingPresenter, ActivityCustomerProfileBinding>
        implements View.OnClickListener, EventListener {
    /**
     * Set by ARouter injection from the "memberInfo" extra. Null here makes initData return false.
     */
    @Autowired(
            name = "memberInfo",
            desc = "用信息"
    )
    MemberInfo memberInfo;
    /**
     * Single profile object shared with both page fragments and updated in place by loadProfile,
     * onActivityResult and the block callbacks.
     */
    ServicerProfile servicerProfile;
    RatingManager followManager;
    /**
     * initData appends the current user id, so the one-time flag is kept per account.
     */
    private String promptKeyPrefix = "has_shown_prompt_student";
    /**
     * Two tabs. The fragment array's length and the pager's page count both derive from this
     * length.
     */
    private String[] pageTitles = new String[2];
    private Fragment[] pageFragments = new Fragment[pageTitles.length];

    private q pagerAdapter;
    /**
     * Last applied header state. applyState runs only when the offset listener computes a
     * different state.
     */
    private CollapseState appBarState = CollapseState.IDLE;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_customer_profile;
    }

    @Override
    protected void getViews() {
        // Both pages receive the same profile reference. loadProfile later pushes refreshed data
        // into them through updateProfile.
        pageFragments[0] = ProfileHomepageFragment.newInstance(
                servicerProfile);
        pageFragments[1] = ProfileNotesFragment.newInstance(
                servicerProfile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewCompat.w0(findViewById(IdRes.rootView), (v, insets) -> {
                return insets.c();
            });
        }
    }

    @Override
    protected boolean initData() {
        // Copies the intent extra into memberInfo through the generated injector. Without this
        // call the null check below always fails.
        ARouter.getInstance().inject(this);
        if (memberInfo == null) {
            return false;
        }
        // For example, user id 42 gives the preferences name and key "has_shown_prompt_student42".
        promptKeyPrefix += AppInstances.getAccount().getUserId();
        servicerProfile = new ServicerProfile(memberInfo);
        followManager = AppInstances.getFollowManager();
        if (BaseApp.isJuniorApp()) {
            pageTitles[0] = "成长圈动态";
        } else {
            pageTitles[0] = getString(StringRes.servicer_profile_title_homepage);
        }
        pageTitles[1] = getString(StringRes.notes);
        return true;
    }

    @Override
    protected void initViews() {
        // When viewing one's own profile, the right nav-bar image is cleared.
        if (servicerProfile.getId() == AppInstances.getAccount().getUserId()) {
            if (getMNavBar() != null) {
                getMNavBar().setRightImageResource(0);
            }
        }
        // In immersive mode the nickname row is shifted down by the status bar height so that it
        // is not drawn under the status bar.
        if (FeatureFlags.DeviceInfo.supportImmersion()) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) findViewById(IdRes.vgStateNickname).getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = AndroidVersion.getStatusBarHeight(this);
            }
        }
        ((ImageView) findViewById(IdRes.imvBlur)).setImageDrawable(DrawableHelper.getDrawable(
                this, DrawableRes2.profile_header_bg));
        // bindProfile also seeds the follow manager from the profile's followed flag before the
        // follow button is first drawn.
        bindProfile(servicerProfile);
        mBindingView.tabIndicator.setTitles(pageTitles);
        mBindingView.tabIndicator.setIndicatorColor(getResources().getColor(ColorRes2.main_yellow));
        // The pager serves the prebuilt fragments by index, and the page count is the number of
        // titles (two).
        pagerAdapter = new q(
                getSupportFragmentManager()) {

            @Override
            public int d() {
                return pageTitles.length;
            }

            @Override
            public Fragment t(int i) {
                return pageFragments[i];
            }
        };
        mBindingView.viewPager.setAdapter(pagerAdapter);
        mBindingView.viewPager.L(0, true);
        mBindingView.tvFollow.setOnClickListener(v -> {
            // Reads the state before the request and asks for the opposite. FollowCallback
            // receives the old state along with this activity.
            boolean isFollowed = followManager.isFollowed(servicerProfile.getId());
            LoadingDialogUtil.show(this, true);
            followManager.setFollow(!isFollowed, servicerProfile.getId(), new FollowCallback(this, isFollowed));
        });
        if (BaseApp.isServicer()) {
            mBindingView.tvMomentTip.setText(getString(StringRes.follow_student_moment_tip));
        } else {
            mBindingView.tvMomentTip.setText(getString(StringRes.follow_classmate_moment_tip));
        }
        // The create button appears only in the junior app and only on one's own profile.
        if (BaseApp.isJuniorApp()
                && servicerProfile.getId() == AppInstances.getAccount().getUserId()) {
            mBindingView.imvCreate.setVisibility(View.VISIBLE);
            mBindingView.imvCreate.setOnClickListener(view -> {
                if (getActivity() == null) {
                    return;
                }
                new ArrayList<>();
                String audioText = getString(StringRes.create_audio_podcast);
                String momentText = getString(StringRes.moments_create_title);
                String videoText = getString(StringRes.teacher_school_video_title);
                // The dialog lists video and moment. The chosen entry's text is passed on and
                // matched back to an action in startPublishAction.
                final CharSequence[] csItems = new CharSequence[]{
                        videoText, momentText};
                androidx.appcompat.app.b.a builder =
                        new androidx.appcompat.app.b.a(getActivity());
                builder.d(csItems,
                        (dialog, which) -> {
                            String selectedText = csItems[which].toString();
                            startPublishAction(audioText, videoText, momentText,
                                    selectedText);
                        });
                androidx.appcompat.app.b dialog = builder.create();
                dialog.show();
            });
        } else {
            mBindingView.imvCreate.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by comparing label text, so the three resolved strings must differ. If two were
     * equal, the first matching branch would win. For example, selecting the moment label opens
     * MomentCreateActivity with no preset data. Text that matches no label does nothing.
     */
    private void startPublishAction(String audioText, String videoText,
                                    String momentText, String selectedText) {
        if (selectedText.equals(audioText)) {
            PodcastEditActivity.launchWithType(getActivity(), Podcast.PodcastType.kAudio, 0);
        } else if (selectedText.equals(momentText)) {
            MomentCreateActivity.launch(getActivity(), null, 0);
        } else if (selectedText.equals(videoText)) {
            PodcastEditActivity.launchWithType(getActivity(), Podcast.PodcastType.kVideo,
                    0);
        }
    }

    /**
     * Does nothing for a null profile. The id checks read the servicerProfile field, and each
     * caller in this class passes that same object as data.
     */
    private void bindProfile(ServicerProfile data) {
        if (data == null) {
            return;
        }
        // One's own profile shows a fixed label, while other profiles show the photo count
        // formatted into the string resource.
        if (servicerProfile.getId() == AppInstances.getAccount().getUserId()) {
            mBindingView.tvPhotoCount.setText(getString(StringRes.activity_servicer_picture));
        } else {
            mBindingView.tvPhotoCount.setText(
                    getString(StringRes.activity_servicer_photo_count, data.getPhotoCount()));
        }
        AppInstances.getImageLoader().loadAvatar(data.getAvatarUrl(),
                mBindingView.pvAvatar, DrawableRes3.default_avatar);
        mBindingView.navBar.setTitle(data.getDisplayName());
        mBindingView.navBar.setTitleTextColor(getResources().getColor(ColorRes2.text_color_33));
        // Title and colour are set twice on navBar, and the second colour (white) is the one that
        // remains.
        mBindingView.navBar.setTitle(data.getDisplayName());
        mBindingView.navBar.setTitleTextColor(getResources().getColor(ColorRes2.c_ffffffff));
        mBindingView.navBar.setOnRightImageClick(view -> onNavBarRightViewClick());
        mBindingView.navBarCollapsed.setTitle(data.getDisplayName());
        mBindingView.navBarCollapsed.setTitleTextColor(getResources().getColor(ColorRes2.text_color_33));

        mBindingView.navBarCollapsed.setOnRightImageClick(view -> onNavBarRightViewClick());
        mBindingView.tvSign.setText(data.getSign());
        // Counts are formatted as plain integers with the default locale.
        mBindingView.tvFollowerCount.setText(
                String.format(Locale.getDefault(), "%d", data.getFollowerCount()));
        if (data.getStatistics() != null) {
            mBindingView.tvStatisticsCount.setText(String.format(Locale.getDefault(), "%d",
                    data.getStatistics().getCount()));
        } else {
            // A profile without statistics shows 0 rather than keeping the previous text.
            mBindingView.tvStatisticsCount.setText("0");
        }
        updateVipBadge();
        // Copies the server's followed flag into the shared follow manager, because
        // updateFollowButton reads the state from the manager and not from the profile.
        if (servicerProfile.isFollowed()) {
            followManager.addFollowed(servicerProfile.getId());
        } else {
            followManager.removeFollowed(servicerProfile.getId());
        }

        updateFollowButton();
    }

    private void updateVipBadge() {
        // Type 0 hides the badge with INVISIBLE, so its layout space stays reserved. Types 1 and 2
        // set their own label. Any other non-zero type keeps the current label text but still
        // loads the icon for that type.
        if (servicerProfile.getVipType() == 0) {
            mBindingView.vgVip.setVisibility(View.INVISIBLE);
        } else {
            mBindingView.vgVip.setVisibility(View.VISIBLE);
            if (servicerProfile.getVipType() == 1) {
                mBindingView.tvVipType.setText(
                        getString(StringRes.customer_profile_vip_type_official_account));
            } else if (servicerProfile.getVipType() == 2) {
                mBindingView.tvVipType.setText(
                        getString(StringRes.customer_profile_vip_type_captain));
            }
            AppInstances.getImageLoader().loadImage(AppInstances.getVipConfig()
                    .getVipIconUrl(servicerProfile.getVipType()), mBindingView.imvVipIcon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code given to RemarkUserActivity. Once the remark is stored, the
        // display name is read again and set on both nav bars.
        if (102 == requestCode && RESULT_OK == resultCode) {
            if (null != data && data.hasExtra("remark")) {
                String remark = data.getStringExtra("remark");
                servicerProfile.setRemark(remark);
                mBindingView.navBar.setTitle(servicerProfile.getDisplayName());
                mBindingView.navBarCollapsed.setTitle(servicerProfile.getDisplayName());
            }
        } else if (RESULT_OK == resultCode && 103 == requestCode) {
            EventTracker.onEvent(this, "customer_profile", "拉黑成功");
            servicerProfile.setBlocked(true);
        }
    }


    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        // Dispatches on the clicked view's id. Only the four views registered in registerListeners
        // reach this method.
        if (IdRes.ivMessage == v.getId()) {
            Logger.d("customer_profile：发消息" );
            EventTracker.onEvent(this, "customer_profile", "发消息");
            ChatActivity.open(this, servicerProfile);
        } else if (IdRes.vgFollowers == v.getId()) {
            FollowersActivity.open(this, servicerProfile.getFollowerCount(),
                    servicerProfile);
        } else if (IdRes.pvAvatar == v.getId()) {
            EventTracker.onEvent(this, "customer_profile", "点击头像");
            ServicerPhotoActivity.open(this, new MemberInfo(servicerProfile),
                    servicerProfile.getPhotos());
        } else if (IdRes.vgMomentGuide == v.getId()) {
            mBindingView.vgMomentGuide.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("customer_profile： 页面进入");
        EventTracker.onEvent(this, "customer_profile", "页面进入");
        // Other users' profiles load once here. One's own profile is loaded in onResume instead,
        // so the two conditions never both fire for the same profile. Nothing is loaded if
        // isDestroy() reports true.
        if (!isDestroy() && servicerProfile.getId() != AppInstances.getAccount().getUserId()) {
            loadProfile();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The menu always has three entries: alias, block or unblock (chosen from the current
        // blocked flag), and report. The tapped entry is identified by its text.
        final ArrayList<String> items = new ArrayList<>();
        String blockText = getString(
                servicerProfile.isBlocked() ? StringRes.unblock :
                        StringRes.block);
        String reportText = getString(StringRes.report);
        items.add(getString(StringRes.set_alias));
        items.add(blockText);
        items.add(reportText);
        XCActionSheet.show(this, items, s -> {
            if (s.equals(blockText)) {
                // Unblocking always calls the API directly and marks the profile unblocked only
                // when the response reports success.
                if (servicerProfile.isBlocked()) {
                    BlockUserApi.unblock(this, servicerProfile.getId(),
                            httpResponse -> {
                                LoadingDialogUtil.dismiss(this);
                                if (httpResponse.result.success) {
                                    ToastUtil.showSuccess(
                                            getString(StringRes.unblock_success));
                                    EventTracker.onEvent(this, "customer_profile", "取消拉黑成功");
                                    servicerProfile.setBlocked(false);
                                } else {
                                    ToastUtil.showError(httpResponse.result.errorMessage());
                                }
                            });
                } else {
                    // A servicer goes through SetBlackActivity, and the result arrives in
                    // onActivityResult with code 103. Other users block directly with an empty
                    // third argument.
                    if (BaseApp.isServicer()) {
                        SetBlackActivity.startForResult(this, servicerProfile,  103);
                    } else {
                        BlockUserApi.block(this, servicerProfile, "",
                                httpResponse -> {
                                    LoadingDialogUtil.dismiss(this);
                                    if (httpResponse.result.success) {
                                        ToastUtil.showSuccess(getString(StringRes.block_success));
                                        EventTracker.onEvent(this, "customer_profile", "拉黑成功");
                                        servicerProfile.setBlocked(true);
                                    } else {
                                        ToastUtil.showError(httpResponse.result.errorMessage());
                                    }
                                });
                    }
                }
            } else if (s.equals(getString(StringRes.set_alias))) {
                RemarkUserActivity.start(this, servicerProfile, 102);
            } else if (s.equals(reportText)) {
                EventTracker.onEvent(this, "customer_profile", "举报按钮点击");
                ReportIllegalityActivity.Companion.open(this, servicerProfile);
            }
        }).setSupportImmersion(FeatureFlags.DeviceInfo.supportImmersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads one's own profile each time the screen returns to the foreground, so that edits
        // made elsewhere show up.
        if (!isDestroy() && servicerProfile.getId() == AppInstances.getAccount().getUserId()) {
            loadProfile();
        }
    }



    /**
     * Posts {"user_id": id} and shows a loading dialog until the response arrives. On success the
     * existing profile is parsed in place, the cache is updated, and the header and both fragments
     * are re-bound. On failure the server's error message is shown as a toast and the old data
     * stays.
     */
    private void loadProfile() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", servicerProfile.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingDialogUtil.show(this, true);
        HttpRequester.post(this,
                "/profile/stu/other" ,
                jsonObject,
                response -> {
            LoadingDialogUtil.dismiss(this);
            if (response.result.success) {
                // Creates a profile only when none exists. Otherwise the shared instance is
                // updated, so the fragments keep their reference to it.
                if (servicerProfile == null) {
                    servicerProfile = new ServicerProfile();
                }
                servicerProfile.parse(response.result.data);
                AppInstances.getProfileCache()
                        .update(servicerProfile);
                bindProfile(servicerProfile);
                if (pageFragments[0] instanceof ProfileHomepageFragment) {
                    ((ProfileHomepageFragment) pageFragments[0]).updateProfile(servicerProfile);
                }
                if (pageFragments[1] instanceof ProfileNotesFragment) {
                    ((ProfileNotesFragment) pageFragments[1]).updateProfile(servicerProfile);
                }
                // Resets the tab titles after the rebind.
                mBindingView.tabIndicator.setTitles(pageTitles);
                markPromptShown();
            } else {
                ToastUtil.showError(response.result.errorMessage());
            }
        });
    }

    /**
     * Sets a one-time flag and writes only while it is still false. apply() saves
     * asynchronously.
     */
    private void markPromptShown() {
        // The preferences file and the key inside it use the same per-user name.
        SharedPreferences sharedPreferences = getSharedPreferences(promptKeyPrefix, MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(promptKeyPrefix, false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(promptKeyPrefix, true);
            editor.apply();
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.ivMessage.setOnClickListener(this);
        mBindingView.pvAvatar.setOnClickListener(this);
        mBindingView.vgMomentGuide.setOnClickListener(this);
        findViewById(IdRes.vgFollowers).setOnClickListener(this);
        mBindingView.tabIndicator.setOnItemClick(position -> {
            // Ignores positions at or beyond the adapter's page count, so an indicator with more
            // items than pages cannot move the pager out of range.
            if (pagerAdapter.d() > position) {
                mBindingView.viewPager.L(position, true);
            }
        });
        mBindingView.viewPager.b(new ViewPager.i_2() {
            @Override
            public void L(int i, float v, int i1) {
                mBindingView.tabIndicator.onPageScrolled(i, v);
            }

            @Override
            public void P2(int i) {
                // When page index 1 is reported, the indicator's red point is cleared by setting
                // its position to -1.
                if (i == 1) {
                    mBindingView.tabIndicator.setRedPointPosition(-1);
                }
            }

            @Override
            public void y2(int index) {

            }
        });

        mBindingView.appBarLayout.b(new AppBarLayout.d_2() {
            @Override
            public void a(AppBarLayout appBarLayout, int offset) {
                // The state comes from the vertical offset. 0 is expanded, an absolute offset at
                // or beyond the total scroll range is collapsed, and anything in between is idle.
                // For example, with a range of 300, an offset of -300 gives collapsed and -120
                // gives idle.
                if (offset == 0) {
                    if (appBarState != CollapseState.EXPANDED) {
                        applyState(appBarLayout, CollapseState.EXPANDED);
                    }
                    appBarState = CollapseState.EXPANDED;
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != CollapseState.COLLAPSED) {
                        applyState(appBarLayout, CollapseState.COLLAPSED);
                    }
                    appBarState = CollapseState.COLLAPSED;
                } else {
                    if (appBarState != CollapseState.IDLE) {
                        applyState(appBarLayout, CollapseState.IDLE);
                    }
                    appBarState = CollapseState.IDLE;
                }
            }

            // IDLE and EXPANDED show the same bars. Only COLLAPSED swaps in the collapsed nav bar
            // and its background.
            void applyState(AppBarLayout appBarLayout, CollapseState state) {
                if (state == CollapseState.EXPANDED) {
                    mBindingView.navBarCollapsed.setVisibility(View.GONE);
                    mBindingView.vCollapsedBackground.setVisibility(View.GONE);
                    mBindingView.navBar.setVisibility(View.VISIBLE);
                } else if (state == CollapseState.COLLAPSED) {
                    mBindingView.navBarCollapsed.setVisibility(View.VISIBLE);
                    mBindingView.vCollapsedBackground.setVisibility(View.VISIBLE);
                    mBindingView.navBar.setVisibility(View.GONE);
                } else {
                    mBindingView.navBarCollapsed.setVisibility(View.GONE);
                    mBindingView.vCollapsedBackground.setVisibility(View.GONE);
                    mBindingView.navBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public enum CollapseState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    final void updateFollowButton() {
        // Reads the state from the shared follow manager. A followed user shows the unfollow
        // style, with the mutual-follow text when the profile reports a mutual follow.
        if (followManager.isFollowed(servicerProfile.getId())) {
            mBindingView.tvFollow.setBackgroundResource(DrawableRes2.servicer_profile_unfollow);
            if (servicerProfile.isMutualFollow()) {
                mBindingView.tvFollow.setText(getString(StringRes.already_followed_each_other));
            } else {
                mBindingView.tvFollow.setText(getString(StringRes.already_followed));
            }
        } else {
            mBindingView.tvFollow.setBackgroundResource(DrawableRes2.servicer_profile_follow);
            mBindingView.tvFollow.setText(getString(StringRes.favourite));
        }
    }
}
