/*
 * Shows a teacher's profile screen. It has a header with avatar, name, country, price or rating,
 * followers and a medal, a pager with one or two tabs, and a bottom bar for starting a call. The
 * static start method puts a ServicerProfile in the intent and writes the course channel to shared
 * preferences. initData reads that profile back, and onCreate then requests fresh profile data.
 * The response updates the shared servicer object, redraws the header, pushes the data into the
 * tab fragments and saves it to the profile cache. Follow, block, alias, notify and share actions
 * change the same object and refresh the views they affect.
 */
package cn.obvalia.talk.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.user.Member;
import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.LogUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.resource.ResourceUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.StickyNavLayout;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.model.share.ShareType;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.country.CountryInfo;
import cn.obvalia.talk.model.call.CallSession;
import cn.obvalia.talk.model.call.CallStatus;
import cn.obvalia.talk.model.call.SessionEvent;
import cn.obvalia.talk.model.course.CourseBuyInfo;
import cn.obvalia.talk.model.course.CourseChannel;
import cn.obvalia.talk.model.profile.AuditStatus;
import cn.obvalia.talk.model.profile.OnlineStatus;
import cn.obvalia.talk.model.profile.PriceType;
import cn.obvalia.talk.model.profile.ServicerProfile;
import cn.obvalia.talk.model.share.ShareUrl;
import cn.obvalia.talk.model.follow.FollowManager;
import cn.obvalia.talk.model.request.CommonParams;
import cn.obvalia.talk.ui.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.ui.appointment.ReserveParams;
import cn.obvalia.talk.ui.badge.OtherBadgeListActivity;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.dialog.ServicerStatusDialog;
import cn.obvalia.talk.ui.favourite.FollowersActivity;
import cn.obvalia.talk.ui.homepage.photo.ServicerPhotoActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareDialog;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.helper.BlackListApi;
import cn.obvalia.talk.ui.utils.helper.CallHelper;
import cn.obvalia.talk.ui.utils.helper.CourseTaskHelper;
import cn.obvalia.talk.ui.utils.share.ShareContent;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;
import cn.obvalia.talk.ui.widget.StatusView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the profile views. Clicks on the call bar, followers area, schedule button and medal all
 * go through onClick, dispatched by view id; every other view gets its own anonymous listener in
 * registerListeners.
 */
public class ServicerProfileActivity extends BaseActivity implements View.OnClickListener {
    private PictureView avatarView;
    private TextView nicknameView;
    private TextView countryView;
    private TextView serviceTimeView;
    private StatusView statusView;
    private TextView priceView;
    private TextView messageView;
    private TextView priceBottomView;
    private TextView followersView;
    private TextView titleView;
    private TextView rendaVelView;
    private TextView photoCountView;
    private TextView scheduleView;
    private View callStatusContainer;
    private TextView callStatusView;
    private StickyNavLayout stickyNavLayout;
    private PictureView medalView;

    /**
     * The profile on show. It comes from the intent in initData and is then changed in place by
     * the load response, follow, block, remark and notify actions, so the header and both
     * fragments read the same instance.
     */
    private ServicerProfile servicer;
    private View bottomBarView;
    private SimpleViewPagerIndicator indicator;
    private ViewPagerFixed viewPager;
    private z pagerAdapter;
    private TextView frameView;
    /**
     * When true, the header shows the good-rating rate instead of the price and the call bar is
     * hidden, the same as for app type 3.
     */
    private boolean asJunior;
    private FollowManager relationManager;
    private TextView followButton;
    private ShareDialog shareHelper;

    /**
     * Tab labels and their fragments are parallel arrays that must stay the same length. initData
     * replaces both with one-slot arrays for app type 3, and getViews, the pager adapter and
     * loadProfile index them by the same position.
     */
    private String[] titles = new String[2];
    private Fragment[] fragments = new Fragment[titles.length];
    /**
     * initData appends the account user id, and the result is used as both the preferences file
     * name and the key in showStatusDialogOnce, so the status dialog is tracked per account.
     */
    private String promptKey = "has_shown_prompt";
    /**
     * Raw colorbar string from the last profile response, empty until one arrives. When it is
     * non-empty and the profile has frame text, the frame badge and the free-call label are
     * chosen.
     */
    private String colorBar = "";

