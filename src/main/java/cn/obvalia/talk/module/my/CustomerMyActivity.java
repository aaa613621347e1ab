/*
 * Builds the personal "my" page: user info, account statistics, notification dots, and a set of
 * entries that each open their own screen. initData fetches the shared account, stats and
 * group-buy URL. initViews fills the views from them. registerListeners routes every entry to the
 * single onClick dispatcher and subscribes to account and stats changes, which re-render user info
 * and stats; onDestroy unsubscribes both. onResume asks the stats to refresh and reloads the
 * contract link. onCreate re-posts a saved voice-playback state and loads the contact phone.
 * App-update events from the event bus toggle the settings badge on the nav bar.
 */
package cn.obvalia.talk.module.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.android.arouter.launcher.ARouter;

import app.talk.core.ColorRes2;
import app.talk.core.DrawableRes2;
import app.talk.core.DrawableRes3;
import app.talk.core.IdRes;
import app.talk.core.LayoutRes;
import app.talk.core.StringRes;
import app.talk.core.module.manager.BadgeManager;
import app.talk.core.module.manager.CustomerServiceList;
import app.talk.core.module.manager.NotifyManager;
import app.talk.core.module.navigation.CourseNavigator;
import app.talk.core.module.tracking.EventTracker;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.moments.MyPodcastActivity;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.MyConcernedCourseActivity;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.my.service.ContactLoader;
import cn.obvalia.talk.module.my.service.ServiceLinkLoader;
import cn.obvalia.talk.module.my.wallet.MyWalletActivity;
import cn.obvalia.talk.module.note.MyNoteListActivity;
import cn.obvalia.talk.module.order.rating.CheckInShareRecordActivity;
import cn.obvalia.talk.module.profile.follow.FollowingsActivity;
import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.module.web.WebViewOption;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.NavTitleHelper;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.AccountStats;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.FileUtil;
import com.obvalia.utils.event.EventListener;

import de.greenrobot.event.EventBus;

