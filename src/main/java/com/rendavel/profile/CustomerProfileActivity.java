/*
 * Renders one user's profile screen, opened through the ARouter route with an injected MemberInfo
 * that initData wraps in the UserInfo held in mServicerProfile. getViews and initViews build on
 * that object, so initData must succeed first. They create a two-page pager and bind the header,
 * counters, follow button and region. The same UserInfo is then updated in place by the server
 * reload, the remark and block results and follow toggles, and every change is pushed back into
 * views. FollowManager is the shared source of follow state, and this activity listens to it from
 * registerListeners until onDestroy.
 */
package com.rendavel.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.appbar.AppBarLayout;
import com.rendavel.profile.blacklist.SetBlackActivity;
import com.rendavel.profile.databinding.ActivityCustomerProfileBinding;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.UserInfo;
import com.rendavel.profile.model.State;
import com.rendavel.profile.operation.BlackListOperation;
import com.rendavel.profile.photo.ServicerPhotoActivity;
import com.rendavel.profile.remark.RemarkUserActivity;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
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

import java.util.ArrayList;
import java.util.Locale;

@Route(
        path = "/profile/activity/student",
        name = "学生详情页",
        group = "profile")
public class CustomerProfileActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCustomerProfileBinding> implements
        View.OnClickListener, FollowManager.OnFollowChangedListener {

    /**
     * Request codes sent with the remark and block screens; onActivityResult tells the two results
     * apart by these values.
     */
    private static final int REQUEST_EDIT_REMARK = 102;
    private static final int REQUEST_ADD_TO_BLACK_LIST = 103;

    /**
     * Last app bar state seen by the offset listener; a bar swap runs only when a new offset falls
     * in a different state than this.
     */
    private State mAppBarState = State.IDLE;

    /**
     * Shared profile read by nearly every method; onProfileLoaded parses server JSON into this
     * same instance rather than replacing it, so fragment and listener code keep seeing current
     * data.
     */
    private UserInfo mServicerProfile;
    private FragmentPagerAdapter mPagerAdapter;
    private FollowManager mFollowManager;

    /**
     * Filled by ARouter.inject in initData from the route extra named memberInfo; if it is absent,
     * initData returns false.
     */
    @Autowired(desc = "用信息", name = "memberInfo")
    MemberInfo memberInfo;

    /**
     * Base key for a per-account flag; initData appends the signed-in uid, so for uid 42 the
     * stored key becomes has_shown_prompt_student42.
     */
    private String mHasShownPromptKey = "has_shown_prompt_student";

    /**
     * Both arrays share one length, so tab index i, page i and fragment i always line up; the
     * adapter reports mTitles.length as its page count.
     */
    private final String[] mTitles = new String[2];
    private final Fragment[] mFragments = new Fragment[mTitles.length];

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected void getViews() {
        // Reads mServicerProfile, so this needs initData to have run first; the detail fragment
        // gets the injected data before any server reload.
        mFragments[0] = CustomerProfileDetailFragment.newInstance(mServicerProfile);

        // The second page comes from a routed fragment keyed by the profile's uid, cast to
        // Fragment, so that route must resolve to a Fragment.
        Postcard postcard = ARouter.getInstance().build("/note/fragment/profile")
                .withLong("uid", mServicerProfile.getUserId());
        mFragments[1] = (Fragment) postcard.navigation();

        // Consuming the system window insets on this view keeps them from being applied to it
        // again, since initViews places content below the status bar by hand.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.v0),
                (v, insets) -> insets.consumeSystemWindowInsets());
    }

    @Override
    protected boolean initData() {
        // Injection must run before the null check, because memberInfo is only set by ARouter
        // here.
        ARouter.getInstance().inject(this);

        if (memberInfo == null) {
            return false;
        }

        // Done after the null check, so a failed open leaves the key untouched.
        mHasShownPromptKey += AccountImpl.getImpl().getUid();
        mServicerProfile = new UserInfo(memberInfo);
        mFollowManager = FollowManager.getInstance();
        // The first tab title depends on the release build; the second tab is labelled the same in
        // every build.
        if (BaseApp.isStandardRelease()) {
            mTitles[0] = "成长圈动态";
        } else {
            mTitles[0] = getString(R.string.v0);
        }
        mTitles[1] = getString(R.string.T);
        return true;
    }

    @Override
    protected void initViews() {
        // Both bars get the same accessible label for their right view; the click on it is wired
        // later in bindUserInfo.
        mBindingView.h.getRightView().setContentDescription(getString(R.string.action_more));
        mBindingView.i.getRightView().setContentDescription(getString(R.string.action_more));
        // On your own profile the right-side menu image of both bars is cleared, so block, report
        // and remark cannot be opened for yourself.
        if (mServicerProfile.getUserId() == AccountImpl.getImpl().getUid()) {
            mBindingView.h.setRightImageResource(0);
            mBindingView.i.setRightImageResource(0);
        }

        // With immersion on, the view I2 is pushed down by the status bar height so it is not
        // drawn under the bar; a null layout params value skips the shift.
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.I2).getLayoutParams();
            if (params != null) {
                params.topMargin = AndroidPlatformUtil.getStatusBarHeight(this);
            }
        }

        ImageView ivBackground = findViewById(R.id.D);
        ivBackground.setImageDrawable(BitmapUtil.loadDrawable(this, R.drawable.r));

        // First bind uses only the injected data; the server response later rebinds through
        // onProfileLoaded.
        bindUserInfo(mServicerProfile);
        mBindingView.G.setTitles(mTitles);

        mBindingView.G.setIndicatorColor(getResources().getColor(R.color.g));

        // Pages come from the fixed mFragments array instead of being created by the adapter, so
        // index i always returns the same instance.
        mPagerAdapter = getFragmentAdapter(new FragmentSelector() {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemPosition(Object object) {
                return -1;
            }
        });
        mBindingView.F.setAdapter(mPagerAdapter);
        mBindingView.F.setCurrentItem(0, true);

        // Follow taps go through toggleFollow, and the button face is redrawn from FollowManager
        // state when the request returns.
        mBindingView.p.setOnClickListener(this::toggleFollow);

        if (BaseApp.isParentBuild()) {
            mBindingView.m.setText(getString(R.string.I));
        } else {
            mBindingView.m.setText(getString(R.string.G));
        }

        // The publish entry shows only on a standard release when viewing your own profile; in
        // every other case it is removed from layout.
        if (BaseApp.isStandardRelease() && mServicerProfile.getUserId() == AccountImpl.getImpl().getUid()) {
            mBindingView.f.setVisibility(View.VISIBLE);
            mBindingView.f.setOnClickListener(this::showPublishDialog);
        } else {
            mBindingView.f.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String desc = "页面进入";
        String event = "customer_profile";
        LogEx.d(event + "： " + desc);
        UMAnalyticsHelper.onEvent(this, event, desc);

        // Someone else's profile is fetched once here. Your own is fetched in onResume instead, so
        // it refreshes each time the screen returns, for example after editing.
        if (!isDestroy() && mServicerProfile.getUserId() != AccountImpl.getImpl().getUid()) {
            loadProfileFromServer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned remark changes the display name, so both bar titles are reset. A result
        // without the remark extra leaves the name as it was.
        if (REQUEST_EDIT_REMARK == requestCode && RESULT_OK == resultCode) {
            if (data != null && data.hasExtra("remark")) {
                mServicerProfile.setRemark(data.getStringExtra("remark"));
                mBindingView.h.setTitle(mServicerProfile.getDisplayName(this));
                mBindingView.i.setTitle(mServicerProfile.getDisplayName(this));
            }
        } else if (RESULT_OK == resultCode && REQUEST_ADD_TO_BLACK_LIST == requestCode) {
            String desc = "拉黑成功";
            String event = "customer_profile";
            UMAnalyticsHelper.onEvent(this, event, desc);
            mServicerProfile.setBlack(true);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        ArrayList<String> items = new ArrayList<>();
        // The block entry toggles with the current black flag, and its label is kept so
        // onMoreActionSelected can match the chosen text against it.
        String blockAction = getString(mServicerProfile.isBlack() ? R.string.I0 : R.string.n);
        String reportAction = getString(R.string.X);
        items.add(getString(R.string.y0));
        items.add(blockAction);
        items.add(reportAction);
        // The sheet returns the chosen label string, not an index, so dispatch depends on the
        // three labels being different texts.
        XCActionSheet.show(this, items, selected -> onMoreActionSelected(blockAction, reportAction, selected))
                .setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }

    @Override
    protected void registerListeners() {
        // Registered here and removed in onDestroy, so follow changes made elsewhere reach this
        // screen while it is alive.
        FollowManager.getInstance().addListener(this);

        mBindingView.g.setOnClickListener(this);
        mBindingView.j.setOnClickListener(this);
        mBindingView.A.setOnClickListener(this);
        findViewById(R.id.r2).setOnClickListener(this);

        mBindingView.G.setOnItemClick(this::onTabSelected);
        mBindingView.F.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mBindingView.G.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Opening the second page clears the red point by setting its position to -1.
                if (position == 1) {
                    mBindingView.G.setRedPointPosition(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A vertical offset of 0 means fully expanded, and an offset at least as large as the
        // total scroll range means fully collapsed. For a range of 300, an offset of -150 is IDLE
        // and -300 is COLLAPSED.
        mBindingView.b.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                // The state guard stops bar visibility from being reset on every scroll pixel;
                // only crossings between states do work.
                if (mAppBarState != State.EXPANDED) {
                    updateBarVisibility(appBarLayout, State.EXPANDED);
                }
                mAppBarState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mAppBarState != State.COLLAPSED) {
                    updateBarVisibility(appBarLayout, State.COLLAPSED);
                }
                mAppBarState = State.COLLAPSED;
            } else {
                if (mAppBarState != State.IDLE) {
                    updateBarVisibility(appBarLayout, State.IDLE);
                }
                mAppBarState = State.IDLE;
            }
        });
    }

    // The collapsed bar and its divider only show while the app bar is fully collapsed
    private void updateBarVisibility(AppBarLayout appBarLayout, State state) {
        // EXPANDED and IDLE give the same result, with h shown and i and l hidden, so only
        // reaching COLLAPSED changes what is visible.
        if (state == State.EXPANDED) {
            mBindingView.i.setVisibility(View.GONE);
            mBindingView.l.setVisibility(View.GONE);
            mBindingView.h.setVisibility(View.VISIBLE);
        } else if (state == State.COLLAPSED) {
            mBindingView.i.setVisibility(View.VISIBLE);
            mBindingView.l.setVisibility(View.VISIBLE);
            mBindingView.h.setVisibility(View.GONE);
        } else {
            mBindingView.i.setVisibility(View.GONE);
            mBindingView.l.setVisibility(View.GONE);
            mBindingView.h.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This mirrors the check in onCreate, so exactly one of the two reload paths fires for a
        // given profile.
        if (!isDestroy() && mServicerProfile.getUserId() == AccountImpl.getImpl().getUid()) {
            loadProfileFromServer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance().removeListener(this);
    }

    @Override
    public void onFollowChanged(long peerMemberId, boolean isFollow) {
        // FollowManager tells every listener about every user; only changes for this profile's uid
        // redraw the button.
        if (peerMemberId == mServicerProfile.getUserId()) {
            updateFollowButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opening the chat passes the whole profile plus a new-task flag and a request to show
        // earlier messages.
        if (R.id.Q == id) {
            String desc = "发消息";
            String event = "customer_profile";
            LogEx.d(event + "：" + desc);
            UMAnalyticsHelper.onEvent(this, event, desc);
            Param param = new Param();
            param.put("chat_info", mServicerProfile);
            param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
            param.put("show_history", true);
            RouterConstants.INSTANCE.openUrl(null, "/message/service/chat", param);
        } else if (R.id.r2 == id) {
            // The follower list gets the current count and the profile itself; CLEAR_TOP reuses an
            // existing instance instead of stacking another.
            ARouter.getInstance().build("/profile/activity/followers").withInt("fav_count", mServicerProfile.getFollowers())
                    .withSerializable("servicer_profile", mServicerProfile)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else if (R.id.g0 == id) {
            UMAnalyticsHelper.onEvent(this, "customer_profile", "点击头像");
            // The photo screen gets a MemberInfo built from the current profile along with its
            // photo count.
            ServicerPhotoActivity.launch(this, new MemberInfo(mServicerProfile), mServicerProfile.getPhotoCount());
        } else if (R.id.x2 == id) {
            mBindingView.A.setVisibility(View.GONE);
        }
    }

    private void updateUserTypeBadge() {
        // Type 0 hides the badge with INVISIBLE, so it keeps its space. Types 1 and 2 set their
        // own label, and any other nonzero type shows the icon but leaves the label text
        // unchanged.
        if (mServicerProfile.getUserType() == 0) {
            mBindingView.C.setVisibility(View.INVISIBLE);
        } else {
            mBindingView.C.setVisibility(View.VISIBLE);
            if (mServicerProfile.getUserType() == 1) {
                mBindingView.v.setText(getString(R.string.B));
            } else if (mServicerProfile.getUserType() == 2) {
                mBindingView.v.setText(getString(R.string.A));
            }
            // The badge icon URL comes from online config per user type, so a new type needs only
            // a config entry to show an icon.
            ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance().getUserTypeIconUrl(mServicerProfile.getUserType()),
                    mBindingView.e);
        }
    }

    private void bindUserInfo(UserInfo serviceProfile) {
        // Only the argument is null-checked; the body also reads mServicerProfile directly, and
        // every caller passes that same field.
        if (null == serviceProfile) {
            return;
        }

        bindRegion();

        // Your own profile shows fixed text here, while others show their photo count through a
        // format string.
        if (mServicerProfile.getUserId() == AccountImpl.getImpl().getUid()) {
            mBindingView.t.setText(getString(R.string.b));
        } else {
            mBindingView.t.setText(getString(R.string.a, serviceProfile.getPhotoCountText()));
        }

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(serviceProfile.getAvatar(), mBindingView.j,
                R.mipmap.a);

        mBindingView.h.setTitle(serviceProfile.getDisplayName(this));
        mBindingView.h.setTitleTextColor(getResources().getColor(R.color.f));
        // Right-image clicks on both bars open the same more menu through onNavBarRightViewClick.
        mBindingView.h.setOnRightImageClick(this::onExpandedBarRightClick);

        mBindingView.i.setTitle(serviceProfile.getDisplayName(this));
        mBindingView.i.setTitleTextColor(getResources().getColor(R.color.h));
        mBindingView.i.setOnRightImageClick(this::onCollapsedBarRightClick);

        mBindingView.u.setText(serviceProfile.getDurationHoursText());

        mBindingView.q.setText(String.format(Locale.getDefault(), "%d", serviceProfile.getFollowers()));

        // A profile without check-in data shows 0 instead of leaving the counter empty.
        if (serviceProfile.getCheckIn() != null) {
            mBindingView.n.setText(String.format(Locale.getDefault(), "%d", serviceProfile.getCheckIn().getCheckInCount()));
        } else {
            mBindingView.n.setText("0");
        }

        updateUserTypeBadge();
        updateFollowButton();
    }


    private void toggleFollow(View v) {
        // The progress HUD blocks further taps until one of the two callbacks dismisses it.
        XCProgressHUD.show(this, true);

        mFollowManager.toggleFollow(this, mServicerProfile.getUserId(),
                new FollowManager.OnFollowResultListener() {
                    @Override
                    public void onActionSuccess(long peerMemberId, boolean isFollow) {
                        XCProgressHUD.dismiss(CustomerProfileActivity.this);
                        // The button is redrawn from FollowManager before the counter changes, so
                        // its look depends on the manager's state, not on the local count.
                        updateFollowButton();
                        if (isFollow) {
                            String text = getString(R.string.Z);
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(text);
                            String event = "customer_profile";
                            UMAnalyticsHelper.onEvent(CustomerProfileActivity.this, event, "点击“粉丝”");
                            // A follow while the user is already a fan counts as a mutual follow
                            // and logs an extra event.
                            if (mServicerProfile.isFans()) {
                                UMAnalyticsHelper.onEvent(CustomerProfileActivity.this, event,
                                        "互相关注按钮点击");
                            }
                            // The follower count is adjusted locally by one instead of reloading.
                            // Following someone with 10 followers shows 11, and unfollowing then
                            // shows 10 again.
                            mServicerProfile.incrementFollowers();
                        } else {
                            String text = getString(R.string.x0);
                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(text);
                            UMAnalyticsHelper.onEvent(CustomerProfileActivity.this, "customer_profile", "点击取消粉丝");
                            mServicerProfile.decrementFollowers();
                        }

                        mBindingView.q.setText(String.format(Locale.getDefault(), "%d",
                                mServicerProfile.getFollowers()));
                    }

                    @Override
                    public void onActionFailure(long peerMemberId, boolean isFollow, String msg) {
                        // On failure neither the count nor the button changes; only the server
                        // message is shown.
                        XCProgressHUD.dismiss(CustomerProfileActivity.this);
                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
                    }
                });
    }

    private void onPublishOptionSelected(CharSequence[] options, String podcastAction,
                                         String pictureAction,
                                         DialogInterface dialog, int which) {
        // which is the index the dialog reports, so options must stay in the order the dialog was
        // built with.
        openPublishTarget(podcastAction, pictureAction, options[which].toString());
    }

    private void showPublishDialog(View view) {
        if (getActivity() == null) {
            return;
        }

        new ArrayList<>();

        String pictureAction = getString(R.string.M);
        String podcastAction = getString(R.string.H0);
        // Podcast is item 0 and picture is item 1; openPublishTarget matches by text, so this
        // order only affects display.
        CharSequence[] options = new CharSequence[]{podcastAction, pictureAction};

        new AlertDialog.Builder(getActivity()).setItems(options, (dialog, which) ->
                onPublishOptionSelected(options, podcastAction,
                        pictureAction,
                        dialog, which)
        ).create().show();
    }

    private void onExpandedBarRightClick(View v) {
        onNavBarRightViewClick();
    }

    private void onCollapsedBarRightClick(View v) {
        onNavBarRightViewClick();
    }

    private void onMoreActionSelected(String blockAction, String reportAction,
                                      String selected) {
        // Unblocking is a direct request. Blocking opens a separate screen on the parent build and
        // otherwise sends the request here with an empty string argument.
        if (selected.equals(blockAction)) {
            if (mServicerProfile.isBlack()) {
                BlackListOperation.removeFromBlackList(this, mServicerProfile.getUserId(),
                        this::onUnblockResult);
            } else {
                if (BaseApp.isParentBuild()) {
                    SetBlackActivity.start(this, mServicerProfile, REQUEST_ADD_TO_BLACK_LIST);
                } else {
                    BlackListOperation.addToBlackList(this, mServicerProfile, "",
                            this::onBlockResult);
                }
            }
        } else if (selected.equals(getString(R.string.y0))) {
            RemarkUserActivity.launch(CustomerProfileActivity.this, mServicerProfile, REQUEST_EDIT_REMARK);
        } else if (selected.equals(reportAction)) {
            String event = "customer_profile";
            UMAnalyticsHelper.onEvent(this, event, "举报按钮点击");
            ARouter.getInstance().build("/report/activity/illegality").withLong("uId", mServicerProfile.getUserId()).navigation();
        }
    }

    private void onUnblockResult(HttpTask task) {
        // Dismissing the HUD here hides any progress indicator left showing when the request
        // started.
        XCProgressHUD.dismiss(this);
        HttpEngine.Result res = task.result;
        // The black flag changes only when the server confirms, so a failed request leaves the
        // menu offering the same action.
        if (res.success) {
            String text = getString(R.string.J0);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(text);
            String event = "customer_profile";
            UMAnalyticsHelper.onEvent(this, event, "取消拉黑成功");
            mServicerProfile.setBlack(false);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(res.errorMessage());
        }
    }

    private void onBlockResult(HttpTask task) {
        XCProgressHUD.dismiss(this);
        HttpEngine.Result res = task.result;
        if (res.success) {
            String text = getString(R.string.q);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(text);
            UMAnalyticsHelper.onEvent(this, "customer_profile", "拉黑成功");
            mServicerProfile.setBlack(true);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(res.errorMessage());
        }
    }

    private void onTabSelected(int pos) {
        // Ignores tab positions beyond the adapter's page count, so a stray index cannot move the
        // pager out of range.
        if (mPagerAdapter.getCount() > pos) {
            mBindingView.F.setCurrentItem(pos, true);
        }
    }

    private void onProfileLoaded(HttpTask task) {
        // The HUD shown by loadProfileFromServer is dismissed before branching, so both success
        // and failure clear it.
        XCProgressHUD.dismiss(this);
        if (task.result.success) {
            if (mServicerProfile == null) {
                mServicerProfile = new UserInfo();
            }
            mServicerProfile.parseJson(task.result.data);

            // The server's follow flag overwrites the shared FollowManager state, which also
            // notifies other listeners before the views are rebound.
            FollowManager.getInstance().setFollowed(mServicerProfile.getUserId(), mServicerProfile.isFollowed());
            MemberInfoManager.getInstance().cacheMemberInfo(mServicerProfile);

            bindUserInfo(mServicerProfile);

            // The view g is shown only when the response's private_letter_switch flag allows it;
            // on failure it is hidden.
            setPrivateLetterVisible(task.result.data.optBoolean("private_letter_switch"));

            // The detail page is passed the refreshed profile only if slot 0 really holds that
            // fragment type.
            if (mFragments[0] instanceof CustomerProfileDetailFragment) {
                ((CustomerProfileDetailFragment) mFragments[0]).setUserInfo(mServicerProfile);
            }
            mBindingView.G.setTitles(mTitles);

            // Marks the per-account flag once, after the first successful load; later loads find
            // it set and skip the write.
            markPromptShown();
        } else {
            setPrivateLetterVisible(false);
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMessage());
        }
    }

    private void openPublishTarget(String podcastAction,
                                   String pictureAction,
                                   String selected) {
        if (selected.equals(pictureAction)) {
            // Both targets open for a result with request code 0, and the podcast editor also gets
            // ExtraKeyType 2.
            Postcard postcard = ARouter.getInstance().build("/moments/moments/create");
            postcard.navigation(getActivity(), 0);
        } else if (selected.equals(podcastAction)) {
            Postcard postcard = ARouter.getInstance().build("/moments/podcast/edit");
            postcard.withInt("ExtraKeyType", 2);
            postcard.navigation(getActivity(), 0);
        }
    }

    private void bindRegion() {
        // An empty region string hides the region view entirely instead of showing a blank label.
        IpRegionInfo regionInfo = IpRegionInfo.Companion.getRegionInfo(mServicerProfile.getRegionInfo());
        if (TextUtils.isEmpty(regionInfo.getRegion())) {
            mBindingView.r.setVisibility(View.GONE);
        } else {
            mBindingView.r.setVisibility(View.VISIBLE);
            mBindingView.r.setText(regionInfo.getRegion());
        }
    }

    private void updateFollowButton() {
        // There are three faces: followed and a fan, followed only, and not followed. Fan status
        // changes only the label while the user is followed.
        if (mFollowManager.isFollowed(mServicerProfile.getUserId())) {
            mBindingView.p.setBackgroundResource(R.drawable.u);
            if (mServicerProfile.isFans()) {
                mBindingView.p.setText(getString(R.string.j));
            } else {
                mBindingView.p.setText(getString(R.string.h));
            }
        } else {
            mBindingView.p.setBackgroundResource(R.drawable.s);
            mBindingView.p.setText(getString(R.string.D));
        }
    }

    private void setPrivateLetterVisible(Boolean isVisible) {
        mBindingView.g.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void markPromptShown() {
        // Writes only when the flag is not yet set, so repeat loads do no storage writes.
        if (!AppKeyValueStore.getBoolean(mHasShownPromptKey, false)) {
            AppKeyValueStore.putBoolean(mHasShownPromptKey, true);
        }
    }

    private void loadProfileFromServer() {
        // The HUD stays up until onProfileLoaded runs; with the activity as lifecycle owner, the
        // request is tied to this screen's lifecycle.
        XCProgressHUD.show(this, true);
        // The activity is the request's lifecycle owner. onProfileLoaded handles both outcomes.
        new HttpTaskBuilder("/profile/stu/other")
                .addParam("user_id", mServicerProfile.getUserId())
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(this))
                .setListener(this::onProfileLoaded)
                .execute();
    }
}
