/*
 * Builds the user's own page: a header with avatar, name and star count over a background image
 * scaled to the screen width, badges for invite, exchange and settings, an optional phone number
 * and contract link, and entries that open other screens or web pages. Views are looked up in
 * getViews, filled in initViews and given click handlers in registerListeners. The activity then
 * follows the shared Account and profile through listeners and re-renders the name, avatar or star
 * count when they change, removing both listeners in onDestroy. On every resume it refreshes the
 * profile and reloads the contract link.
 */
package cn.obvalia.talk.module.my;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.Event;
import cn.cydevex.ViewUtil;
import cn.cydevex.web.route.Router;
import cn.cydevex.module.account.Account;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.file.JsonFileUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.wj.android.shadow.ShadowHelper;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.base.account.LoginActivity;
import cn.obvalia.talk.module.cabin.MyCabinActivity;
import cn.obvalia.talk.module.coupon.MyCouponActivity;
import cn.obvalia.talk.module.course.MyConcernedCourseActivity;
import cn.obvalia.talk.module.course.order.rendavel.api.OrderApi;
import cn.obvalia.talk.module.my.accountinfo.AccountInfoActivity;
import cn.obvalia.talk.module.my.model.PhoneNumberProvider;
import cn.obvalia.talk.module.my.wallet.MyWalletActivity;
import cn.obvalia.talk.module.profile.model.CustomerProfile;
import cn.obvalia.talk.module.profile.model.UserProfile;
import cn.obvalia.talk.module.profile.follow.FollowingsActivity;
import cn.obvalia.talk.module.settings.SettingActivity;
import cn.obvalia.talk.utils.manager.BadgeManager;
import cn.obvalia.talk.utils.manager.ExchangeManager;
import cn.obvalia.talk.utils.manager.TitleHelper;
import cn.obvalia.talk.utils.analytics.EventTracker;
import cn.obvalia.talk.utils.share.ShareLink;
import cn.obvalia.talk.utils.voice.VoiceHelper;
import cn.obvalia.talk.utils.web.WebViewActivity;

import java.io.File;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Serves as the click handler for every entry and as the listener for both account and profile
 * changes.
 */