import lib.base.account.AccountManager;
import lib.base.kit.ui.web.UrlOpener;
import lib.base.kit.ui.web.WebUrlType;
import lib.base.model.MemberInfo;
import lib.base.result.JsonResult;
import lib.base.router.RouteManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class CustomerMyActivity
        extends BaseActivity
        implements View.OnClickListener, AccountManager.OnAccountChangeListener, EventListener,
        AccountListener.ProfileUpdateListener {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView balanceView;
    private TextView telephoneView;
    private TextView noteCountView;
    private TextView actionView;
    private TextView podcastCountView;
    private ImageView inviteNotifyView;
    private ImageView badgeNotifyView;
    private TextView couponCountView;
    private LinearLayout contractLayout;

    private TextView useStandardView;
    private TextView trainingCountView;
    private TextView unfinishedLessonView;
    private TextView lessonCountView;
    private TextView appointmentCountView;

    private AccountManager account;
    private AccountStats accountStats;
    /**
     * Read from the online config. The group-buy entry is made visible only when this is
     * non-empty, and clicking that entry opens this URL.
     */
    private String groupBuyUrl;

    private LinearLayout telephoneLayout;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_my;
    }

    @Override
    protected void getViews() {
        avatarView = findViewById(IdRes.pvAvatar);
        nicknameView = findViewById(IdRes.tvNickname);
        balanceView = findViewById(IdRes.tvBalance);
        noteCountView = findViewById(IdRes.tvMyNote);
        podcastCountView = findViewById(IdRes.tvMyPodcast);
        actionView = findViewById(IdRes.tvAction);
        useStandardView = findViewById(IdRes.tvUseStandard);
        trainingCountView = findViewById(IdRes.tvTrainingRecord);
        lessonCountView = findViewById(IdRes.tvLesson);
        unfinishedLessonView = findViewById(IdRes.tvUnFinishedLesson);
        appointmentCountView = findViewById(IdRes.tvAppointmentCount);
        inviteNotifyView = findViewById(IdRes.imvNotifyInvite);
        badgeNotifyView = findViewById(IdRes.imvNotifyBadge);
        couponCountView = findViewById(IdRes.tvMyCoupon);
        contractLayout = findViewById(IdRes.ll_my_contract);
        telephoneView = findViewById(IdRes.text_telephone_number);
        telephoneLayout = findViewById(IdRes.ll_telephone_number);
    }

    /**
     * This always returns true, because none of the values it fetches is checked here.
     */
    @Override
    protected boolean initData() {
        account = AppInstances.getAccount();
        accountStats = AppInstances.getAccountStats();
        groupBuyUrl = AppInstances.getOnlineConfig().getString("show_group_buy_url");
        return true;
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi
    @Override
    protected void initViews() {
        String title = new NavTitleHelper(this).getTitle();
        // The nav bar can be null, so the title is set only when both a title and a bar exist.
        if (!TextUtils.isEmpty(title) && getMNavBar() != null) {
            getMNavBar().setLeftText(title);
        }

        // These calls render the initial state. Later changes arrive through onAccountUpdate,
        // onProfileUpdate and the app-update event.
        refreshUserInfo();
        refreshStats();
        refreshBadge();

        if (!TextUtils.isEmpty(groupBuyUrl)) {
            findViewById(IdRes.vgMyGroupBuy).setVisibility(View.VISIBLE);
        }

        this.trainingCountView.setText(String.format(Locale.getDefault(), "%d", this.accountStats.getTrainingRecordCount()));
        this.noteCountView.setText(String.format(Locale.getDefault(), "%d", this.accountStats.getNoteCount(this)));

        // The invite dot is cleared again in the tvInvite branch of onClick once the user opens
        // the invite page.
        if (NotifyManager.getInstance().shouldShowInviteNotify()) {
            this.inviteNotifyView.setVisibility(View.VISIBLE);
        } else {
            this.inviteNotifyView.setVisibility(View.GONE);
        }

        // The badge dot is cleared in the vgBadge branch of onClick, which also resets the
        // new-badge flag.
        if (BadgeManager.getInstance().hasNewBadge()) {
            this.badgeNotifyView.setVisibility(View.VISIBLE);
        } else {
            this.badgeNotifyView.setVisibility(View.GONE);
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        // Every click is recorded before dispatch, including clicks on ids that match no branch
        // below.
        ClickTracker.trackClick(v);
        int i = v.getId();
        // The id is matched against an if-else chain. An id with no branch does nothing beyond the
        // tracking call above.
        if (IdRes.vgUserInfo == i) {
            openUserInfo();
        } else if (IdRes.vgMyWallet == i) {
            // Guests are sent to login instead of the wallet. The tracking event below is sent
            // either way.
            if (checkLogin()) {
                MyWalletActivity.startActivity(this);
            }
            EventTracker.onEvent(this, "my_tab", "立即充值/账户充值 按钮点击");
        } else if (IdRes.vgTrainingRecord == i) {
            if (checkLogin()) {
                RouteManager.getInstance().open(this, "/course/record");
            }
            EventTracker.onEvent(this, "my_tab", "点击陪练记录");
        } else if (IdRes.tvFeedback == i) {
            EventTracker.onEvent(this, "my_tab", "点击联系客服");

            // The chat target is chosen in order: the configured service id in the customer app,
            // otherwise the first entry of the customer service list, otherwise the default
            // service account.
            if (BaseApp.isCustomer()) {
                ChatActivity.startWithUser(this, new MemberInfo(BaseApp.getInstance().meiQiaCustomerServiceId()));
            } else if (CustomerServiceList.getInstance().itemCount() > 0) {
                ChatActivity.startWithUser(this, CustomerServiceList.getInstance().itemAt(0));
            } else {
                ChatActivity.startWithUser(this, AppInstances.getServiceAccountManager().getDefaultServiceAccount());
            }
        } else if (IdRes.tvInvite == i) {
            if (checkLogin()) {
                // The bonus URL template is filled with the user id and then the app type. The dot
                // is hidden at once, but the viewed mark is only written while the notify
                // condition still holds.
                openUrl(String.format(WebUrlType.kBonusUrl.getUrl(),
                        AppInstances.getAccount().getUserId(), BaseApp.appType()));
                inviteNotifyView.setVisibility(View.GONE);

                if (NotifyManager.getInstance().shouldShowInviteNotify()) {
                    NotifyManager.getInstance().markInviteViewed();
                }
            }

            EventTracker.onEvent(this, "my_tab", "点击邀请好友得红包");
        } else if (IdRes.tvUseStandard == i) {
            EventTracker.onEvent(this, "my_tab", "点击使用帮助");
            WebViewOption webViewOption = new WebViewOption(getString(StringRes.my_activity_use_guidance_url));
            webViewOption.setTitle(getString(StringRes.my_activity_use_guidance));
            WebViewActivity.open(this, webViewOption);
        } else if (IdRes.rl_bind_we_chat == i) {
            EventTracker.onEvent(this, "my_tab", "关注青禾公众号按钮点击");
            openUrl(WebUrlType.kFollowRendaVelWeChat.getUrl());
        } else if (IdRes.tvBeATeacher == i) {
            EventTracker.onEvent(this, "my_tab", "点击申请成为老师");
            WebViewOption webViewOption = new WebViewOption(WebUrlType.kRendaVelToBeTeacherUrl.getUrl());
            webViewOption.setTitle(getString(StringRes.my_activity_how_to_be_a_teacher));
            WebViewActivity.open(this, webViewOption);
        } else if (IdRes.pvAvatar == i) {
            // The member info is built from the current account, with the avatar URL passed in two
            // argument positions and the category from BaseApp.
            CourseNavigator.openProfile(this, new MemberInfo(this.account.getUserId(), this.account.getNickname(),
                    this.account.getAvatarUrl(), this.account.getAvatarUrl(), BaseApp.getCate()));
            EventTracker.onEvent(this, "my_tab", "头像点击（进入个人主页）");
        } else if (IdRes.vgMyAppointment == i) {
            RouteManager.getInstance().open(this, "/reserve/list/0");
        } else if (IdRes.vgFavourite == i) {
            EventTracker.onEvent(this, "my_tab", "点击我关注的老师");
            // The follow counts come from the current stats snapshot, so they can lag until the
            // next stats refresh.
            FollowingsActivity.start(this, accountStats.getFollowingCount(), this.accountStats.getFollowerCount());
        } else if (IdRes.vgMyLesson == i) {
            EventTracker.onEvent(this, "my_tab", "点击我的课程");
            MyConcernedCourseActivity.open(this, "");
        } else if (IdRes.vgMyNote == i) {
            MyNoteListActivity.startActivity(this);
        } else if (IdRes.vgBadge == i) {
            EventTracker.onEvent(this, "my_tab", "点击成就徽章");
            // The new-badge flag and the dot are cleared before launching, so the dot is already
            // gone when the user returns.
            BadgeManager.getInstance().clearNewBadge();
            badgeNotifyView.setVisibility(View.GONE);
            CheckInShareRecordActivity.launch(this);
        } else if (IdRes.vgMyPodcast == i) {
            MyPodcastActivity.start(this, accountStats.getPodcastCount());
        } else if (IdRes.vgRankList == i) {
            EventTracker.onEvent(this, "ranking_list_student", "页面进入");
            // The ranking URL template is filled with app type, category, user id, device language
            // code and the literal 1. The top-right button links to the page that explains the
            // ranking.
            WebViewActivity.open(this, String.format(WebUrlType.kRankingList.getUrl(),
                    BaseApp.appType(), BaseApp.getCate(), AppInstances.getAccount().getUserId(),
                    Locale.getDefault().getLanguage(), 1), new WebViewActivity.RightTopCornerClickData(
                    DrawableRes2.icon_know_ranking, WebUrlType.kKnowRankingList.getUrl()));
        } else if (i == IdRes.vgMyCoupon) {
            ARouter.getInstance().build("/pay/coupon/mycoupon").navigation();
            EventTracker.onEvent(this, "my_tab", "优惠券按钮点击");
        } else if (IdRes.vgMyGroupBuy == i) {
            // This branch is only reachable when the entry was made visible, which initViews does
            // only when groupBuyUrl is non-empty.
            openUrl(groupBuyUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved play state on disk is posted as a start-play event
        File file = new File(VoicePlayer.getSavedPlayInfoPath());
        if (file.exists()) {
            // The file is read as GBK. When it yields no JSON object, nothing is posted.
            JSONObject jsonObject = FileUtil.readJsonObject(file, "GBK");
            if (jsonObject != null) {
                EventMessage messageRefresh = new EventMessage(VoicePlayer.PlayAction.kStartPlay);
                VoicePlayer.PlayInfo info = new VoicePlayer.PlayInfo();
                info.parse(jsonObject);
                messageRefresh.setData(info);
                // The parsed play info travels as the message data of a kStartPlay event on the
                // default bus.
                EventBus.getDefault().post(messageRefresh);
            }
        }

        NotifyManager.getInstance().checkUpdate();
        // The phone arrives through a callback. An empty result hides the row; otherwise the row
        // shows the number and opens the dialer with it filled in, using ACTION_DIAL, which does
        // not place the call itself.
        ContactLoader.Source.load(phone -> {
            if (!TextUtils.isEmpty(phone)) {
                telephoneLayout.setVisibility(View.VISIBLE);
                telephoneView.setText(phone);

                telephoneLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                });
            } else {
                telephoneLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These remove the two listeners added in registerListeners.
        this.account.removeAccountListener(this);
        this.accountStats.removeProfileUpdateListener(this);
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage event) {
        super.onEventMainThread(event);

        // Only app-update status events matter here; they re-evaluate the settings badge.
        if (NotifyManager.StatusType.kAppUpdateStatus == event.getType()) {
            refreshBadge();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Opening settings hides the nav bar badge and records that settings were viewed.
        RouteManager.getInstance().open(this, "/settings");

        if (getMNavBar() != null) {
            getMNavBar().setRightBadgeVisible(false);
        }

        NotifyManager.getInstance().markSettingsViewed();
    }

    @Override
    public void onProfileUpdate() {
        this.refreshStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stats are re-requested on each resume. The numbers on screen change only when
        // onProfileUpdate fires and calls refreshStats.
        this.accountStats.refresh();
        this.refreshAccountHint();
        // The contract link is reloaded on every resume. An empty link hides the row, and a
        // non-empty one is opened through the router on click.
        ServiceLinkLoader.load(link -> {
            if (!TextUtils.isEmpty(link)) {
                this.contractLayout.setVisibility(View.VISIBLE);
                contractLayout.setOnClickListener(v ->
                        RouteManager.getInstance().open(this, link));
            } else {
                this.contractLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAccountUpdate() {
        refreshUserInfo();
    }

    // Guests are sent to the login page instead
    private boolean checkLogin() {
        // The flags reuse an existing login screen and clear the activities above it instead of
        // stacking a new one. The caller gets false and skips its destination.
        if (AppInstances.getAccount().isGuest()) {
            ARouter.getInstance().build("/login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
            return false;
        }
        return true;
    }

    private void openUserInfo() {
        // This uses the same login route and flags as checkLogin, but reads the guest state from
        // the cached account field, and sends signed-in users to the account info screen.
        if (account.isGuest()) {
            ARouter.getInstance().build("/login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
        } else {
            ARouter.getInstance().build("/teacher_setting/student/account/info").navigation();
        }
    }

    private void openUrl(final String url) {
        // A new JsonResult is passed on every call.
        UrlOpener.INSTANCE.open(this, url, new JsonResult());
    }

    @Override
    protected void registerListeners() {
        // This relies on getViews and initData having run first, because it uses avatarView,
        // useStandardView and account.
        findViewById(IdRes.vgUserInfo).setOnClickListener(this);
        findViewById(IdRes.vgMyWallet).setOnClickListener(this);
        findViewById(IdRes.vgTrainingRecord).setOnClickListener(this);
        findViewById(IdRes.tvFeedback).setOnClickListener(this);
        findViewById(IdRes.tvInvite).setOnClickListener(this);
        findViewById(IdRes.vgFavourite).setOnClickListener(this);
        findViewById(IdRes.vgMyGroupBuy).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(IdRes.vgMyAppointment).setOnClickListener(this);
        findViewById(IdRes.vgMyLesson).setOnClickListener(this);
        findViewById(IdRes.vgMyNote).setOnClickListener(this);
        findViewById(IdRes.vgMyPodcast).setOnClickListener(this);
        findViewById(IdRes.vgBadge).setOnClickListener(this);
        findViewById(IdRes.tvBeATeacher).setOnClickListener(this);
        findViewById(IdRes.vgRankList).setOnClickListener(this);
        findViewById(IdRes.vgMyCoupon).setOnClickListener(this);
        findViewById(IdRes.rl_bind_we_chat).setOnClickListener(this);
        useStandardView.setOnClickListener(this);
        account.addAccountListener(this);
        accountStats.addProfileUpdateListener(this);
    }

    private void refreshBadge() {
        // A new version decides the right-hand badge, and the null check covers a missing nav bar.
        boolean hasImportantUpdate = NotifyManager.getInstance().hasNewVersion();
        if (getMNavBar() != null) {
            getMNavBar().setRightBadgeVisible(hasImportantUpdate);
        }
    }

    private void refreshStats() {
        // With the default locale, a balance of 12.5 renders as the balance label followed by
        // "￥12.50".
        balanceView.setText(String.format(Locale.getDefault(), "%s￥%.2f",
                getString(StringRes.my_wallet_balance), accountStats.getBalance()));
        couponCountView.setText(getString(StringRes.my_activity_my_coupon_count, accountStats.getCouponCount()));
        trainingCountView.setText(String.format(Locale.getDefault(), "%d", accountStats.getTrainingRecordCount()));
        lessonCountView.setText(String.format(Locale.getDefault(), "%d", accountStats.getLessonCount()));
        unfinishedLessonView
                .setText(getString(StringRes.buy_course_unfinished, accountStats.getUnfinishedLessonCount()));
        appointmentCountView.setText(String.format(Locale.getDefault(), "%d",
                accountStats.getAppointmentCount()));
        noteCountView
                .setText(String.format(Locale.getDefault(), "%d",
                        accountStats.getNoteCount(this)));
        podcastCountView.setText(String.format(Locale.getDefault(), "%d",
                accountStats.getPodcastCount()));
    }

    private void refreshUserInfo() {
        if (this.account.isGuest()) {
            // Clearing the resource first drops any earlier drawable before the cached no-login
            // bitmap is set.
            avatarView.setImageResource(0);
            avatarView.setImageBitmap(
                    AppInstances.getBitmapCache().getBitmap(this, DrawableRes3.avatar_no_login));
            nicknameView.setText(getString(StringRes.my_activity_to_login));
        } else {
            AppInstances.getImageLoader().loadAvatar(account.getAvatarUrl(), avatarView,
                    DrawableRes3.default_avatar);
            nicknameView.setText(account.getNickname());
            // The nickname text color is set only on the signed-in branch.
            nicknameView.setTextColor(getResources().getColor(ColorRes2.text_color_22));
        }
    }

    private void refreshAccountHint() {
        // Users with an avatar see the profile text, and the others are prompted to set an avatar.
        if (AppInstances.getAccount().hasAvatar()) {
            actionView.setText(getString(StringRes.account_info_profile));
        } else {
            actionView.setText(getString(StringRes.my_activity_set_avatar));
        }
    }
}
