/*
 * Drives the servicer-side "my" page. It fills the header with account identity and shows profile
 * figures such as balance, price, and student, group and order counts. Taps on each row go to
 * wallet, order, price, student, group, invite and help pages, and rows that need an account pass
 * through ensureLoggedIn first. initData fetches the account manager and server profile that the
 * other methods share. initViews draws the first state, and registerListeners wires the click
 * handlers and subscribes to account and profile changes, which onDestroy removes. Profile updates
 * redraw the stats through onProfileUpdate, account changes redraw identity through
 * onAccountChanged, and app-update events or the settings button toggle the settings badge.
 */
package cn.obvalia.talk.module.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.group.MyGroupsActivity;
import cn.obvalia.talk.module.my.invite.InviteStudentRepository;
import cn.obvalia.talk.module.my.price.MyPriceActivity;
import cn.obvalia.talk.module.my.wallet.MyWalletActivity;
import cn.obvalia.talk.module.order.ServicerOrderActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.NavTitleHelper;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.AuditStatus;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventHub;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.JsonFileReader;
import com.obvalia.utils.TimeFormatter;

import app.core.main.ColorRes2;
import app.core.main.DrawableRes3;
import app.core.main.IdRes;
import app.core.main.LayoutRes;
import app.core.main.StringRes;

import app.core.main.common.reddot.RedPointManager;
import app.core.main.common.route.CourseNavigator;
import app.core.main.common.stat.EventTracker;