    /**
     * Each value is sent as the relation field of the favourite request; setRelation uses 1 to
     * turn online notification on and 2 to turn it off.
     */
    private enum FavouriteAction {
        kSetFavourite(1),
        kCancelFavourite(2),
        kUnFavourite(3);

        private int value;

        FavouriteAction(int value) {
            this.value = value;
        }
    }

    /**
     * Opens the screen for a member. The course channel goes into shared preferences under
     * server_profile_course_channel rather than into the intent; a null channel stores the
     * kServicerProfile value, so the stored value always belongs to the most recently opened
     * profile. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the screen.
     */
    public static void start(Context context, Member member, CourseChannel channel, boolean asJunior) {
        ServicerProfile servicer = new ServicerProfile(member);
        Intent intent = new Intent(context, ServicerProfileActivity.class);
        intent.putExtra("profile", servicer);
        intent.putExtra("as_junior", asJunior);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != channel) {
            AppContext.getPreferences().edit().putInt("server_profile_course_channel", channel.getValue()).apply();
        } else {
            AppContext.getPreferences().edit().putInt("server_profile_course_channel", CourseChannel.kServicerProfile.getValue()).apply();
        }
        EventTracker.track(context, "teacher_profile", "页面进入");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_servicer_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The network load is skipped when the activity is already finishing. loadProfile reads
        // servicer, so the profile must already have been taken from the intent.
        if (!this.isFinishing()) {
            loadProfile();
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected boolean initData() {
        promptKey += AppContext.getAccount().getUserId();
        Serializable obj = getIntent().getSerializableExtra("profile");
        asJunior = getIntent().getBooleanExtra("as_junior", false);
        if (!(obj instanceof ServicerProfile)) {
            return false;
        }

        servicer = (ServicerProfile) obj;
        relationManager = AppContext.getFollowManager();

        // App type 3 gets only the homepage tab. Both arrays are replaced together so that their
        // lengths still match.
        if (AppConfig.getAppType() == 3) {
            titles = new String[1];
            fragments = new Fragment[titles.length];
        }

        // The length checks let the same code fill one label or two.
        if (titles.length > 0) {
            titles[0] = getString(AppResources.StringRes.servicer_profile_title_homepage);
        }
        if (titles.length > 1) {
            titles[1] = getString(AppResources.StringRes.lessons);
        }

        return true;
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void getViews() {
        shareHelper = new ShareDialog(this);
        stickyNavLayout = (StickyNavLayout) findViewById(AppResources.Id.sklContent);
        avatarView = (PictureView) findViewById(AppResources.Id.pvAvatar);
        statusView = (StatusView) findViewById(AppResources.Id.vStatus);
        followButton = (TextView) findViewById(AppResources.Id.tvFollow);
        medalView = (PictureView) findViewById(AppResources.Id.imvMedal);
        messageView = (TextView) findViewById(AppResources.Id.ivMessage);
        photoCountView = (TextView) findViewById(AppResources.Id.tvPhotoCount);
        nicknameView = (TextView) findViewById(AppResources.Id.tvNickname);
        countryView = (TextView) findViewById(AppResources.Id.tvCountry);
        priceView = (TextView) findViewById(AppResources.Id.tvPrice);
        priceBottomView = (TextView) findViewById(AppResources.Id.tvPriceBottom);
        serviceTimeView = (TextView) findViewById(AppResources.Id.tvServiceTime);
        followersView = (TextView) findViewById(AppResources.Id.tvFollowers);
        callStatusView = (TextView) findViewById(AppResources.Id.tvCallStatus);
        scheduleView = (TextView) findViewById(AppResources.Id.tvSchedule);
        callStatusContainer = findViewById(AppResources.Id.vgCallStatus);
        bottomBarView = findViewById(AppResources.Id.vgBottomBar);
        rendaVelView = (TextView) findViewById(AppResources.Id.tvRendaVelTeacher);
        titleView = (TextView) findViewById(AppResources.Id.tvTitle);
        frameView = (TextView) findViewById(AppResources.Id.tvFrame);

        indicator = (SimpleViewPagerIndicator) findViewById(AppResources.Id.id_stickynavlayout_indicator);
        viewPager = (ViewPagerFixed) findViewById(AppResources.Id.id_stickynavlayout_viewpager);

        // With a single tab there is nothing to switch between, so the indicator strip is hidden.
        if (titles.length < 2) {
            indicator.setVisibility(View.GONE);
        }

        if (fragments.length > 0) {
            fragments[0] = HomepageFragment.newInstance(servicer);
        }
        if (fragments.length > 1) {
            fragments[1] = LessonTableFragment.newInstance(servicer);
        }
    }

    @SuppressWarnings("ResourceType")
    private void refreshViews() {
        // The rating text is round(rate × 1000) / 100 followed by "%". For example, a rate of
        // 0.8765 gives 876.5, which Math.round turns into 877, then 8.77 and "8.77%".
        if (AppConfig.getAppType() == 3 || asJunior) {
            priceView.setText(Math.round(servicer.getGoodRatingRate() * 1000) / 100f + "%");
            priceBottomView.setText(getString(AppResources.StringRes.good_rating_rate));
        } else {
            priceView.setText(servicer.getPriceText());
            priceBottomView.setText(getString(AppResources.StringRes.price_unit));
        }
        // On the current account's own profile the label is a fixed string; on anyone else's it
        // includes the photo count.
        if (servicer.getUserId() == AppContext.getAccount().getUserId()) {
            photoCountView.setText(getString(AppResources.StringRes.activity_servicer_picture));
        } else {
            photoCountView.setText(getString(AppResources.StringRes.activity_servicer_photo_count, servicer.getPhotoCount()));
        }

        AppContext.getImageLoader().display(servicer.getAvatarUrl(), avatarView, AppResources.MipmapRes.default_avatar);
        statusView.setData(servicer.getOnlineStatus());
        nicknameView.setText(servicer.getNickname());
        // Country stays hidden unless the country code matches a known entry. The scan stops at
        // the first match and picks the Chinese or English name by locale; an empty code skips the
        // scan.
        countryView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(servicer.getCountryCode())) {
            for (CountryInfo info : AppContext.getCountryManager().getCountries()) {
                if (info.getCode().equals(servicer.getCountryCode())) {
                    countryView.setVisibility(View.VISIBLE);
                    countryView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(AppResources.MipmapRes.white_point), null, null, null);
                    countryView.setText(LocaleUtil.isChinese() ? info.getChineseName() : info.getEnglishName());
                    break;
                }
            }
        }
        serviceTimeView.setText(servicer.getServiceTime());
        followersView.setText(Integer.toString(servicer.getFollowersCount()));
        // Keeps the follow manager in line with the server's flag, so the button reflects the
        // latest profile data.
        if (servicer.isFollowed()) {
            relationManager.markFollowed(servicer.getUserId());
        } else {
            relationManager.markUnfollowed(servicer.getUserId());
        }
        if (servicer.isRendaVelTeacher()) {
            rendaVelView.setVisibility(View.VISIBLE);
        } else {
            rendaVelView.setVisibility(View.GONE);
        }
        updateFollowButton();

        // A profile whose audit is not through shows a fixed notice in place of its title.
        if (servicer.getAuditStatus() != AuditStatus.kAuditThrough) {
            titleView.setText(getString(AppResources.StringRes.servicer_profile_audit_not_passed3));
        } else {
            titleView.setText(servicer.getTitle());
        }

        ImageView view = (ImageView) findViewById(AppResources.Id.imvBlur);
        view.setImageDrawable(ResourceUtil.getDrawable(this, AppResources.DrawableRes.profile_header_bg));
    }

