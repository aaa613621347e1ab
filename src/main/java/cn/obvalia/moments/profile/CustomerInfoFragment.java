/*
 * Shows one user's profile page. It has a header with avatar, region, course, following and
 * follower counts and a follow button, plus two tabbed child pages in a pager under a collapsing
 * app bar. initData builds userInfo from the routed memberInfo, fills the titles and fragments
 * arrays and installs the pager adapter; initViews reads userInfo, so it needs initData to have
 * run first. Another user's profile is requested once from initViews, the user's own profile on
 * every onResume, and the reply flows through onProfileLoaded into bindUserInfo, which redraws the
 * header and hands userInfo to both child pages. Follow state lives in the shared FollowManager,
 * which this fragment both writes and listens to until onDestroyView.
 */
package cn.obvalia.moments.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsFragmentCustomerInfoBinding;
import cn.obvalia.moments.dialog.AddMomentsTipsDlg;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.appbar.AppBarLayout;
import com.rendavel.profile.CustomerProfileDetailFragment;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.UserInfo;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户资料
 */
@Route(name = "学生详情页fragment", path = "/moments/junior/student/profile/fragment")
public class CustomerInfoFragment
        extends BaseFragment<MomentsFragmentCustomerInfoBinding>
        implements View.OnClickListener, FollowManager.OnFollowChangedListener {

    /**
     * Shared FollowManager singleton, set in initData; updateFollowButton reads the followed flag
     * for userInfo's id from it.
     */
    private FollowManager followManager;
    /**
     * Profile being shown: created from memberInfo in initData and, once it exists, refilled in
     * place by onProfileLoaded rather than replaced.
     */
    private UserInfo userInfo;
    /**
     * Created in initData and only handed on to AddMomentsTipsDlg when another user's right nav
     * icon is tapped.
     */
    private ProfileViewModel profileViewModel;
    /**
     * Injected by the router; when it is null initData returns false and initViews does nothing.
     */
    @Autowired(name = "memberInfo", desc = "用信息")
    MemberInfo memberInfo;
    /**
     * Preference key for the prompt flag; initData appends the signed-in user id, so with user id
     * 42 the key becomes "has_shown_prompt_student42" and the flag is kept per account.
     */
    private String strPromSshownKey = "has_shown_prompt_student";
    /**
     * ViewPager适配器
     */
    private FragmentPagerAdapter pagerAdapter;

    /**
     * 每个页面的标题
     */
    private final String[] titles = new String[2];

    /**
     * 每个fragment页面
     */
    private final Fragment[] fragments = new Fragment[titles.length];

    /**
     * 折叠状态
     */
    private State state = State.IDLE;

    /**
     * Redraws the header from a loaded profile. When called from onProfileLoaded the argument is
     * the same object as the userInfo field, which the id checks and child-page updates read.
     */
    private void bindUserInfo(UserInfo userInfo) {
        // Views, resources and drawables below all need an attached activity, so a detached
        // fragment skips the whole redraw.
        if (userInfo == null ||
                getActivity() == null) {
            return;
        }
        updateRegion();
        // The signed-in user sees a settings icon on both bars; for anyone else both bars get the
        // "more" icon, and either icon ends in onNavBarRightViewClick.
        if (this.userInfo.getId() == AccountImpl.getImpl().getUserId()) {
            dataBindingView.navBar.setRightImageDrawable(
                    ResourcesUtils.getDrawable(getMActivity(), R.drawable.nav_settings_expanded),
                    getString(R.string.settings_title));
            dataBindingView.navBarCollapsed.setRightImageDrawable(
                    ResourcesUtils.getDrawable(getMActivity(), R.drawable.nav_settings_collapsed),
                    getString(R.string.settings_title));
        } else {
            dataBindingView.navBar.setRightImageDrawable(
                    ResourcesUtils.getDrawable(getMActivity(), R.mipmap.nav_more_expanded),
                    getString(R.string.action_more));
            dataBindingView.navBarCollapsed.setRightImageDrawable(
                    ResourcesUtils.getDrawable(getMActivity(), R.mipmap.nav_more_collapsed),
                    getString(R.string.action_more));
        }
        // Avatar is loaded as a circle, with the default avatar shown when the URL is missing or
        // fails.
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(userInfo.getAvatarUrl(),
                dataBindingView.imgAvatar, R.mipmap.default_avatar);

        dataBindingView.navBar.setTitle(userInfo.getDisplayName(getMActivity()));
        dataBindingView.navBar.setTitleTextColor(getResources().getColor(R.color.text_title));
        dataBindingView.navBar.setTitle(userInfo.getDisplayName(getMActivity()));
        dataBindingView.navBar.setTitleTextColor(getResources().getColor(R.color.text_secondary));
        dataBindingView.navBar.setOnRightImageClick(this::onTitleRightClick);

        dataBindingView.navBarCollapsed.setTitle(userInfo.getDisplayName(getMActivity()));
        dataBindingView.navBarCollapsed.setTitleTextColor(getResources().getColor(R.color.text_title));
        dataBindingView.navBarCollapsed.setOnRightImageClick(this::onTitleRightImageClick);

        dataBindingView.textCourseCount.setText(userInfo.getCourseCountText());
        dataBindingView.textCourseCount.setText(userInfo.getCurriculumBuy() + "");
        dataBindingView.courseContainer.setOnClickListener(this::onMyCourseClick);
        dataBindingView.textFollowingCount.setText("" + userInfo.getFollowing());
        dataBindingView.followingContainer.setOnClickListener(this::onFocusClick);
        // Same locale-aware "%d" format that onFollowClick uses, so the count looks the same after
        // a follow or unfollow.
        dataBindingView.textFollowerCount.setText(String.format(Locale.getDefault(), "%d", userInfo.getFollowers()));
        // Runs after onProfileLoaded has seeded FollowManager with the server's followed flag, so
        // the button matches the fresh data.
        updateFollowButton();

        // The instanceof checks also cover a null slot, so this is skipped before initData has
        // filled the array.
        if (fragments[0] instanceof CustomerProfileDetailFragment) {
            ((CustomerProfileDetailFragment) fragments[0]).setUserInfo(this.userInfo);
        }
        if (fragments[1] instanceof CustomerProfileFragment) {
            CustomerProfileFragment customerProfileFragment = (CustomerProfileFragment) fragments[1];
            customerProfileFragment.setUserInfo(this.userInfo);
        }

        // The offset listener only switches bars when the state changes, so the bars are set again
        // here from the stored state; EXPANDED and IDLE both show the expanded bar.
        if (state == State.COLLAPSED) {
            dataBindingView.navBar.setVisibility(View.GONE);
            dataBindingView.navBarCollapsed.setVisibility(View.VISIBLE);
            dataBindingView.collapsedDivider.setVisibility(View.VISIBLE);
        } else {
            dataBindingView.navBar.setVisibility(View.VISIBLE);
            dataBindingView.navBarCollapsed.setVisibility(View.GONE);
            dataBindingView.collapsedDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a blocking progress HUD, then lets FollowManager flip the follow state for this user;
     * the listener dismisses the HUD on both outcomes.
     */
    private void onFollowClick(View view) {
        XCProgressHUD.show(getMActivity(), true);
        followManager.toggleFollow(getMActivity(), userInfo.getId(), new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionSuccess(long userId, boolean follow) {
                // The HUD is only dismissed while attached, because getMActivity needs a host
                // activity.
                if (getActivity() != null) {
                    XCProgressHUD.dismiss(getMActivity());
                }
                updateFollowButton();
                if (follow) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.follow_success));
                    UMAnalyticsHelper.reportEvent("customer_profile",
                            "点击“粉丝”");
                    // The mutual-follow event is only logged when the target already follows the
                    // viewer.
                    if (userInfo.isFans()) {
                        UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile",
                                "互相关注按钮点击");
                    }
                    // The local count is adjusted by one instead of reloading the profile; 10
                    // followers become 11 after a follow and go back to 10 after an unfollow.
                    userInfo.incrementFollowers();
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.unfollow_success));
                    UMAnalyticsHelper.reportEvent("customer_profile",
                            "点击取消粉丝");
                    userInfo.decrementFollowers();
                }
                dataBindingView.textFollowerCount.setText(String.format(Locale.getDefault(),
                        "%d",
                        userInfo.getFollowers()));
            }

            @Override
            public void onActionFailure(long userId, boolean follow, String reason) {
                if (getActivity() != null) {
                    XCProgressHUD.dismiss(getMActivity());
                }
                // On failure only the reason is shown; the button and the follower count stay
                // unchanged.
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(reason);
            }
        });
    }

    /**
     * Opens a list dialog of two create options; the tapped label is passed to navigateByOption,
     * which matches by text, so the order of items does not affect where each goes.
     */
    private void showEditDialog(View view) {

        if (getActivity() == null) {
            return;
        }

        String strCreateMoments = this.getString(R.string.create_moments);
        String strCreatePodcast = this.getString(R.string.create_podcast);

        final CharSequence[] items = new CharSequence[]{strCreatePodcast, strCreateMoments};

        new AlertDialog.Builder(getActivity())
                .setItems(items,
                        (dialog, which) -> navigateByOption(strCreatePodcast,
                                strCreateMoments,
                                items[which].toString())).create()
                .show();

    }

    /**
     * Handler for the expanded bar's right icon; the collapsed bar's handler below does the same.
     */
    private void onTitleRightClick(View view) {
        onNavBarRightViewClick();
    }

    private void onTitleRightImageClick(View view) {
        onNavBarRightViewClick();
    }

    /**
     * Only the signed-in user's own profile opens the course page; the fragment transactor is used
     * when present, otherwise the router, both with can_back_press set to true.
     */
    private void onMyCourseClick(View view) {
        if (userInfo.getId() == AccountImpl.getImpl().getUserId()) {
            if (getMFragmentTransactor() != null) {
                Param intent = new Param();
                intent.put("can_back_press", true);
                getMFragmentTransactor().transactActivity(
                        "/junior_afterclass/activity/mycourse", intent);
            } else {
                ARouter.getInstance().build("/junior_afterclass/activity/mycourse")
                        .withBoolean("can_back_press", true)
                        .navigation();
            }
        }
    }

    /**
     * Own profile only: needs the profile service and its account profile to pass the following
     * counts, and does nothing when no fragment transactor exists.
     */
    private void onFocusClick(View view) {
        if (userInfo.getId() == AccountImpl.getImpl().getUserId()) {
            ProfileService profile = (ProfileService)ARouter.getInstance().build("/app_common/service/profile").navigation();

            if (null != profile) {
                IAccountProfile accountProfile = profile.getAccountProfile();

                if (null != accountProfile) {
                    if (getMFragmentTransactor() != null) {
                        Param intent = new Param();
                        intent.put("followingstu", accountProfile.getFollowingStu());
                        intent.put("followingtea", accountProfile.getFollowingTea());
                        getMFragmentTransactor().transactActivity(
                                "/profile/activity/my/focus", intent);
                    }
                }
            }
        }
    }

    /**
     * Back from the collapsed bar: goes back through the transactor with -1 and no data, else
     * falls back to the host activity's back press.
     */
    private void onNavBackClick(View view) {
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        } else {
            if (getMActivity() != null) {
                getMActivity().onBackPressed();
            }
        }
    }

    /**
     * 选中指定页面
     *
     * @param page 所要选中的页
     */
    private void selectPage(int page) {
        // Pages past the adapter's count are ignored; with 2 pages, a request for page 2 does
        // nothing.
        if (pagerAdapter.getCount() > page) {
            dataBindingView.viewPager.setCurrentItem(page, true);
        }
    }

    /**
     * Back from the expanded bar; same steps as onNavBackClick.
     */
    private void onBackViewClick(View view) {
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        } else {
            if (getMActivity() != null) {
                getMActivity().onBackPressed();
            }
        }
    }

    /**
     * Callback for requestProfile; replies that arrive after the fragment is destroyed are
     * dropped.
     */
    private void onProfileLoaded(final HttpTask task) {
        if (isDestroy()) {
            return;
        }

        // The HUD shown by requestProfile is closed on both success and failure.
        XCProgressHUD.dismiss(getMActivity());

        if (task.result.success) {
            // userInfo is normally set by initData; this only covers the case where it is still
            // null.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            userInfo.parseJson(task.result.data);
            // Seeds FollowManager with the server's flag so updateFollowButton and other listeners
            // see the same state.
            followManager.setFollowed(userInfo.getId(), userInfo.isFollowed());
            MemberInfoManager.getInstance().cacheMemberInfo(userInfo);
            bindUserInfo(userInfo);
            // The prompt flag is only set after a profile loads successfully.
            markPromptShown();
        } else {
            // On failure the header keeps whatever was shown from memberInfo and only the server's
            // error is shown.
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMessage());
        }
    }

    /**
     * Matches the chosen label against the two option texts: moments opens the create page,
     * podcast opens the edit page with ExtraKeyType 2, both with request code 0; any other text
     * does nothing.
     */
    private void navigateByOption(String podcast, String moments, String option) {
        if (option.equals(moments)) {
            ARouter.getInstance().build("/moments/moments/create").navigation(getActivity(), 0);
        } else if (option.equals(podcast)) {
            ARouter.getInstance().build("/moments/podcast/edit")
                    .withInt("ExtraKeyType", 2)
                    .navigation(getActivity(), 0);
        }
    }

    /**
     * Collapse state of the app bar: EXPANDED at offset 0, COLLAPSED when scrolled by the full
     * range, IDLE in between.
     */
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Region text comes from parsing userInfo's region info; an empty region hides the label,
     * otherwise it is shown with the text.
     */
    private void updateRegion() {
        IpRegionInfo ipRegionInfo = IpRegionInfo.Companion.getRegionInfo(userInfo.getRegionInfo());
        if (TextUtils.isEmpty(ipRegionInfo.getRegion())) {
            dataBindingView.textRegion.setVisibility(View.GONE);
            return;
        }

        dataBindingView.textRegion.setVisibility(View.VISIBLE);
        dataBindingView.textRegion.setText(ipRegionInfo.getRegion());
    }

    /**
     * No follow or message buttons on the user's own profile. Otherwise there are three looks: not
     * followed uses the accent "follow" style; followed uses the secondary style, reading "mutual"
     * when the user is also a fan and "followed" otherwise.
     */
    private void updateFollowButton() {
        if (userInfo.getId() == AccountImpl.getImpl().getUserId()) {
            dataBindingView.btnFollow.setVisibility(View.GONE);
            dataBindingView.btnSendMessage.setVisibility(View.GONE);
        } else {
            dataBindingView.btnFollow.setVisibility(View.VISIBLE);
            dataBindingView.btnSendMessage.setVisibility(View.VISIBLE);
            if (followManager.isFollowed(userInfo.getId())) {
                dataBindingView.btnFollow.setBackgroundResource(R.drawable.bg_followed);
                dataBindingView.btnFollow.setTextColor(getResources().getColor(R.color.text_secondary));
                if (userInfo.isFans()) {
                    dataBindingView.btnFollow.setText(getString(R.string.mutual_follow));
                } else {
                    dataBindingView.btnFollow.setText(getString(R.string.followed));
                }
            } else {
                dataBindingView.btnFollow.setBackgroundResource(R.drawable.bg_follow);
                dataBindingView.btnFollow.setText(getString(R.string.follow));
                dataBindingView.btnFollow.setTextColor(getResources().getColor(R.color.accent));
            }
        }
    }

    /**
     * Reads the flag first so the store is only written the first time.
     */
    private void markPromptShown() {
        if (!AppKeyValueStore.getBoolean(strPromSshownKey, false)) {
            AppKeyValueStore.putBoolean(strPromSshownKey, true);
        }
    }

    /**
     * Own profile opens settings through the transactor or, without one, by URL; for another user
     * it shows AddMomentsTipsDlg with the profile and view model.
     */
    private void onNavBarRightViewClick() {
        if (userInfo == null) {
            return;
        }
        if (this.userInfo.getId() == AccountImpl.getImpl().getUserId()) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity("/rendavel_settings/set/activity", new Param());
            }else {
                RouterConstants.INSTANCE.openUrl(getActivity(), "/rendavel_settings/set/activity", new Param());
            }
        } else {
            AddMomentsTipsDlg addMomentsTipsDlg = new AddMomentsTipsDlg(getMActivity(), userInfo, profileViewModel);
            addMomentsTipsDlg.show();
        }
    }

    /**
     * Posts the user id as JSON to /profile/stu/other with the activity as lifecycle owner; a
     * JSONException is only logged, and the request is still sent.
     */
    private void requestProfile() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", userInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XCProgressHUD.show(getMActivity(), true);
        new HttpTaskBuilder("/profile/stu/other")
                .setParams(jo)
                .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(getActivity()))
                .setListener(this::onProfileLoaded)
                .execute();
    }

    /**
     * Registers with FollowManager (removed in onDestroyView). Send message, avatar and followers
     * views go to onClick, and tabs and pager are kept in step.
     */
    private void registerListeners() {
        FollowManager.getInstance().addListener(this);
        dataBindingView.btnSendMessage.setOnClickListener(this);
        dataBindingView.imgAvatar.setOnClickListener(this);
        dataBindingView.followersContainer.setOnClickListener(this);
        // A tab tap selects its page, and pager scrolling moves the indicator.
        dataBindingView.tabIndicator.setOnItemClick(this::selectPage);
        dataBindingView.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                dataBindingView.tabIndicator.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Opening the second tab clears the indicator's red point by setting its position
                // to -1.
                if (position == 1) {
                    dataBindingView.tabIndicator.setRedPointPosition(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Maps the offset to a state: 0 is EXPANDED, a magnitude of at least the total scroll
        // range is COLLAPSED, anything else is IDLE. With a range of 300, offset -300 collapses
        // and -120 is IDLE. Bars are only switched on a change, so repeated callbacks while
        // scrolling do no extra work.
        dataBindingView.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        updateToolbarVisibility(appBarLayout,
                                State.EXPANDED);
                    }
                    state = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != State.COLLAPSED) {
                        updateToolbarVisibility(appBarLayout,
                                State.COLLAPSED);
                    }
                    state = State.COLLAPSED;
                } else {
                    if (state != State.IDLE) {
                        updateToolbarVisibility(appBarLayout,
                                State.IDLE);
                    }
                    state = State.IDLE;
                }
            }

            // The parameter hides the field of the same name; only COLLAPSED shows the collapsed
            // bar and its divider, and both other states show the expanded bar.
            void updateToolbarVisibility(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //在展开的时候
                    dataBindingView.navBarCollapsed.setVisibility(View.GONE);
                    dataBindingView.collapsedDivider.setVisibility(View.GONE);
                    dataBindingView.navBar.setVisibility(View.VISIBLE);

                } else if (state == State.COLLAPSED) {
                    //在折叠的时候
                    dataBindingView.navBarCollapsed.setVisibility(View.VISIBLE);
                    dataBindingView.collapsedDivider.setVisibility(View.VISIBLE);
                    dataBindingView.navBar.setVisibility(View.GONE);

                } else {
                    //在中间状态时
                    dataBindingView.navBarCollapsed.setVisibility(View.GONE);
                    dataBindingView.collapsedDivider.setVisibility(View.GONE);
                    dataBindingView.navBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each bar's back view has its own handler, and both end in the same back navigation.
        dataBindingView.navBar.setBackViewClickListener(this::onBackViewClick);
        dataBindingView.navBarCollapsed.setBackViewClickListener(this::onNavBackClick);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_fragment_customer_info;
    }

    @Override
    public View getNavBar() {
        // The expanded bar is the one reported to the base class.
        return dataBindingView.navBar;
    }

    /**
     * Returns false when memberInfo is missing; otherwise sets up the view model, prompt key,
     * profile, tab titles, child pages and pager, and returns true.
     */
    @Override
    protected boolean initData() {
        if (null == memberInfo) {
            return false;
        }
        profileViewModel = RendaVelViewModel.Companion.instance(getMActivity().getApplication(),
                this, ProfileViewModel.class, getActivity());
        // Ties the prompt key to the signed-in account.
        strPromSshownKey =strPromSshownKey+AccountImpl.getImpl().getUserId();
        this.userInfo = new UserInfo(this.memberInfo);
        this.followManager = FollowManager.getInstance();

        titles[0] = CustomerInfoFragment.this.getString(R.string.tab_profile);
        titles[1] = CustomerInfoFragment.this.getString(R.string.tab_moments);


        // First tab is the detail page; the second gets userInfo through its arguments under the
        // key "data".
        fragments[0] = CustomerProfileDetailFragment.newInstance(this.userInfo);

        CustomerProfileFragment customerProfileFragment = new CustomerProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", this.userInfo);
        customerProfileFragment.setArguments(args);
        fragments[1] = customerProfileFragment;

        dataBindingView.tabIndicator.setTitles(titles);
        dataBindingView.tabIndicator.setIndicatorColor(getResources().getColor(R.color.accent));

        // Count comes from titles (2), each item id is its position, and POSITION_UNCHANGED keeps
        // the pager from rebuilding pages when the adapter reports a data change.
        pagerAdapter = this.getFragmentAdapter(new FragmentSelector() {
            @Override
            public int getCount() {
                return CustomerInfoFragment.this.titles.length;
            }

            @Override
            public Fragment getItem(int i) {
                return CustomerInfoFragment.this.fragments[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public int getItemPosition(Object o) {
                return PagerAdapter.POSITION_UNCHANGED;
            }
        });
        dataBindingView.viewPager.setAdapter(pagerAdapter);
        dataBindingView.viewPager.setCurrentItem(0, true);
        return true;
    }

    /**
     * Logs the page entry, loads another user's profile and wires header views and listeners;
     * skipped entirely when memberInfo is null.
     */
    @Override
    protected void initViews() {
        if (null == memberInfo) {
            return;
        }
        LogEx.d("customer_profile： 页面进入");
        UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile",
                "页面进入");
        if (!isDestroy()) {
            // Another user's profile is fetched once here; the user's own profile is fetched in
            // onResume instead.
            if (this.userInfo.getId() != AccountImpl.getImpl().getUserId()) {
                requestProfile();
            }
        }

        // The content container consumes the system window insets, so its children do not get
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(dataBindingView.contentContainer,
                (v, insets) -> insets.consumeSystemWindowInsets());

        // In immersive mode the title bar is pushed down by the status bar height so it does not
        // sit under the status bar.
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dataBindingView.titleBarContainer.getLayoutParams();
            if (null != params) {
                params.topMargin = AndroidPlatformUtil.getStatusBarHeight(getMActivity());
            }
        }

        dataBindingView.imgHeaderBg.setImageDrawable(
                BitmapUtil.loadDrawable(getMActivity(), R.drawable.bg_profile_header));
        dataBindingView.btnFollow.setOnClickListener(this::onFollowClick);

        // The create button is only shown in the standard release and only on the user's own
        // profile.
        if (BaseApp.isStandardRelease() &&
                userInfo.getId() == AccountImpl.getImpl().getUserId()) {
            dataBindingView.btnCreate.setVisibility(View.VISIBLE);
            dataBindingView.btnCreate.setOnClickListener((view) -> {
                showEditDialog(view);
            });
        } else {
            dataBindingView.btnCreate.setVisibility(View.GONE);
        }

        // Listeners are wired last, after the views above are set up.
        registerListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A new remark changes the display name, so both bars are retitled.
        if (102 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != intent && intent.hasExtra("remark")) {
                userInfo.setRemark(intent.getStringExtra("remark"));
                dataBindingView.navBar.setTitle(userInfo.getDisplayName(getMActivity()));
                dataBindingView.navBarCollapsed.setTitle(userInfo.getDisplayName(getMActivity()));
            }
        } else if (Activity.RESULT_OK == resultCode && 103 == requestCode) {
            // A successful result for request 103 only logs an event and marks the user as
            // blocked; no views change here.
            UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile",
                    "拉黑成功");
            userInfo.setBlack(true);
        }
    }

    /**
     * Dispatches by view id for the three views that registerListeners hands to this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_send_message == id) {
            LogEx.d("customer_profile：发消息");
            UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile",
                    "发消息");
            // The chat target is looked up from userInfo and passed to the chat page.
            ChatInfo chatInfo = ChatManager.instance().getChatInfoWithMember(userInfo);
            ARouter.getInstance()
                    .build("/message/activity/chat")
                    .withSerializable("chat_info", chatInfo)
                    .navigation();
        } else if (R.id.followers_container == id) {
            // The followers page gets the current count and the profile, through the transactor
            // when present, otherwise through the router.
            if (getMFragmentTransactor() != null) {
                Param intent = new Param();
                intent.put("fav_count", userInfo.getFollowers());
                intent.put("servicer_profile", userInfo);
                getMFragmentTransactor().transactActivity("/profile/activity/followers", intent);
            } else {
                ARouter.getInstance().build("/profile/activity/followers")
                        .withSerializable("fav_count", userInfo.getFollowers())
                        .withSerializable("servicer_profile", userInfo)
                        .navigation();
            }
        } else if (R.id.img_avatar == id) {
            UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile",
                    "点击头像");
            // Avatar tap opens the photo page with the photo count and a MemberInfo built from
            // userInfo.
            ARouter.getInstance()
                    .build("/profile/activity/servicer/photo")
                    .withSerializable("total", userInfo.getPhotoCount())
                    .withSerializable("servicer", new MemberInfo(userInfo))
                    .navigation();
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the shared manager stops calling a fragment whose views are
        // going away.
        FollowManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onFollowChanged(long userId, boolean follow) {
        // Only changes for the user being shown redraw the button.
        if (userId == userInfo.getId()) {
            updateFollowButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user's own profile is reloaded on every resume so changes made elsewhere show up;
        // other users are only loaded from initViews.
        if (!isDestroy() && userInfo != null) {
            if (this.userInfo.getId() == AccountImpl.getImpl().getUserId()) {
                requestProfile();
            }
        }
    }
}
