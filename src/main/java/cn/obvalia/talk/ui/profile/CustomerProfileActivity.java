/*
 * Shows another user's profile page: header stats, a follow button, a VIP role badge and two
 * swipeable tabs holding homepage and notes fragments. The MemberInfo handed to start seeds
 * profile in initData, and the header is bound from it at once. loadProfile then posts the user id
 * to the server, re-parses the reply into the same profile object, caches it and rebinds the
 * header and both fragments. Follow state is mirrored into the shared FollowManager, and the
 * button is drawn from there. An action sheet offers alias, block or unblock, and report; results
 * from the alias and servicer-block screens return through onActivityResult under request codes
 * 102 and 103.
 */
package cn.obvalia.talk.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.model.MemberInfo;
import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LogUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.StickyNavLayout;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.http.CommonParams;
import cn.obvalia.talk.common.user.FollowManager;
import cn.obvalia.talk.common.user.UserProfile;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.favourite.FollowersActivity;
import cn.obvalia.talk.ui.homepage.photo.ServicerPhotoActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.api.BlackListApi;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView nicknameView, practiceView, favouriteView, dailyCheckInView, photoCountView,
            roleView, followView, classmateMomentsView;
    private ImageView roleImageView;
    private View roleGroupView;

    private StickyNavLayout stickyNavLayout;
    private SimpleViewPagerIndicator indicator;
    private ViewPagerFixed viewPager;
    /**
     * The length of 2 fixes the number of pages and the size of fragments; the strings themselves
     * are filled in initData.
     */
    private String[] titles = new String[2];

    private PictureView avatarView; // 头像
    private View messageView, momentGuideView; // 发消息
    private ImageView shareView; // 分享

    private FollowManager followManager;

    private UserProfile profile;

    /**
     * Base of a per-account preferences name and key; initData appends the signed-in account id,
     * so account 42 would use has_shown_prompt_student42.
     */
    private String promptKey = "has_shown_prompt_student";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the page be opened from a Context that is not an Activity; a
     * null info makes initData return false.
     */
    public static void start(Context context, MemberInfo info) {
        Intent intent = new Intent(context, CustomerProfileActivity.class);
        intent.putExtra("memberInfo", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("customer_profile：页面进入");
        EventTracker.onEvent(this, "customer_profile", "页面进入");

        // The profile request is skipped if the activity is already finishing once super.onCreate
        // returns, because the request and its callback read profile and the views.
        if (!isFinishing()) {
            loadProfile();
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_customer_profile;
    }

    /**
     * Field initializers run in textual order, so titles already has length 2 here and this array
     * gets two slots, filled in getViews.
     */
    private Fragment[] fragments = new Fragment[titles.length];

    /**
     * Built in initViews; registerListeners reads its page count to guard indicator clicks.
     */
    private z pagerAdapter;

    @Override
    protected boolean initData() {
        // Appending the account id keeps the prompt flag separate for each account signed in on
        // the device.
        this.promptKey = this.promptKey + AppContext.getAccount().getId();

        boolean ret = true;
        // Anything other than a MemberInfo, including a missing extra, leaves profile null and
        // makes initData return false.
        Serializable serMemberInfo = getIntent().getSerializableExtra("memberInfo");
        if (serMemberInfo instanceof MemberInfo) {
            profile = new UserProfile((MemberInfo) serMemberInfo);

            followManager = AppContext.getFollowManager();

            titles[0] = getString(R.string.servicer_profile_title_homepage);
            titles[1] = getString(R.string.notes);
        } else {
            ret = false;
        }

        return ret;
    }


    @Override
    protected void getViews() {
        avatarView = (PictureView) findViewById(R.id.pvAvatar);
        nicknameView = (TextView) findViewById(R.id.tvNickname);
        practiceView = (TextView) findViewById(R.id.tvPractice);
        favouriteView = (TextView) findViewById(R.id.tvFavourite);
        dailyCheckInView = (TextView) findViewById(R.id.tvDailyCheckIn);
        messageView = findViewById(R.id.ivMessage);
        photoCountView = (TextView) findViewById(R.id.tvPhotoCount);
        shareView = (ImageView) findViewById(R.id.imvShare);
        roleImageView = (ImageView) findViewById(R.id.imvRole);
        roleView = (TextView) findViewById(R.id.tvRole);
        roleGroupView = findViewById(R.id.vgRole);
        followView = (TextView) findViewById(R.id.tvFollow);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickyNavLayout);
        indicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPagerFixed) findViewById(R.id.id_stickynavlayout_viewpager);

        momentGuideView = findViewById(R.id.vgMomentGuide);
        classmateMomentsView = (TextView) findViewById(R.id.tvClassmateMoments);

        // Relies on initData having set profile; both fragments start from the intent's data, and
        // loadProfile later pushes the server copy to them through updateProfile.
        fragments[0] = ProfileHomepageFragment.newInstance(profile);
        fragments[1] = ProfileNotesFragment.newInstance(profile);
    }

    @Override
    protected void initViews() {
        // Viewing one's own profile hides the share button; the top-visibility listener in
        // registerListeners only toggles share for other users, so it stays hidden here.
        if (profile.getId() == AppContext.getAccount().getId()) {
            shareView.setVisibility(View.GONE);
        }

        ImageView imvBlur = (ImageView) findViewById(R.id.imvBlur);
        imvBlur.setImageDrawable(DrawableUtil.decode(this, R.drawable.profile_header_bg));
        bindProfile(profile);
        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));

        // The anonymous subclass returns fragments[position] from a and reports titles.length
        // pages, so both arrays must keep the same length.
        pagerAdapter = new z(getSupportFragmentManager()) {

            @Override
            public Fragment a(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);

        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // followed holds the state before the click and is captured, so the request asks
                // for the opposite state and the callback chooses its set update, toast and
                // counter change from the state before the click.
                final boolean followed = followManager.isFollowed(profile.getId());
                DialogUtil.showLoading(CustomerProfileActivity.this, true);
                followManager.follow(!followed, profile.getId(), new FollowManager.FollowCallback() {
                    @Override
                    public void onSuccess(long userId, boolean success) {
                        DialogUtil.dismissLoading(CustomerProfileActivity.this);
                        // On success the local followed set is changed by hand to match the
                        // server, and only then is the button redrawn from it.
                        if (followed) {
                            followManager.removeFollowed(profile.getId());
                        } else {
                            followManager.addFollowed(profile.getId());
                        }

                        updateFollowButton();
                        if (!followed) {
                            ToastUtil.showSuccess(getString(R.string.servicer_follow_success));
                            EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "点击“粉丝”");
                            if (profile.isFollowedEachOther()) {
                                EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "互相关注按钮点击");
                            }
                            // The follower count is adjusted locally by one instead of reloading
                            // the profile; for example 10 becomes 11 after following and returns
                            // to 10 after unfollowing.
                            profile.increaseFollowerCount();
                            favouriteView.setText(Integer.toString(profile.getFollowerCount()));
                        } else {
                            ToastUtil.show(getString(R.string.servicer_unfollow_success));
                            EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "点击取消粉丝");
                            profile.decreaseFollowerCount();
                            favouriteView.setText(Integer.toString(profile.getFollowerCount()));
                        }
                    }

                    @Override
                    public void onFailure(long userId, boolean success, String reason) {
                        // On failure neither the follow set nor the count changes; only the
                        // server's reason is shown.
                        DialogUtil.dismissLoading(CustomerProfileActivity.this);
                        ToastUtil.show(reason);
                    }
                });
            }
        });

        if (AppConfig.isServicerApp()) {
            classmateMomentsView.setText(getString(R.string.follow_student_moment_tip));
        } else {
            classmateMomentsView.setText(getString(R.string.follow_classmate_moment_tip));
        }
    }

    /**
     * Draws the button from FollowManager rather than from profile, so it reflects local toggles;
     * the mutual-follow label is only used while the user is currently followed.
     */
    private void updateFollowButton() {
        if (followManager.isFollowed(profile.getId())) {
            followView.setBackgroundResource(R.drawable.servicer_profile_unfollow);
            if (profile.isFollowedEachOther()) {
                followView.setText(getString(R.string.already_followed_each_other));
            } else {
                followView.setText(getString(R.string.already_followed));
            }
        } else {
            followView.setBackgroundResource(R.drawable.servicer_profile_follow);
            followView.setText(getString(R.string.favourite));
        }
    }

    /**
     * Fills the header from profile, then copies its server-side followed flag into FollowManager
     * before drawing the follow button, so the shared set agrees with the latest profile data. A
     * null argument leaves every view unchanged.
     */
    private void bindProfile(UserProfile profile) {
        if (null != profile) {
            // One's own profile shows a fixed photos label; other users get a label formatted with
            // their photo count.
            if (this.profile.getId() == AppContext.getAccount().getId()) {
                photoCountView.setText(getString(R.string.activity_servicer_picture));
            } else {
                photoCountView.setText(getString(R.string.activity_servicer_photo_count, profile.getPhotoCount()));
            }

            AppContext.getImageLoader().loadAvatar(profile.getAvatarUrl(), avatarView, R.mipmap.default_avatar);
            nicknameView.setText(profile.getShowName());
            practiceView.setText(profile.getPracticeInfo());
            favouriteView.setText(Integer.toString(profile.getFollowerCount()));
            // A missing check-in record is shown as 0.
            if (profile.getCheckIn() != null) {
                dailyCheckInView.setText(Integer.toString(profile.getCheckIn().getCount()));
            } else {
                dailyCheckInView.setText("0");
            }
            updateRole();

            if (this.profile.isFollowed()) {
                followManager.addFollowed(this.profile.getId());
            } else {
                followManager.removeFollowed(this.profile.getId());
            }

            updateFollowButton();
        }
    }

    /**
     * vipType 0 hides the role group with INVISIBLE, so its space stays reserved; 1 and 2 select
     * the official-account and captain labels. Any other nonzero value still shows the group and
     * loads its icon but keeps whatever label text was set before.
     */
    private void updateRole() {
        if (this.profile.getVipType() == 0) {
            roleGroupView.setVisibility(View.INVISIBLE);
        } else {
            roleGroupView.setVisibility(View.VISIBLE);
            if (this.profile.getVipType() == 1) {
                roleView.setText(getString(R.string.customer_profile_vip_type_official_account));
            } else if (this.profile.getVipType() == 2) {
                roleView.setText(getString(R.string.customer_profile_vip_type_captain));
            }
            // The badge icon URL is looked up in the VIP config by the same vipType, so type 2
            // loads the icon configured for 2.
            AppContext.getImageLoader().loadImage(AppContext.getVipConfig().getIconUrl(this.profile.getVipType()), roleImageView);
        }
    }

    @Override
    protected void registerListeners() {
        messageView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        momentGuideView.setOnClickListener(this);
        // The followers area has no field of its own, so it is looked up here; onClick matches it
        // by the id vgFollowers.
        findViewById(R.id.vgFollowers).setOnClickListener(this);

        indicator.setOnItemClick(new SimpleViewPagerIndicator.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // A click on a title index at or beyond the adapter's page count is ignored.
                if (pagerAdapter.getCount() > position) {
                    viewPager.setCurrentItem(position, true);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.b_2() {

            @Override
            public void a(int arg0) {
                // When a(int) receives 1, the indicator's red point is cleared by passing -1.
                if (arg0 == 1) {
                    indicator.setRedPointPosition(-1);
                }
            }

            @Override
            public void a(int arg0, float arg1, int arg2) {
                // The first two arguments are forwarded to indicator.scroll; the third is unused.
                indicator.scroll(arg0, arg1);
            }

            @Override
            public void b(int arg0) {

            }
        });

        stickyNavLayout
                .setOnTopVisibilityChangedListener(new StickyNavLayout.OnTopVisibilityChangedListener() {

                    @Override
                    public void onTopVisibilityChanged(boolean top) {
                        // Back-arrow visibility follows the top flag on every profile, while share
                        // is toggled only for other users' profiles.
                        getMNavBar().setBackViewVisible(top);
                        if (AppContext.getAccount().getId() != profile.getId()) {
                            if (top) {
                                shareView.setVisibility(View.VISIBLE);
                            } else {
                                shareView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id over the five views registered in registerListeners; the share
        // icon reuses the nav-bar right-click action sheet.
        int viewId = view.getId();
        if (R.id.ivMessage == viewId) {
            LogUtil.log("customer_profile：发消息");
            EventTracker.onEvent(this, "customer_profile", "发消息");
            ChatActivity.startWithMember(this, profile);
        } else if (R.id.vgFollowers == viewId) {
            FollowersActivity.start(this, profile.getFollowerCount(), profile);
        } else if (R.id.pvAvatar == viewId) {
            EventTracker.onEvent(this, "customer_profile", "点击头像");
            // A fresh MemberInfo is built from profile as it stands now, so data from loadProfile
            // is included if that request has already finished.
            ServicerPhotoActivity.start(this, new MemberInfo(profile), profile.getPhotos());
        } else if (R.id.imvShare == viewId) {
            onNavBarRightViewClick();
        } else if (R.id.vgMomentGuide == viewId) {
            // The guide is only hidden on this screen; nothing is stored, so it shows again on the
            // next visit.
            momentGuideView.setVisibility(View.GONE);
        }
    }


    /**
     * Posts user_id to /profile/stu/other behind a loading dialog. On success the reply is parsed
     * into the existing profile object, stored in the profile cache, rebound to the header and
     * pushed to both fragments. On failure only a toast with the error appears and the data from
     * the intent stays on screen.
     */
    private void loadProfile() {
        JSONObject hashMap = new JSONObject();
        try {
            hashMap.put("user_id", profile.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtil.showLoading(this, true);
        CommonParams.post(this, "/profile/stu/other", hashMap, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                DialogUtil.dismissLoading(CustomerProfileActivity.this);
                if (task.result.success) {
                    if (profile == null) {
                        profile = new UserProfile();
                    }

                    profile.parse(task.result.data);
                    AppContext.getProfileCache().update(profile);
                    bindProfile(profile);

                    // The instanceof checks also pass over a null slot, so a fragment that was
                    // never created is skipped.
                    if (fragments[0] instanceof ProfileHomepageFragment) {
                        ((ProfileHomepageFragment) fragments[0]).updateProfile(profile);
                    }

                    if (fragments[1] instanceof ProfileNotesFragment) {
                        ((ProfileNotesFragment) fragments[1]).updateProfile(profile);
                    }

                    indicator.setTitles(titles);
                    // The prompt flag is set only after a successful load; a failed load leaves it
                    // untouched.
                    markPromptShown();
                } else {
                    ToastUtil.show(task.result.errorMessage());
                }
            }
        });
    }

    /**
     * Uses promptKey as both the preferences file name and the boolean key, and writes true only
     * the first time; commit writes synchronously on the calling thread.
     */
    private void markPromptShown() {
        final SharedPreferences sharedPreferences = getSharedPreferences(promptKey, MODE_PRIVATE);
        final boolean shown = sharedPreferences.getBoolean(promptKey, false);

        if (!shown) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(promptKey, true);
            editor.commit();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The block entry's label is chosen from isBlocked when the sheet opens, and the selection
        // is matched by string equality against these same labels.
        final ArrayList<String> items = new ArrayList<>();
        final String setAlias = getString(R.string.set_alias);
        final String block = profile.isBlocked()?getString(R.string.unblock):getString(R.string.block);
        final String report = getString(R.string.report);
        items.add(setAlias);
        items.add(block);
        items.add(report);

        XCActionSheet.show(this, items, new XCActionSheet.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                if (item.equals(block)) {
                    // Unblocking goes straight to the blacklist API. Blocking goes to
                    // SetBlackActivity in the servicer app, whose result arrives as request code
                    // 103; otherwise the API is called directly with an empty string argument.
                    if (profile.isBlocked()) {
                        BlackListApi.removeFromBlackList(CustomerProfileActivity.this, profile.getId(), new HttpTask.Listener() {
                            @Override
                            public void onTaskFinish(HttpTask task) {
                                DialogUtil.dismissLoading(CustomerProfileActivity.this);
                                if (task.result.success) {
                                    ToastUtil.showSuccess(getString(R.string.unblock_success));
                                    EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "取消拉黑成功");
                                    // Only the local flag changes, which switches the sheet's
                                    // label to block the next time it opens.
                                    profile.setBlocked(false);
                                } else {
                                    ToastUtil.show(task.result.errorMessage());
                                }
                            }
                        });
                    } else {
                        if (AppConfig.isServicerApp()) {
                            SetBlackActivity.start(CustomerProfileActivity.this, profile, 103);
                        } else {
                            BlackListApi.addToBlackList(CustomerProfileActivity.this, profile, "", new HttpTask.Listener() {
                                @Override
                                public void onTaskFinish(HttpTask task) {
                                    DialogUtil.dismissLoading(CustomerProfileActivity.this);
                                    if (task.result.success) {
                                        ToastUtil.showSuccess(getString(R.string.block_success));
                                        EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "拉黑成功");
                                        profile.setBlocked(true);
                                    } else {
                                        ToastUtil.show(task.result.errorMessage());
                                    }
                                }
                            });
                        }
                    }
                } else if (item.equals(setAlias)) {
                    // Request code 102 brings the new alias back in the remark extra, which
                    // onActivityResult reads.
                    RemarkUserActivity.start(CustomerProfileActivity.this, profile, 102);
                } else if (item.equals(report)) {
                    EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "举报按钮点击");
                    ReportActivity.Companion.start(CustomerProfileActivity.this, profile);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new remark is stored and the nickname redrawn through getShowName; a missing data
        // intent or remark extra changes nothing.
        if (102 == requestCode && RESULT_OK == resultCode) {
            if (null != data && data.hasExtra("remark")) {
                profile.setRemark(data.getStringExtra("remark"));
                nicknameView.setText(profile.getShowName());
            }
        } else if (RESULT_OK == resultCode && 103 == requestCode) {
            // The block was already done in SetBlackActivity, so only the event and the local flag
            // are updated here.
            EventTracker.onEvent(CustomerProfileActivity.this, "customer_profile", "拉黑成功");
            profile.setBlocked(true);
        }
    }
}