public class JuniorMyActivity extends BaseActivity
        implements View.OnClickListener, Account.AccountListener, UserProfile.ProfileListener {

    private ImageView avatarView;
    private TextView nameView;
    /**
     * Holds the name colors exactly as laid out, so the guest state can restore them after the
     * signed-in color was applied.
     */
    private ColorStateList defaultNameColors;
    private TextView starCountView;
    private ImageView inviteBadgeView;
    private ImageView exchangeBadgeView;
    private ImageView backgroundView;
    private TextView contractView;
    private TextView telephoneView;
    private LinearLayout telephoneLayout;
    private RelativeLayout userInfoLayout;

    private Account account;
    /**
     * Shared profile that supplies the star and follow counts and calls onProfileChanged when it
     * changes.
     */
    private CustomerProfile profile;

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_my_junior;
    }

    @Override
    protected boolean initData() {
        account = AppInstances.getAccount();
        profile = AppInstances.getProfile();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a cached voice file exists, it is read as GBK-encoded JSON, parsed into voice data
        // and wrapped in a kStartPlay event. A missing file or a null read result skips this step
        // quietly.
        File amrVoiceFile = new File(VoiceHelper.getCacheFilePath());
        if (amrVoiceFile.exists()) {
            JSONObject jsonObject = JsonFileUtil.read(amrVoiceFile, "GBK");
            if (jsonObject != null) {
                Event event = new Event(VoiceHelper.EventType.kStartPlay);
                event.setData(new VoiceHelper.VoiceDataParser().parse(jsonObject));
                a.a.a.c_2.a().d(event);
            }
        }

        // Badge state is reset each time this activity is created.
        BadgeManager.getInstance().resetBadges();
        // The phone row appears only for a non-empty number, and tapping it opens the dialer
        // pre-filled with that number rather than placing the call. A null or empty number hides
        // the row with GONE, so it takes no space.
        PhoneNumberProvider.provider.load(new PhoneNumberProvider.Callback() {
            @Override
            public void onPhoneNumberReady(@Nullable String phoneNumber) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    telephoneLayout.setVisibility(View.VISIBLE);
                    telephoneView.setText(phoneNumber);
                    telephoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    });
                } else {
                    telephoneLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void getViews() {
        avatarView = (ImageView) findViewById(AppResources.IdRes.img_avatar);
        nameView = (TextView) findViewById(AppResources.IdRes.text_name);
        // Read right after lookup and before refreshUserInfo changes the color, so it keeps the
        // layout's original colors.
        defaultNameColors = nameView.getTextColors();
        starCountView = (TextView) findViewById(AppResources.IdRes.text_star_count);
        inviteBadgeView = (ImageView) findViewById(AppResources.IdRes.imv_invite_badge);
        exchangeBadgeView = (ImageView) findViewById(AppResources.IdRes.imv_exchange_badge);
        backgroundView = (ImageView) findViewById(AppResources.IdRes.imv_background);
        contractView = (TextView) findViewById(AppResources.IdRes.text_my_contract);
        telephoneView = (TextView) findViewById(AppResources.IdRes.text_telephone_number);
        telephoneLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_telephone_number);
        userInfoLayout = (RelativeLayout) findViewById(AppResources.IdRes.rl_user_info);
    }

    @RequiresApi
    @Override
    protected void initViews() {
        // All header sizing runs only when the background drawable loads. Otherwise the background
        // and the card keep their layout sizes and the card gets no shadow.
        Drawable drawable = DrawableUtil.getDrawable(this, AppResources.DrawableRes.junior_my_top_background);
        if (drawable != null) {
            backgroundView.setImageDrawable(drawable);

            int imageHeight = drawable.getIntrinsicHeight();
            int imageWidth = drawable.getIntrinsicWidth();
            int screenWidth = DeviceUtil.getScreenWidth(this);
            // Scales the image height by the ratio of screen width to image width, multiplying
            // first to keep integer precision. A 750x400 image on a 1080-pixel screen gives
            // 400*1080/750 = 576.
            int realHeight = imageHeight * screenWidth / imageWidth;
            backgroundView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, realHeight));
            // Draws the info card as a white rounded shape with a black_10 shadow, offset one
            // spacing unit down and not at all sideways.
            new ShadowHelper.Builder(userInfoLayout)
                    .setBgColor(ViewUtil.getColor(this, AppResources.ColorRes.white))
                    .setShapeRadius((int)ViewUtil.getDimension(this, AppResources.DimenRes.space_10))
                    .setShadowColor(ViewUtil.getColor(this, AppResources.ColorRes.black_10))
                    .setShadowRadius((int)ViewUtil.getDimension(this, AppResources.DimenRes.space_12))
                    .setOffsetY((int)ViewUtil.getDimension(this, AppResources.DimenRes.space_1))
                    .setOffsetX(0)
                    .apply();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) userInfoLayout.getLayoutParams();
            if (layoutParams != null) {
                // The cast applies to the dimension before halving, so the card's top sits half of
                // height_114 above the bottom edge of the background and overlaps it. With
                // realHeight 576 and a 342-pixel dimension, the margin is 576 - 171 = 405. The
                // params are changed in place, and null params skip the overlap.
                layoutParams.topMargin = realHeight - (int)ViewUtil.getDimension(this, AppResources.DimenRes.height_114) / 2;
            }
        }

        // The page title is replaced only when TitleHelper yields a non-empty title; otherwise the
        // layout's text stays.
        String title = new TitleHelper(this).getTitle();
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(AppResources.IdRes.text_page_title)).setText(title);
        }
        // The invite and exchange badges are read from their managers only here. Afterwards, only
        // a tap on the invite entry changes the invite badge.
        if (BadgeManager.getInstance().hasInviteBadge()) {
            inviteBadgeView.setVisibility(View.VISIBLE);
        } else {
            inviteBadgeView.setVisibility(View.GONE);
        }
        refreshUserInfo();
        refreshStarCount();
        refreshSettingBadge();
        if (ExchangeManager.getInstance().hasBadge()) {
            exchangeBadgeView.setVisibility(View.VISIBLE);
        } else {
            exchangeBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        findViewById(AppResources.IdRes.img_setting).setOnClickListener(this);
        findViewById(AppResources.IdRes.rl_user_info).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_my_lesson).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_purchase_records).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_my_appointment).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_bind_we_chat).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_my_invite).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_my_invite_record).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_my_wallet).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_my_coupon).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_cabin).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_favourite).setOnClickListener(this);

        // Added once here and removed in onDestroy. Changes then arrive through onAccountChanged
        // and onProfileChanged.
        account.addListener(this);
        profile.addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a profile refresh on every resume. New star counts arrive through
        // onProfileChanged, not here.
        profile.refresh();

        // Reloaded on each resume. A non-empty URL shows the contract entry and routes taps to it,
        // replacing any earlier click listener. An empty or null URL makes the entry INVISIBLE,
        // which keeps its space, unlike the phone row.
        OrderApi.provider.load(new OrderApi.Callback() {
            @Override
            public void onContractUrlReady(@Nullable final String contractUrl) {
                if (!TextUtils.isEmpty(contractUrl)) {
                    contractView.setVisibility(View.VISIBLE);
                    contractView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router.getInstance().open(JuniorMyActivity.this, contractUrl);
                        }
                    });
                } else {
                    contractView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the adds in registerListeners, so the shared Account and profile stop calling
        // back into this destroyed activity.
        account.removeListener(this);
        profile.removeListener(this);
    }

    private void refreshUserInfo() {
        if (account.isGuest()) {
            // Guest view: a generated placeholder bitmap from avatar_no_login, a login prompt as
            // the name, and the layout's original name colors.
            avatarView.setImageResource(0);
            avatarView.setImageBitmap(
                    AppInstances.getAvatarCreator()
                            .createBitmap(this, AppResources.MipmapRes.avatar_no_login));
            nameView.setText(getString(AppResources.StringRes.my_activity_to_login));
            nameView.setTextColor(defaultNameColors);
        } else {
            // Signed-in view: the avatar loads from its URL with default_avatar as the
            // placeholder, and the name switches to text_color_22.
            AppInstances.getImageLoader().display(account.getAvatarUrl(), avatarView,
                    AppResources.MipmapRes.default_avatar);
            nameView.setText(account.getNickName());
            nameView.setTextColor(getResources().getColor(AppResources.ColorRes.text_color_22));
        }
    }

    private void refreshStarCount() {
        // Integer.toString keeps setText from treating the count as a string resource id.
        starCountView.setText(Integer.toString(profile.getStarCount()));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id across the views registered in registerListeners; an
        // id that matches none of the branches does nothing.
        int idView = v.getId();

        if (AppResources.IdRes.rl_user_info == idView) {
            if (account.isGuest()) {
                LoginActivity.launch(this);
            } else {
                AccountInfoActivity.open(this);
            }
        } else if (AppResources.IdRes.img_setting == idView) {
            // Opening settings also hides the setting badge on screen and clears it in
            // BadgeManager.
            SettingActivity.launch(this);
            findViewById(AppResources.IdRes.iv_setting_badge).setVisibility(View.GONE);
            BadgeManager.getInstance().clearSettingBadge();
        } else if (AppResources.IdRes.text_my_lesson == idView) {
            EventTracker.track(this, "my_tab", "点击我的课程");
            MyConcernedCourseActivity.launch(this, "");
        } else if (AppResources.IdRes.text_purchase_records == idView) {
            EventTracker.track(this, "my_tab", "我的页面点击剩余课时数据");
            WebViewActivity.open(this, ShareLink.kPurchaseList.getUrl());
        } else if (AppResources.IdRes.text_my_appointment == idView) {
            Router.getInstance().open(this, "/reserve/list/0");
        } else if (AppResources.IdRes.text_bind_we_chat == idView) {
            EventTracker.track(this, "my_tab", "关注伴鱼公众号按钮点击");
            // Client type 3 gets the _J follow link; any other type gets the plain one.
            if (AppConfig.getClientType() == 3) {
                WebViewActivity.open(this, ShareLink.kFollowRendaVelWeChat_J.getUrl());
            } else {
                WebViewActivity.open(this, ShareLink.kFollowRendaVelWeChat.getUrl());
            }
        } else if (AppResources.IdRes.text_my_invite == idView) {
            // A guest is sent to login and nothing else happens. For a signed-in user, the invite
            // link gets a source parameter appended and the badge view is hidden. The manager's
            // invite badge is consumed only if it is still set.
            if (checkLoggedIn()) {
                EventTracker.track(this, "my_tab", "我的页面点击邀请好友数据");
                WebViewActivity.open(
                        this,
                        ShareLink.kBonusUrl_J.getUrl() + "&source=20007");
                inviteBadgeView.setVisibility(View.GONE);
                if (BadgeManager.getInstance().hasInviteBadge()) {
                    BadgeManager.getInstance().consumeInviteBadge();
                }
            }
        } else if (AppResources.IdRes.text_my_invite_record == idView) {
            EventTracker.track(this, "my_tab", "我的页面点击“我邀请的好友”数据");
            WebViewActivity.open(this, ShareLink.kInviteRecord.getUrl());
        } else if (AppResources.IdRes.text_my_coupon == idView) {
            MyCouponActivity.launch(this);
            EventTracker.track(this, "my_tab", "优惠券按钮点击");
        } else if (AppResources.IdRes.text_my_wallet == idView) {
            // Unlike the invite entry, the tracking event fires even when a guest is redirected to
            // login.
            if (checkLoggedIn()) {
                MyWalletActivity.launch(this);
            }
            EventTracker.track(this, "my_tab", "立即充值/账户充值 按钮点击");
        } else if (AppResources.IdRes.text_cabin == idView) {
            MyCabinActivity.launcher.launch(this);
        } else if (AppResources.IdRes.text_favourite == idView) {
            EventTracker.track(this, "my_tab", "点击我关注的老师");
            // Passes the profile's current following and follower counts to the followings screen.
            FollowingsActivity.launch(this, profile.getFollowingCount(), profile.getFollowerCount());
        }
    }

    /**
     * Reads the account from AppInstances at call time instead of the cached field. A guest is
     * sent to LoginActivity, and false tells the caller to stop.
     */
    private boolean checkLoggedIn() {
        if (AppInstances.getAccount().isGuest()) {
            LoginActivity.launch(this);
            return false;
        }
        return true;
    }

    @Override
    public void onAccountChanged() {
        refreshUserInfo();
    }

    @Override
    public void onProfileChanged() {
        refreshStarCount();
    }

    @Override
    public void onEventMainThread(Event event) {
        // After the base handling, only app update status events re-check the setting badge.
        super.onEventMainThread(event);

        if (BadgeManager.BadgeType.kAppUpdateStatus == event.getType()) {
            refreshSettingBadge();
        }
    }

    private void refreshSettingBadge() {
        boolean hasBadge = BadgeManager.getInstance().hasSettingBadge();

        // Shows or hides the badge from BadgeManager's current state. This is called from
        // initViews and on app update events.
        findViewById(AppResources.IdRes.iv_setting_badge).setVisibility(hasBadge ? View.VISIBLE : View.GONE);
    }
}