    /**
     * Stores the colorbar from the response, then chooses to show the frame text, the medal, or
     * neither. The profile's own colorbar is cleared when the string is empty or when the score
     * minus 0.1, rounded to two places, is positive. A score of 0.5 gives (0.5 − 0.1) × 100 = 40,
     * then 0.4 > 0, so it is cleared; a score of 0.1 gives 0 and keeps it. The display test below
     * reads the argument, not the profile's colorbar.
     */
    private void updateColorBar(String colorBar) {
        this.colorBar = colorBar;
        if (TextUtils.isEmpty(colorBar) || (int) Math.round((servicer.getScore() - 0.1f) * 100) / 100f > 0) {
            servicer.setColorBar((String) null);
        }

        // Frame text wins over the medal only when both the frame text and the colorbar are
        // non-empty.
        if (!TextUtils.isEmpty(servicer.getFrameText()) && !TextUtils.isEmpty(colorBar)) {
            medalView.setVisibility(View.GONE);
            frameView.setVisibility(View.VISIBLE);
            frameView.setText(servicer.getFrameText());
        } else {
            if (servicer.hasMedal()) {
                frameView.setVisibility(View.GONE);
                medalView.setVisibility(View.VISIBLE);
                // Medal data is built from the medal manager's entry for this profile's medal id.
                medalView.setData(servicer.getMedalData(this, AppContext.getMedalManager().getMedal(1, servicer.getMedalId())));
            } else {
                frameView.setVisibility(View.GONE);
                medalView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initViews() {
        refreshViews();
        updateCallStatus();
        indicator.setTitles(titles);
        // A red dot marks the lessons tab until the user first opens it. The flag defaults to true
        // and applies only when there are two tabs.
        if (AppContext.getPreferences().getBoolean("servicer_profile_lesson_table", true) && fragments.length == 2) {
            indicator.setRedPointPosition(1);
        }
        indicator.setIndicatorColor(getResources().getColor(AppResources.ColorRes.main_yellow));
        // getCount follows titles.length, which matches fragments.length, and a() returns the
        // fragment already built for that position instead of creating a new one.
        pagerAdapter = new z(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment a(int position) {
                return fragments[position];
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void registerListeners() {
        callStatusContainer.setOnClickListener(this);
        scheduleView.setOnClickListener(this);
        medalView.setOnClickListener(this);

        findViewById(AppResources.Id.vgFollowers).setOnClickListener(this);
        indicator.setOnItemClick(new SimpleViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps beyond the adapter's count are ignored, so the pager is never asked for a
                // missing page.
                if (pagerAdapter.getCount() > position) {
                    viewPager.setCurrentItem(position, true);
                }
            }
        });

        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.startWithMember(ServicerProfileActivity.this, servicer);
                EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击私信");
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击老师头像");
                LogUtil.log("teacher_profile：点击老师头像");
                ServicerPhotoActivity.startWithEvent(ServicerProfileActivity.this, new Member(servicer), servicer.getPhotoSessionId(), "teacher_photos", "页面进入", 101);
            }
        });

        // Toggles follow using the manager's state, which is captured before the request. On
        // success, the manager is updated from that captured value and the button is redrawn. The
        // follower count changes by one locally, with no reload. The toast and tracking follow
        // isFollow from the callback. On failure only the progress dialog is dismissed and the
        // message shown.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showProgress(ServicerProfileActivity.this, true);
                final boolean following = relationManager.isFollowing(servicer.getUserId());
                relationManager.setFollow(!following, servicer.getUserId(), new FollowManager.FollowCallback() {
                    @Override
                    public void onSuccess(long servicerId, boolean isFollow) {
                        DialogUtil.dismissProgress(ServicerProfileActivity.this);
                        if (following) {
                            relationManager.markUnfollowed(servicer.getUserId());
                        } else {
                            relationManager.markFollowed(servicer.getUserId());
                        }
                        updateFollowButton();

                        if (!isFollow) {
                            ToastUtil.showError(getString(AppResources.StringRes.servicer_unfollow_success));
                            EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击取消粉丝");
                            // Unfollowing a mutual follow also records a separate event.
                            if (servicer.isMutualFollow()) {
                                EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "互相关注按钮点击");
                            }
                            servicer.decreaseFollowers();
                            followersView.setText(Integer.toString(servicer.getFollowersCount()));
                        } else {
                            ToastUtil.showSuccess(getString(AppResources.StringRes.servicer_follow_success));
                            EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击“粉丝”");
                            servicer.increaseFollowers();
                            followersView.setText(Integer.toString(servicer.getFollowersCount()));
                        }
                    }

                    @Override
                    public void onFailure(long servicerId, boolean isFollow, String message) {
                        DialogUtil.dismissProgress(ServicerProfileActivity.this);
                        ToastUtil.showError(message);
                    }
                });
            }
        });

        // The three-argument a passes the scroll offset to the indicator so its marker follows the
        // swipe. The one-argument a runs when page 1 is selected, and b does nothing.
        viewPager.addOnPageChangeListener(new ViewPager.b_2() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                indicator.setScrollOffset(position, positionOffset);
            }

            @Override
            public void a(int position) {
                if (position == 1) {
                    // The flag is written only while it is still true, which avoids repeated
                    // preference writes. Setting the red point to -1 removes the dot.
                    if (AppContext.getPreferences().getBoolean("servicer_profile_lesson_table", true)) {
                        AppContext.getPreferences().edit().putBoolean("servicer_profile_lesson_table", false).apply();
                    }
                    indicator.setRedPointPosition(-1);
                }
            }

            @Override
            public void b(int state) {
            }
        });
        // The activity's nav bar is shown only while the top part of the sticky layout is visible.
        stickyNavLayout.setOnTopVisibilityChangedListener(new StickyNavLayout.OnTopVisibilityChangedListener() {
            @Override
            public void onTopVisibilityChanged(boolean visible) {
                if (visible) {
                    getMNavBar().setVisibility(View.VISIBLE);
                } else {
                    getMNavBar().setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.track(this, "teacher_profile", "点击右上角“更多”");
        final ArrayList<String> items = new ArrayList<>();
        if (servicer.getAuditStatus() == AuditStatus.kAuditThrough) {
            items.add(getString(AppResources.StringRes.servicer_profile_share));
        }

        String notifyAction;

        if (servicer.isNotifyWhenOnline()) {
            notifyAction = getString(AppResources.StringRes.servicer_profile_cancel_notify);
        } else {
            notifyAction = getString(AppResources.StringRes.servicer_profile_notify);
        }

        if (!AppConfig.isTeacherApp()) {
            items.add(notifyAction);
        }

        String blockAction;
        if (servicer.isBlocked()) {
            blockAction = getString(AppResources.StringRes.unblock);
        } else {
            blockAction = getString(AppResources.StringRes.block);
        }
        if (AppContext.getAccount().getUserId() != servicer.getUserId()) {
            items.add(getString(AppResources.StringRes.set_alias));
            items.add(blockAction);
        }

        final String finalBlockAction = blockAction;
        final String finalNotifyAction = notifyAction;
        XCActionSheet.show(this, items, new XCActionSheet.OnActionItemClickListener() {
            @Override
            public void onActionItemClick(String item) {
                if (item.equals(getString(AppResources.StringRes.servicer_profile_share))) {
                    EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击分享");
                    // The share link is formatted from the teacher share base URL with the
                    // teacher's id first and the current account's id second; the share content
                    // type is teacher, keyed by the profile's share id.
                    shareHelper.share("推荐老师", ShareDialog.getThumbnail(servicer.getShareAvatarUrl()),
                            String.format(ShareUrl.kTeacherShareBaseUrl.getUrl(), servicer.getUserId(), AppContext.getAccount().getUserId()),
                            servicer.getShareInfo(ServicerProfileActivity.this).getUrl(), servicer.getAvatarUrl(), false);
                    shareHelper.setContent(new ShareContent(ShareType.kShareTeacher, servicer.getShareId().toString()));
                    shareHelper.show(getString(AppResources.StringRes.share), true);
                } else if (item.equals(finalNotifyAction)) {
                    // The current notify state decides the request: 2 cancels notification when it
                    // is on, and 1 sets it when it is off.
                    if (servicer.isNotifyWhenOnline()) {
                        EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击取消上线通知");
                        setRelation(FavouriteAction.kCancelFavourite.value);
                    } else {
                        EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "点击上线通知我");
                        setRelation(FavouriteAction.kSetFavourite.value);
                    }
                } else if (item.equals(finalBlockAction)) {
                    // Unblocking always calls the API directly. Blocking in the teacher app goes
                    // through SetBlackActivity with request code 103, and its result is handled in
                    // onActivityResult. In other apps, blocking calls the API with an empty string
                    // argument.
                    if (servicer.isBlocked()) {
                        BlackListApi.unblockUser(ServicerProfileActivity.this, servicer.getUserId(), new HttpTask.OnTaskFinishListener() {
                            @Override
                            public void onTaskFinish(HttpTask task) {
                                DialogUtil.dismissProgress(ServicerProfileActivity.this);
                                if (task.result.success) {
                                    ToastUtil.showSuccess(getString(AppResources.StringRes.unblock_success));
                                    EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "取消拉黑成功");
                                    servicer.setBlocked(false);
                                } else {
                                    ToastUtil.showError(task.result.getErrorMessage());
                                }
                            }
                        });
                    } else {
                        if (AppConfig.isTeacherApp()) {
                            SetBlackActivity.start(ServicerProfileActivity.this, servicer, 103);
                        } else {
                            BlackListApi.blockUser(ServicerProfileActivity.this, servicer, "", new HttpTask.OnTaskFinishListener() {
                                @Override
                                public void onTaskFinish(HttpTask task) {
                                    DialogUtil.dismissProgress(ServicerProfileActivity.this);
                                    if (task.result.success) {
                                        ToastUtil.showSuccess(getString(AppResources.StringRes.block_success));
                                        EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "拉黑成功");
                                        servicer.setBlocked(true);
                                    } else {
                                        ToastUtil.showError(task.result.getErrorMessage());
                                    }
                                }
                            });
                        }
                    }
                } else if (item.equals(getString(AppResources.StringRes.set_alias))) {
                    // Alias editing returns through request code 102 with a remark extra.
                    RemarkUserActivity.start(ServicerProfileActivity.this, servicer, 102);
                }
            }
        });
    }

    /**
     * Posts the teacher id and the relation to the favourite endpoint. State changes only when the
     * response data has a relation field: that value replaces the profile's relation. The toast
     * then follows the resulting notify flag rather than the requested action. A failed request
     * leaves the profile unchanged and shows the server's message.
     */
    private void setRelation(int relation) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("teacher_id", servicer.getUserId());
            jsonBody.put("relation", relation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtil.showProgress(this, true);
        CommonParams.post(this, "/favorite/favorite/v2", jsonBody, new HttpTask.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                DialogUtil.dismissProgress(ServicerProfileActivity.this);
                if (task.result.success) {
                    if ((task.result.data != null) && task.result.data.has("relation")) {
                        servicer.setRelation(task.result.data.optInt("relation"));
                        if (servicer.isNotifyWhenOnline()) {
                            ToastUtil.showError(LocaleUtil.isChinese() ? "老师上线后会通知你" : "You will get notice when teacher is online");
                        } else {
                            ToastUtil.showSuccess(LocaleUtil.isChinese() ? "取消通知成功" : "Canceled the notice");
                        }
                    }
                } else {
                    ToastUtil.showError(task.result.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // After a session update with no current call, the status view shows the status the
        // profile last reported.
        if (SessionEvent.kSessionUpdate == event.getType()) {
            // updateCallStatus can switch the status view to busy during a call, but it has no
            // branch that switches it back.
            updateCallStatus();
            if (null == AppContext.getCallManager().getCurrentSession()) {
                statusView.setData(servicer.getOnlineStatus());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (103 == requestCode && resultCode == Activity.RESULT_OK) {
            EventTracker.track(this, "teacher_profile", "拉黑成功");
            servicer.setBlocked(true);
        } else if (102 == requestCode && Activity.RESULT_OK == resultCode && data != null && data.hasExtra("remark")) {
            servicer.setRemark(data.getStringExtra("remark"));
            nicknameView.setText(servicer.getNickname());
        }
    }

    /**
     * Requests the full profile for the intent's user id and applies it in the following order.
     * The JSON is merged into servicer first, then the colorbar is stored, because updateColorBar
     * reads the new score and updateCallStatus reads the stored colorbar. After that the header is
     * redrawn, the fragments are updated, the status dialog is shown once, the call bar is
     * refreshed, the lesson tab is relabelled and the profile is cached.
     */
    private void loadProfile() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", servicer.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtil.showProgress(this, true);
        CommonParams.post(this, "/profile/teacher/other", params, new HttpTask.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                DialogUtil.dismissProgress(ServicerProfileActivity.this);
                if (task.result.success) {
                    servicer.updateFromJson(task.result.data);
                    followersView.setText(Integer.toString(servicer.getFollowersCount()));
                    // optString returns an empty string when the field is absent, which clears the
                    // profile's colorbar and hides the frame badge.
                    updateColorBar(task.result.data.optString("colorbar"));
                    refreshViews();
                    // Each fragment is updated only if its slot holds the expected fragment type;
                    // with one tab, slot 1 does not exist.
                    if (fragments.length > 0 && fragments[0] != null && fragments[0] instanceof HomepageFragment) {
                        ((HomepageFragment) fragments[0]).updateServicer(servicer);
                    }
                    if (fragments.length > 1 && fragments[1] != null && fragments[1] instanceof LessonTableFragment) {
                        ((LessonTableFragment) fragments[1]).updateServicer(servicer);
                    }
                    showStatusDialogOnce();
                    updateCallStatus();
                    // With 5 lessons, the second tab reads the lessons label followed by "(5)". A
                    // count of zero keeps the plain label, and single-tab layouts are skipped.
                    if (servicer.getLessonCount() > 0 && titles.length > 1) {
                        titles[1] = getString(AppResources.StringRes.lessons) + "(" + servicer.getLessonCount() + ")";
                        indicator.setTitles(titles);
                    }
                    AppContext.getProfileCache().save(servicer);
                } else {
                    ToastUtil.showError(task.result.getErrorMessage());
                }
            }
        });
    }

    /**
     * Hides the call bar in the teacher app, in junior mode and for app type 3. Otherwise the
     * label depends on the current call session and the profile's pricing.
     */
    private void updateCallStatus() {
        if (AppConfig.isTeacherApp() || asJunior || AppConfig.getAppType() == 3) {
            bottomBarView.setVisibility(View.GONE);
        } else {
            bottomBarView.setVisibility(View.VISIBLE);
            CallSession session = AppContext.getCallManager().getCurrentSession();
            String servicerProfileStatus = "";
            // Precedence: the free-call offer (frame text plus colorbar) comes first. Next comes
            // the first-time benefit, when the first-call discount is unused or the price type is
            // first discount. Then comes the special price, and finally the plain start-call
            // label.
            if (!TextUtils.isEmpty(servicer.getFrameText()) && !TextUtils.isEmpty(this.colorBar)) {
                servicerProfileStatus = getString(AppResources.StringRes.servicer_profile_call_free);
            } else {
                if (!servicer.isFirstCallDiscountUsed() || servicer.getPriceType() == PriceType.kFirstDiscount) {
                    servicerProfileStatus = getString(AppResources.StringRes.first_time_benefit, servicer.getPrice());
                } else if (servicer.getPriceType() == PriceType.kSpecPrice) {
                    servicerProfileStatus = getString(AppResources.StringRes.servicer_profile_your_own_price, servicer.getPrice());
                } else {
                    servicerProfileStatus = getString(AppResources.StringRes.servicer_profile_activity_start_call);
                }
            }

            // With no session, the price-based label is shown, and the frame badge is hidden when
            // the teacher is offline or busy.
            if (null == session) {
                callStatusView.setText(servicerProfileStatus);
                if (servicer.getOnlineStatus() == OnlineStatus.kOffline || servicer.getOnlineStatus() == OnlineStatus.kBusy) {
                    frameView.setVisibility(View.GONE);
                }
            } else {
                // Sending or waiting for an answer shows "calling". Any other session status shows
                // "in call" and forces the status view to busy.
                if (CallStatus.kSendingCall == session.getStatus() || CallStatus.kWaitingCallAnswer == session.getStatus()) {
                    callStatusView.setText(getString(AppResources.StringRes.call_session_status_calling));
                } else {
                    callStatusView.setText(getString(AppResources.StringRes.call_session_status_in_call));
                    statusView.setData(OnlineStatus.kBusy);
                }
            }
        }
    }

    private void showStatusDialogOnce() {
        // The flag is saved with commit before the dialog opens, so the dialog appears at most
        // once per account, even if it is dismissed or the screen closes.
        SharedPreferences sharedPreferences = getSharedPreferences(promptKey, Context.MODE_PRIVATE);
        boolean hasShownPrompt = sharedPreferences.getBoolean(promptKey, false);
        if (!hasShownPrompt) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(promptKey, true);
            editor.commit();
            ServicerStatusDialog.show(this, new ServicerStatusDialog.OnStatusDialogListener() {
                @Override
                public void onResult(boolean showNumberNextTime) {

                }
            }).setServicer(servicer);
        }
    }

    /**
     * The manager's follow state picks the button style. A followed profile shows the
     * mutual-follow label when both sides follow each other; otherwise the button offers to
     * follow.
     */
    private void updateFollowButton() {
        if (relationManager.isFollowing(servicer.getUserId())) {
            followButton.setBackgroundResource(AppResources.DrawableRes.servicer_profile_unfollow);
            if (servicer.isMutualFollow()) {
                followButton.setText(getString(AppResources.StringRes.already_followed_each_other));
            } else {
                followButton.setText(getString(AppResources.StringRes.already_followed));
            }
        } else {
            followButton.setBackgroundResource(AppResources.DrawableRes.servicer_profile_follow);
            followButton.setText(getString(AppResources.StringRes.favourite));
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (AppResources.Id.vgCallStatus == resId) {
            // Starts a call with this profile. A separate event is recorded when the free-call
            // offer is on show, using the same frame-text and colorbar test as updateCallStatus.
            CallHelper.startCall(this, servicer, 1, null);
            EventTracker.track(this, "teacher_profile", "点击开始通话");
            if (!TextUtils.isEmpty(servicer.getFrameText()) && !TextUtils.isEmpty(this.colorBar)) {
                EventTracker.track(this, "teacher_profile", "点击开始通话10分钟优惠");
            }
        } else if (AppResources.Id.vgFollowers == resId) {
            FollowersActivity.start(this, servicer.getFollowersCount(), servicer);
        } else if (AppResources.Id.tvSchedule == resId) {
            // Loads the courses bought from this teacher. With none, or if the load fails, it
            // opens the plain schedule; otherwise it offers a choice between a course and a direct
            // appointment.
            CourseTaskHelper.loadSchedules(servicer.getUserId(), new CourseTaskHelper.ScheduleCallback() {
                @Override
                public void onLoaded(final ArrayList<CourseBuyInfo> courses, long appointmentPrice) {
                    if (courses.isEmpty()) { // 还没买课
                        OtherScheduleTableActivity.start(ServicerProfileActivity.this, new ReserveParams(servicer));
                    } else {
                        EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "预约选择弹出");
                        showScheduleSheet(courses, true, appointmentPrice);
                    }
                }

                @Override
                public void onFailed(String reason) {
                    OtherScheduleTableActivity.start(ServicerProfileActivity.this, new ReserveParams(servicer));
                }
            });
        } else if (AppResources.Id.imvMedal == resId){
            EventTracker.track(this, "teacher_profile", "点击老师标识");
            OtherBadgeListActivity.start(this, servicer.getBadges(), servicer);
        }
    }

    /**
     * Lists one item per bought course, with item ids 0 to n−1. When appointment is true, a final
     * item with id n shows the appointment price formatted in the money unit.
     */
    private void showScheduleSheet(final ArrayList<CourseBuyInfo> courses, boolean appointment, long appointmentPrice) {
        ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            items.add(new XCEditSheet.Item(i, courses.get(i).getCourse().getName()));
        }

        if (appointment) {
            items.add(new XCEditSheet.Item(courses.size(), getString(AppResources.StringRes.servicer_profile_schedule_dlg_appointment,
                    getString(AppResources.StringRes.money_unit, StringUtils.formatPrice(appointmentPrice)))));
        }

        XCEditSheet.show(this, getString(AppResources.StringRes.servicer_profile_schedule_dlg_title), items, new XCEditSheet.OnEditItemSelectedListener() {
            @Override
            public void onEditItemSelected(int which) {
                // Ids below the course count reserve that course with its id, start time and
                // duration. With two courses, ids 0 and 1 do that, and id 2 opens a plain
                // appointment.
                if (which < courses.size()) {
                    ReserveParams reserveParams = new ReserveParams(servicer);
                    reserveParams.courseId = courses.get(which).getCourseId();
                    reserveParams.startTime = courses.get(which).getStartTime();
                    reserveParams.duration = courses.get(which).getDuration();
                    OtherScheduleTableActivity.start(ServicerProfileActivity.this, reserveParams);
                    EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "选择课程预约");
                } else {
                    EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "选择直接预约");
                    OtherScheduleTableActivity.start(ServicerProfileActivity.this, new ReserveParams(servicer));
                }
            }
        });
    }
}
