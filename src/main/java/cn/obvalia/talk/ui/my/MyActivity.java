/*
 * Profile tab that shows the user's info, balance and usage counters, and routes taps to other
 * screens. Almost every step branches on Account.isServicer(): it picks the layout, decides
 * whether teacherStats is loaded, and sets which rows are hidden and what the favourite and help
 * rows mean. Account and stats data come from the shared AppInstance objects. The activity
 * registers as a listener on both in initListeners and unregisters in onDestroy, and the two
 * update callbacks redraw the matching views. Each resume asks userStats to refresh, and badge
 * events update the title bar's right-hand badge.
 */
package cn.obvalia.talk.ui.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.account.UserAccount;
import cn.cydevex.data.account.UserInfoListener;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.LogUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.Account;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.account.BalanceListener;
import cn.obvalia.talk.common.account.TeacherStats;
import cn.obvalia.talk.common.account.UserData;
import cn.obvalia.talk.common.account.UserStats;
import cn.obvalia.talk.common.data.Banner;
import cn.obvalia.talk.common.data.CheckInStats;
import cn.obvalia.talk.common.data.MemberInfo;
import cn.obvalia.talk.common.util.WebUrl;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.base.MainActivity;
import cn.obvalia.talk.ui.course.MyCourseActivity;
import cn.obvalia.talk.ui.homepage.ServicerPhotoActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.my.account.AccountInfoActivity;
import cn.obvalia.talk.ui.my.account.LoginActivity;
import cn.obvalia.talk.ui.my.invite.InviteActivityLauncher;
import cn.obvalia.talk.ui.my.order.OrdersActivity;
import cn.obvalia.talk.ui.my.wallet.MyWalletActivity;
import cn.obvalia.talk.ui.utils.BadgeKeys;
import cn.obvalia.talk.ui.utils.BadgeManager;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.activity.WebViewActivity;