import lib.common.account.AccountManager;
import lib.common.data.JsonResult;
import lib.common.member.MemberInfo;
import lib.common.router.RouteManager;
import lib.common.service.web.url.WebModule;
import lib.common.service.web.url.WebUrlType;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class ServicerMyActivity extends BaseActivity
        implements View.OnClickListener, AccountManager.LoginListener, AccountListener.ProfileUpdateListener, EventHub.EventListener {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView uidView;
    private TextView balanceView;
    private TextView inviteView;
    private TextView priceView;
    private TextView actionView;
    private TextView trainingRecordView;
    private View auditorView;
    private View auditorRedPointView;
    private TextView studentCountView;
    private TextView groupCountView;
    /**
     * Server-side profile set in initData. It is the source of every count, the balance and the
     * price shown here, and it is listened to from registerListeners until onDestroy.
     */
    private ServerAccountProfile profile;
    private AccountManager accountManager;
    private View inviteRecordView;
    private LinearLayout inviteStudentLayout;
    private TextView inviteAwardView;

    /**
     * Returns true for a signed-in account. For a guest it opens the login route with single-top,
     * new-task and clear-top flags and returns false, so the caller skips its target page.
     */
    private boolean ensureLoggedIn() {
        if (AppInstances.account().isGuest()) {
            ARouter.getInstance()
                    .build("/login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
            return false;
        }
        return true;
    }

    /**
     * Makes the same guest check as ensureLoggedIn, but through the stored accountManager.
     * Signed-in users go to the account-info route instead of login.
     */
    private void openAccountInfo() {
        if (accountManager.isGuest()) {
            ARouter.getInstance()
                    .build("/login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else {
            ARouter.getInstance().build("/teacher_setting/teacher/account/info").navigation();
        }
    }

    /**
     * Opens the given URL in the web module, passing a new JsonResult on each call.
     */
    private void openUrl(String url) {
        WebModule.instance.open(this, url, new JsonResult());
    }

    /**
     * Mirrors the red-point manager's unread flag onto the nav bar's right badge. It does nothing
     * when the activity has no nav bar.
     */
    private void refreshBadge() {
        boolean showBadge = RedPointManager.getInstance().hasUnread();
        NavigationBar navBar = getMNavBar();
        if (navBar != null) {
            navBar.setRightBadgeVisible(showBadge);
        }
    }

    /**
     * Returns early with nothing redrawn when profile is null. The balance line reads as the
     * wallet label, then ￥ with two decimals, so a balance of 12.5 shows as the label followed by
     * "￥12.50".
     */
    private void refreshProfileStats() {
        if (profile == null) return;
        studentCountView.setText(String.format(Locale.getDefault(), "%d", profile.getTalkedStudentCount()));
        balanceView.setText(
                String.format(Locale.getDefault(), "%s￥%.2f", getString(StringRes.my_wallet_balance), profile.getBalance())
        );

        if (profile != null) {
            // The price line is the price label formatted with the profile's price string,
            // followed by the per-minute string.
            priceView.setText(String.format(Locale.getDefault(),
                    "%s%s",
                    getString(StringRes.my_activity_my_price, profile.getPriceString()),
                    getString(StringRes.minute)));
            groupCountView.setText(String.format(Locale.getDefault(), "%d", profile.getGroupCount()));
        }

        trainingRecordView.setText(String.format(Locale.getDefault(), "%d", profile.getOrderCount()));
    }

    /**
     * The guest branch clears the avatar before drawing the no-login bitmap, clears the ID text,
     * and leaves the nickname colour untouched. For a signed-in account the ID line is written only
     * when the display ID is non-empty, so an empty ID keeps whatever text the view already had.
     */
    private void refreshUserInfo() {
        if (accountManager.isGuest()) {
            avatarView.setImageResource(0);
            avatarView.setImageBitmap(AppInstances.bitmapLoader().loadBitmap(this, DrawableRes3.avatar_no_login));
            nicknameView.setText(getString(StringRes.my_activity_to_login));
            uidView.setText("");
        } else {
            AppInstances.imageLoader().loadImage(accountManager.getAvatarUrl(), avatarView, DrawableRes3.default_avatar);
            nicknameView.setText(accountManager.getNickname());
            nicknameView.setTextColor(getResources().getColor(ColorRes2.text_color_22));
            if (!TextUtils.isEmpty(accountManager.getDisplayId())) {
                uidView.setText("ID:" + accountManager.getDisplayId());
            }
        }
    }

    /**
     * Shows the profile label when the account has an avatar and the set-avatar prompt when it
     * does not.
     */
    private void refreshActionText() {
        if (AppInstances.account().hasAvatar()) {
            actionView.setText(getString(StringRes.account_info_profile));
        } else {
            actionView.setText(getString(StringRes.my_activity_set_avatar));
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_my_servicer;
    }

    @Override
    protected void getViews() {
        avatarView = findViewById(IdRes.pvAvatar);
        nicknameView = findViewById(IdRes.tvNickname);
        uidView = findViewById(IdRes.tvUid);
        balanceView = findViewById(IdRes.tvBalance);
        inviteView = findViewById(IdRes.tvInvite);
        priceView = findViewById(IdRes.tvPrice);
        actionView = findViewById(IdRes.tvAction);
        trainingRecordView = findViewById(IdRes.tvTrainingRecord);
        auditorView = findViewById(IdRes.vgAuditor);
        auditorRedPointView = findViewById(IdRes.auditorRedPoint);
        studentCountView = findViewById(IdRes.tvMyStudent);
        groupCountView = findViewById(IdRes.tvMyGroups);
        inviteRecordView = findViewById(IdRes.llInviteRecord);
        inviteStudentLayout = findViewById(IdRes.ll_invite_student);
        inviteAwardView = findViewById(IdRes.text_invite_student_award);
    }

    @Override
    protected boolean initData() {
        // Returns false when no server profile is available. initViews, onClick, onResume and
        // registerListeners all read profile from this field.
        accountManager = AppInstances.account();
        profile = AppInstances.serverAccountProfile();
        return profile != null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        // When the nav-title text is non-empty, it replaces the nav bar's left text.
        String titleName = new NavTitleHelper(this).getTitleText();
        if (!TextUtils.isEmpty(titleName)) {
            NavigationBar navBar = getMNavBar();
            if (navBar != null) {
                navBar.setLeftText(titleName);
            }
        }

        refreshUserInfo();
        refreshProfileStats();

        // optBoolean gives false for a missing key, so without the reg_hongbao flag both the
        // invite row and the invite record hide. With the flag on, Chinese locales show the
        // configured title (empty if absent) and all other locales show the fixed English label.
        if (!AppInstances.onlineConfig().getConfig().optBoolean("reg_hongbao")) {
            findViewById(IdRes.vgInvite).setVisibility(View.GONE);
            inviteRecordView.setVisibility(View.GONE);
        } else if (AndroidVersion.isChinese()) {
            inviteView.setText(AppInstances.onlineConfig().getConfig().optString("reg_hongbao_title"));
        } else {
            inviteView.setText("Recommend");
        }

        refreshBadge();
        studentCountView.setText(String.format(Locale.getDefault(), "%d", profile.getTalkedStudentCount()));
        trainingRecordView.setText(String.format(Locale.getDefault(), "%d", profile.getOrderCount()));

        // The auditor entry hides only when the privilege equals kAuditThrough. Otherwise it
        // shows, and its red dot follows the manager's audit flag.
        if (profile != null && profile.getPrivilege() == AuditStatus.kAuditThrough) {
            auditorView.setVisibility(View.GONE);
        } else {
            auditorView.setVisibility(View.VISIBLE);
            if (RedPointManager.getInstance().hasAuditRedPoint()) {
                auditorRedPointView.setVisibility(View.VISIBLE);
            } else {
                auditorRedPointView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        // Every tap is tracked first and then dispatched by view id.
        ClickTracker.trackClick(view);
        int viewId = view.getId();

        if (IdRes.vgUserInfo == viewId) {
            openAccountInfo();
        } else if (IdRes.vgMyWallet == viewId) {
            if (ensureLoggedIn()) {
                MyWalletActivity.startActivity(this);
            }
            // The tracking calls in these branches run whether or not the login check passed, so
            // taps by guests are counted too.
            EventTracker.track(this, "my_tab", "立即充值/账户充值 按钮点击");
        } else if (IdRes.vgTrainingRecord == viewId) {
            if (ensureLoggedIn()) {
                // Returns silently when profile is null. Otherwise the undealt count is handed to
                // the order page.
                if (profile == null) return;
                ServicerOrderActivity.launcher.start(this, profile.getUndealCount());
            }
            EventTracker.track(this, "my_tab", "点击陪练记录");
        } else if (IdRes.tvInvite == viewId) {
            if (ensureLoggedIn()) {
                // The kBonusUrl_T template, with the channel query appended, goes to String.format
                // with the user id and the app type as its arguments, in that order.
                openUrl(String.format(WebUrlType.kBonusUrl_T.url() + "?channel=30002", AppInstances.account().getUserId(), BaseApp.appType()));
            }
            EventTracker.track(this, "my_tab", "点击邀请好友得红包");
        } else if (IdRes.vgMyPrice == viewId) {
            if (ensureLoggedIn()) {
                MyPriceActivity.start(this);
            }
        } else if (IdRes.tvUseStandard == viewId) {
            EventTracker.track(this, "my_tab", "点击使用规范");
            // The teacher region string is appended directly to the FAQ URL.
            openUrl(WebUrlType.kTeacherFAQ.url() + profile.getTeacherRegion());
        } else if (IdRes.vgAuditor == viewId) {
            openUrl(WebUrlType.kAuditorGuide.url());
            // The guide opens on every tap, but the audit red dot is cleared in both the view and
            // RedPointManager only when it was showing.
            if (auditorRedPointView.getVisibility() == View.VISIBLE) {
                auditorRedPointView.setVisibility(View.GONE);
                RedPointManager.getInstance().clearAuditRedPoint();
            }
        } else if (IdRes.pvAvatar == viewId) {
            // The account's avatar URL fills both image slots of the MemberInfo handed to the
            // course navigator.
            CourseNavigator.navigate(this, new MemberInfo(
                    accountManager.getUserId(),
                    accountManager.getNickname(),
                    accountManager.getAvatarUrl(),
                    accountManager.getAvatarUrl(),
                    BaseApp.getCate()
            ));
        } else if (IdRes.vgMyStudents == viewId) {
            EventTracker.track(this, "my_tab", "点击我的学生");
            TalkedStudentsActivity.start(this, profile.getTalkedStudentCount());
        } else if (IdRes.vgMyGroups == viewId) {
            if (profile == null) return;
            MyGroupsActivity.startWithCount(this, profile.getGroupCount());
        } else if (IdRes.llInviteRecord == viewId) {
            EventTracker.track(this, "my_tab", "我邀请的好友点击");
            openUrl(WebUrlType.kInviteRecord_T.url());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A play request stored in the voice cache file is posted as a start-play event.
        File ufile = new File(VoicePlayer.getCachePath());
        if (ufile.exists()) {
            JSONObject objResult = JsonFileReader.readJsonFile(ufile, "GBK");
            // A file that reads as null posts nothing; the invite loaders below still start.
            if (objResult != null) {
                EventMessage msg = new EventMessage(VoicePlayer.PlayEvent.kStartPlay);
                VoicePlayer.PlayData data = new VoicePlayer.PlayData();
                data.setJson(objResult);
                msg.setData(data);
                j.a.a.c.b().i(msg);
            }
        }

        // The invite row and its divider show only when a non-empty URL arrives, and a click then
        // opens that URL through RouteManager. An empty or null URL hides both views.
        InviteStudentRepository.shared.loadInviteUrl(
                accountManager.getUserId(), inviteUrl -> {
                    if (!TextUtils.isEmpty(inviteUrl)) {
                        findViewById(IdRes.view_invite_student_divider).setVisibility(View.VISIBLE);
                        inviteStudentLayout.setVisibility(View.VISIBLE);
                        inviteStudentLayout.setOnClickListener(v -> RouteManager.getInstance().open(this, inviteUrl));
                    } else {
                        findViewById(IdRes.view_invite_student_divider).setVisibility(View.GONE);
                        inviteStudentLayout.setVisibility(View.GONE);
                    }
                }
        );

        // The award amount passes through TimeFormatter.format before it goes into the award text.
        // An invite count of 3 ends the text with "and 3 pts".
        InviteStudentRepository.shared.loadStats((awardAmount, inviteCount) -> {
            inviteAwardView.setText(
                    String.format(
                            Locale.getDefault(),
                            "+￥%s and %d pts",
                            TimeFormatter.format(awardAmount),
                            inviteCount)
            );
        });
    }

    @Override
    protected void onDestroy() {
        // Removes both listeners added in registerListeners, so account and profile callbacks stop
        // reaching this activity.
        super.onDestroy();
        accountManager.removeListener(this);
        profile.removeListener(this);
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage task) {
        super.onEventMainThread(task);
        // Only app-update status events touch the badge; all other types get just the base-class
        // handling.
        if (RedPointManager.RedPointType.kAppUpdateStatus == task.getType()) {
            refreshBadge();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Opening settings hides the badge and clears the unread state, so later refreshBadge
        // calls keep the badge hidden until new unread state appears.
        RouteManager.getInstance().open(this, "/settings");
        NavigationBar navBar = getMNavBar();
        if (navBar != null) {
            navBar.setRightBadgeVisible(false);
        }
        RedPointManager.getInstance().clearUnread();
    }

    @Override
    public void onProfileUpdate() {
        refreshProfileStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile refreshes on every resume, and stats redraw when it reports back through
        // onProfileUpdate. The avatar-dependent action text is redrawn immediately.
        profile.refresh();
        refreshActionText();
    }

    @Override
    public void onAccountChanged() {
        refreshUserInfo();
    }

    @Override
    protected void registerListeners() {
        findViewById(IdRes.vgUserInfo).setOnClickListener(this);
        findViewById(IdRes.vgMyWallet).setOnClickListener(this);
        findViewById(IdRes.vgTrainingRecord).setOnClickListener(this);
        findViewById(IdRes.tvInvite).setOnClickListener(this);
        findViewById(IdRes.vgMyPrice).setOnClickListener(this);
        findViewById(IdRes.tvUseStandard).setOnClickListener(this);
        findViewById(IdRes.vgMyStudents).setOnClickListener(this);
        findViewById(IdRes.vgMyGroups).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        auditorView.setOnClickListener(this);

        // These subscriptions are paired with the removals in onDestroy.
        accountManager.addListener(this);
        profile.addListener(this);
        inviteRecordView.setOnClickListener(this);
    }
}