public class MyActivity extends BaseActivity
        implements View.OnClickListener, UserInfoListener,
        BalanceListener {

    private PictureView avatarView;
    private TextView nicknameView;
    private TextView balanceView;
    private TextView inviteView;
    private TextView walletView;
    private TextView priceView;
    private TextView photoView;
    private View myPriceLayout;
    private View clockInLayout;
    private View avatarLayout;
    private TextView useStandardView;
    private TextView favouriteView;
    private TextView favCountView;
    private TextView beATeacherView;
    private TextView trainingRecordView;
    private TextView promotionView;
    private TextView dailyCheckInView;
    private TextView bonusView;
    private TextView practiceView;
    private TextView lessonRecordingView;
    private TextView courseCountView;
    private LinearLayout promotionLayout;
    private ImageView crumbView;

    /**
     * Shared objects taken from AppInstance. teacherStats stays null unless the user is a
     * servicer, so every read of it sits behind an isServicer check.
     */
    private UserAccount userAccount;
    private UserStats userStats;
    private UserData teacherStats;

    @Override
    public void onUserInfoUpdated() {
        refreshUserInfo();
    }

    @Override
    public void onBalanceUpdated() {
        refreshBalance();
    }

    @Override
    protected int getLayoutId() {
        // The layout choice has to agree with the isServicer branches below, which touch different
        // views for each role.
        return Account.isServicer() ?
                R.layout.activity_my_servicer : R.layout.activity_my;
    }

    @Override
    protected boolean initVariables() {
        userAccount = AppInstance.getAccount();
        userStats = AppInstance.getUserStats();
        // Teacher stats are fetched only for servicers. refreshBalance relies on this field being
        // set whenever isServicer() is true.
        if (Account.isServicer()) {
            teacherStats = AppInstance.getTeacherStats();
        }
        return true;
    }

    @Override
    protected void initViews() {
        avatarView = (PictureView) findViewById(R.id.pvAvatar);
        nicknameView = (TextView) findViewById(R.id.tvNickname);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        inviteView = (TextView) findViewById(R.id.tvInvite);
        walletView = (TextView) findViewById(R.id.tvMyWallet);
        priceView = (TextView) findViewById(R.id.tvPrice);
        photoView = (TextView) findViewById(R.id.tvPhoto);
        myPriceLayout = findViewById(R.id.vgMyPrice);
        clockInLayout = findViewById(R.id.vgClockIn);
        avatarLayout = findViewById(R.id.vgAvatar);
        useStandardView = (TextView) findViewById(R.id.tvUseStandard);
        favouriteView = (TextView) findViewById(R.id.tvFavourite);
        favCountView = (TextView) findViewById(R.id.tvFavCount);
        beATeacherView = (TextView) findViewById(R.id.tvBeATeacher);
        trainingRecordView = (TextView) findViewById(R.id.tvTrainingRecord);
        bonusView = (TextView) findViewById(R.id.tvBonus);
        dailyCheckInView = (TextView) findViewById(R.id.tvDailyCheckIn);
        practiceView = (TextView) findViewById(R.id.tvPractice);
        lessonRecordingView = (TextView) findViewById(R.id.tvLessonRecording);
        courseCountView = (TextView) findViewById(R.id.tvCourseCount);
        promotionView = (TextView) findViewById(R.id.tvPromotion);
        promotionLayout = (LinearLayout) findViewById(R.id.vgPromotion);
        crumbView = (ImageView) findViewById(R.id.vCrumb);
    }

    @Override
    protected void initData() {
        // Both refreshes run here so the screen is filled without waiting for a listener callback.
        refreshUserInfo();
        refreshBalance();
        // optBoolean yields false when the config has no "reg_hongbao" key, which hides the invite
        // row. When the flag is on, Chinese devices show the configured title and other devices a
        // fixed English label.
        if (!AppInstance.getConfig().getData().optBoolean("reg_hongbao")) {
            inviteView.setVisibility(View.GONE);
        } else {
            if (DeviceUtil.isChinese()) {
                inviteView.setText(
                        AppInstance.getConfig().getData().optString("reg_hongbao_title"));
            } else {
                inviteView.setText("Invite friends");
            }
        }
        if (!Account.isServicer()) {
            walletView.setText(getString(R.string.my_wallet_recharge_prompt));
        }
        refreshBadge();
        // Non-servicers lose the price row and get the guidance label. Servicers get a clickable
        // price row and lose the check-in and photo rows. The same label view later opens a
        // different page for each role in onClick.
        if (!Account.isServicer()) {
            useStandardView.setText(getString(R.string.my_activity_use_guidance));
            myPriceLayout.setVisibility(View.GONE);
        } else {
            myPriceLayout.setOnClickListener(this);
            clockInLayout.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            useStandardView.setText(getString(R.string.my_activity_use_standard));
        }

        // For servicers the favourite row becomes the student row: its label and counter switch to
        // the student count, and the become-a-teacher and promotion rows are hidden.
        if (Account.isServicer()) {
            favouriteView.setText(getString(R.string.my_activity_students));
            favCountView.setText("" + userStats.getStudentCount());
            findViewById(R.id.vgBeATeacher).setVisibility(View.GONE);
            promotionLayout.setVisibility(View.GONE);
        } else {
            favouriteView.setText(getString(R.string.my_activity_favourite));
            favCountView.setText("" + userStats.getFavouriteCount());
            // On Chinese devices the lesson recording label is replaced with fixed Chinese text.
            if (DeviceUtil.isChinese()) {
                lessonRecordingView.setText("练习录音");
            }
        }
        trainingRecordView.setText("" + userStats.getTrainingRecordCount());
        // Crumb visibility follows the static flag on MainActivity at setup time; tapping the
        // invite row hides it again.
        if (MainActivity.showCrumb) {
            crumbView.setVisibility(View.VISIBLE);
        } else {
            crumbView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.vgUserInfo).setOnClickListener(this);
        findViewById(R.id.vgMyWallet).setOnClickListener(this);
        findViewById(R.id.vgTrainingRecord).setOnClickListener(this);
        findViewById(R.id.tvFeedback).setOnClickListener(this);
        findViewById(R.id.tvInvite).setOnClickListener(this);
        findViewById(R.id.vgFavourite).setOnClickListener(this);
        findViewById(R.id.imvKnowCheckIn).setOnClickListener(this);
        // The avatar row is clickable only for non-servicers, and the course row only for
        // servicers.
        if (!Account.isServicer()) {
            avatarLayout.setOnClickListener(this);
        } else if (Account.isServicer()) {
            findViewById(R.id.vgCourse).setOnClickListener(this);
        }
        beATeacherView.setOnClickListener(this);
        useStandardView.setOnClickListener(this);
        promotionView.setOnClickListener(this);
        // Paired with the two removeListener calls in onDestroy.
        userAccount.addListener(this);
        userStats.addListener(this);
    }


    private void showCheckInStats(CheckInStats stats) {
        // A null stats object, passed when userStats is not a TeacherStats, shows 0 for both
        // check-in days and bonus.
        if (stats != null) {
            dailyCheckInView.setText("" + stats.getCheckInDays());
            bonusView.setText("" + stats.getBonus());
        } else {
            dailyCheckInView.setText("0");
            bonusView.setText("0");
        }
    }

    private void refreshUserInfo() {
        // When logged out, the picture data is cleared before the placeholder bitmap is set, and
        // the login prompt replaces the nickname.
        if (userAccount.isLogout()) {
            avatarView.setData(null);
            avatarView.setImageBitmap(AppInstance.getImageManager().getBitmap(
                    R.mipmap.avatar_no_login));
            nicknameView.setText(getString(R.string.my_activity_to_login));
        } else {
            avatarView.setData(userAccount.getAvatarData());
            nicknameView.setText(userAccount.getNickName());
            nicknameView.setTextColor(getResources().getColor(R.color.text_color_22));
        }
    }

    private void refreshBalance() {
        // Servicers get the balance written twice, and the labelled form is replaced by the bare
        // amount. A balance of 12.5 shows "￥12.5" for servicers, and the balance label followed by
        // "￥12.5" for everyone else.
        if (Account.isServicer()) {
            courseCountView.setText("" + teacherStats.getCourseCount());
        }
        balanceView.setText(getString(R.string.my_wallet_balance) + "￥" + userStats.getBalance());
        if (Account.isServicer()) {
            favCountView.setText("" + userStats.getStudentCount());
            balanceView.setText("￥" + userStats.getBalance());
            // The price text is the my_activity_my_price string formatted with the teacher price,
            // with the minute string appended.
            priceView.setText(
                    getString(R.string.my_activity_my_price, teacherStats.getPrice())
                            + getString(R.string.minute));
        } else {
            favCountView.setText("" + userStats.getFavouriteCount());
        }
        trainingRecordView.setText("" + userStats.getTrainingRecordCount());

        // Check-in stats and practice text exist only when userStats is a TeacherStats. Otherwise
        // both counters read 0 and practice shows 0.0.
        if (userStats instanceof TeacherStats) {
            TeacherStats stats = (TeacherStats) userStats;
            showCheckInStats(stats.getCheckInStats());
            practiceView.setText(stats.getPracticeText());
        } else {
            showCheckInStats((CheckInStats) null);
            practiceView.setText("0.0");
        }
    }

    /**
     * Returns false and opens the login screen when logged out, so callers launch their target
     * screen only for logged-in users.
     */
    private boolean checkLoggedIn() {
        if (AppInstance.getAccount().isLogout()) {
            LoginActivity.start(this);
            return false;
        }
        return true;
    }

    private void onUserInfoClick() {
        if (userAccount.isLogout()) {
            LoginActivity.start(this);
        } else {
            AccountInfoActivity.start(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In the branches below, the tracking call comes after checkLoggedIn, so the event is
        // recorded whether or not the login check passes.
        if (R.id.vgUserInfo == id) {
            onUserInfoClick();
        } else if (R.id.vgMyWallet == id) {
            if (checkLoggedIn()) {
                MyWalletActivity.start(this);
            }
            EventTracker.track(this, "my_tab", "点击我的钱包");
        }  else if (R.id.vgTrainingRecord == id) {
            if (checkLoggedIn()) {
                OrdersActivity.start(this);
            }
            EventTracker.track(this, "my_tab", "点击陪练记录");
        } else if (R.id.tvFeedback == id) {
            EventTracker.track(this, "my_tab", "点击联系客服");
            // Customer service opens a chat with the system user and has no login check.
            ChatActivity.start(this, AppInstance.getSystemUser().getUserId());
        } else if (R.id.tvInvite == id) {
            if (checkLoggedIn()) {
                InviteActivityLauncher.start(this);
            }
            // The crumb is hidden on every tap, even when the login screen opens in place of the
            // invite screen.
            crumbView.setVisibility(View.GONE);
            EventTracker.track(this, "my_tab", "点击邀请好友得红包");
        } else if (R.id.vgMyPrice == id) {
            if (checkLoggedIn()) {
                MyPriceActivity.start(this);
            }
        } else if (R.id.tvUseStandard == id) {
            // Same row, different page: servicers get the usage standard and others the usage
            // guide, matching the label set in initData.
            if (Account.isServicer()) {
                EventTracker.track(this, "my_tab", "点击使用规范");
                WebViewActivity.start(this, getString(R.string.my_activity_use_standard),
                        getString(R.string.my_activity_use_standard_url), null);
            } else {
                EventTracker.track(this, "my_tab", "点击使用帮助");
                WebViewActivity.start(this, getString(R.string.my_activity_use_guidance),
                        getString(R.string.my_activity_use_guidance_url), null);
            }
        } else if (R.id.vgFavourite == id) {
            // Servicers open their student list, passing the current student count; others open
            // the grid of followed teachers.
            if (Account.isServicer()) {
                EventTracker.track(this, "my_tab", "点击我的学生");
                TalkedStudetsActivity.start(this, userStats.getStudentCount());
            } else {
                EventTracker.track(this, "my_tab", "点击我关注的老师");
                FollowingsActivity.start(this);
            }
        } else if (R.id.tvBeATeacher == id) {
            EventTracker.track(this, "my_tab", "点击申请成为老师");
            WebViewActivity.start(this, getString(R.string.my_activity_how_to_be_a_teacher),
                    WebUrl.kRendaVelToBeTeacherUrl.getValue(), null);
        } else if (R.id.tvPromotion == id) {
            EventTracker.track(this, "my_tab", "优惠活动");
            WebViewActivity.start(this, getString(R.string.my_activity_promotion),
                    WebUrl.kRendaVelPromotion.getValue(),
                    new Banner("星光优惠活动正在进行中，速来！", "21天口语团，结伴报名有优惠"));
        } else if (R.id.imvKnowCheckIn == id) {
            EventTracker.track(this, "my_tab", "点击？什么是打卡");
            WebViewActivity.start(this, getString(R.string.what_check_in_is),
                    WebUrl.kRendaVelKnownCheckInUrl.getValue(), null);
        } else if (R.id.vgAvatar == id) {
            // Only non-servicers have a listener on this row, and the check repeats that rule. The
            // member is built from the account, with the avatar URL passed in two argument places.
            if (!Account.isServicer()) {
                MemberInfo member = new MemberInfo(userAccount.getUserId(), userAccount.getNickName(),
                        userAccount.getAvatarUrl(), userAccount.getAvatarUrl()
                        , 1);
                LogUtil.log("my_photo_customer：点击进入");
                ServicerPhotoActivity.startWithEvent(this, member, "my_photo_customer", "点击进入");
            }
        } else if (R.id.vgCourse == id) {
            // Reached only for servicers, the one role whose course row gets a listener.
            MyCourseActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userAccount.removeListener(this);
        userStats.removeListener(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // Only the app update status event changes the badge; other events are left to the base
        // class.
        if (BadgeKeys.kAppUpdateStatus == event.getType()) {
            refreshBadge();
        }
    }

    private void refreshBadge() {
        // The title bar badge mirrors BadgeManager's current state.
        if (BadgeManager.getInstance().hasBadge()) {
            titleBar.setRightBadgeVisible(true);
        } else {
            titleBar.setRightBadgeVisible(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stats are re-requested each time this screen comes back to the front.
        userStats.refresh();
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Opening settings clears both the shown badge and the stored badge state, so refreshBadge
        // keeps it hidden until BadgeManager reports a badge again.
        SettingActivity.start(this);
        titleBar.setRightBadgeVisible(false);
        BadgeManager.getInstance().clearBadge();
    }
}
