/*
 * Drives the junior home page: it binds the header, star counters, customer-service button,
 * sign-in fish card and a floating bottom card, then keeps them current from profile callbacks,
 * list-query callbacks and bus events. Startup work is split across the lifecycle hooks. initData
 * picks up the shared customer profile, getViews and initViews bind and fill the views,
 * registerListeners wires clicks and listeners, and onCreate starts the upcoming-class, password
 * and level checks. HomeHeaderPresenter owns the scrolling header, and most refresh paths here
 * only forward to it. The teacher-selection event and onActivityResult share request code 1002,
 * which carries a level choice back before a call is started.
 */
package cn.obvalia.talk.module.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cydevex.Event;
import cn.cydevex.data.list.QueryList;
import cn.cydevex.module.account.Account;
import cn.cydevex.module.account.UserInfo;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.web.route.RouteHandler;
import cn.wj.android.colorcardview.CardView;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.AppointmentEvent;
import cn.obvalia.talk.module.appointment.model.AppointmentItem;
import cn.obvalia.talk.module.badge.JuniorMyBadgeListActivity;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.base.MainActivity;
import cn.obvalia.talk.module.cabin.MyCabinActivity;
import cn.obvalia.talk.module.classroom.call.helper.CallManager;
import cn.obvalia.talk.module.classroom.classroom.ClassRoomActivity;
import cn.obvalia.talk.module.classroom.classroom.ClassRoomEntry;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseEventType;
import cn.obvalia.talk.module.course.model.CourseLevel;
import cn.obvalia.talk.module.course.model.CoursePurchase;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseLevelSelectActivity;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseSelectTeacherActivity;
import cn.obvalia.talk.module.course.operation.AutoApplyOperation;
import cn.obvalia.talk.module.course.operation.FreeCourseOrder;
import cn.obvalia.talk.module.homepage.dialog.ConsumptionLevelSelectDlg;
import cn.obvalia.talk.module.homepage.dialog.EnterClassroomDlg;
import cn.obvalia.talk.module.homepage.operation.ClassroomOperation;
import cn.obvalia.talk.module.homepage.operation.FishOperation;
import cn.obvalia.talk.module.homepage.operation.LevelOperation;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyPasswordActivity;
import cn.obvalia.talk.module.profile.model.CustomerProfile;
import cn.obvalia.talk.module.profile.model.Teacher;
import cn.obvalia.talk.module.profile.model.UserProfile;
import cn.obvalia.talk.utils.advertise.operation.AdvertiseOperation;
import cn.obvalia.talk.utils.analytics.EventTracker;
import cn.obvalia.talk.utils.common.CustomerServiceList;
import cn.obvalia.talk.utils.common.LogReporter;
import cn.obvalia.talk.utils.device.DeviceChecker;
import cn.obvalia.talk.utils.navigator.UserProfileNavigator;
import cn.obvalia.talk.utils.share.ShareLink;
import cn.obvalia.talk.utils.voice.VoicePlayer;
import cn.obvalia.talk.utils.web.WebViewActivity;
import cn.obvalia.talk.utils.widgets.FloatingCardView;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JuniorHomePageActivity extends BaseActivity
        implements HomeHeaderPresenter.ShowLoadingListener, HomeHeaderPresenter.HideLoadingListener,
        UserProfile.ProfileListener {
    /**
     * Shared profile taken from AppInstances in initData; the null checks below cover the case
     * where none is available.
     */
    private CustomerProfile customerProfile;
    private ImageView imvConnectService;
    private ImageView imgAvatar;
    private ImageView imvFish;
    private ImageView imgClose;
    private TextView textUserName;
    private TextView textStarCount;
    private TextView tvRule;
    private View vgStarCount;
    private TextView tvStarCountNow;
    private TextView tvStarCountTotal;
    private TextView textMedalPrompt;
    private TextView tvMessage;
    private TextView tvAction;
    private TextView tvSignInStar;
    private CardView cvAction;
    private View vgStarDirect;
    private FloatingCardView fcvBottomView;
    private HomeHeaderPresenter headerPresenter;
    private ScrollView scrollHeaderContainer;
    /**
     * Starts false, so the headset button stays hidden until a ShowServer event arrives, even when
     * service agents are listed.
     */
    private boolean serviceVisible = false;
    /**
     * Empty until FishOperation returns sound URLs; while empty, tapping the fish only toggles the
     * action card and plays no sound.
     */
    private ArrayList<String> fishSoundUrls = new ArrayList<>();

    /**
     * 列表查询结束后累计登录次数并刷新客服入口
     */
    private QueryList.OnQueryFinishedListener serviceListListener = (success, needNotify, errMsg) -> {
        // The counter only grows on a successful query that asks for a notify, so plain reloads
        // that don't notify leave it unchanged. The dialog fires exactly on the 20th, 50th and
        // 100th counted query and never between them. The button is refreshed on every outcome,
        // including failure.
        if (success && needNotify) {
            int loginTimes = AppInstances.getPreferences().getInt("login_times", 0) + 1;
            AppInstances.getPreferences().edit().putInt("login_times", loginTimes).apply();

            if (loginTimes == 20 || loginTimes == 50 || loginTimes == 100) {
                showOpenMarketDialog(500L, null);
            }
        }

        updateConnectService();
    };

    /**
     * Refreshes the header only when this page is the activity on top; if another screen is on top
     * the call does nothing.
     */
    public static void refreshIfTop() {
        Activity activity = BaseActivity.Companion.getTopActivity();
        if (activity instanceof JuniorHomePageActivity) {
            ((JuniorHomePageActivity) activity).refreshHeader();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A zero value means no home-press time is recorded, so no refresh happens. Otherwise the
        // header reloads only when TimeUtil.getInterval reports more than 3 between now and that
        // value.
        if (getHomePressDuration() > 0
                && TimeUtil.getInterval(System.currentTimeMillis(), getHomePressDuration()) > 3) {
            refreshHeader();
        }
        // Runs on every resume, so the fish prompt is fetched again whenever the user returns to
        // the page.
        refreshSignInPrompt();
        AppInstances.getCustomerProfile().refresh();

        AppInstances.getSyncManager().sync();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventTracker.onEvent(this, "Picbooks_Daily", "首页进入");
        CustomerServiceList.getInstance().refresh();
        // The medal hint stays visible until the medal icon is tapped once, which stores the flag
        // as true. This line uses textMedalPrompt, so the views must already be bound by the time
        // super.onCreate returns.
        if (!AppInstances.getPreferences().getBoolean("junior_homepage_badge_prompt", false)) {
            textMedalPrompt.setVisibility(View.VISIBLE);
        }

        ClassroomOperation.checkUpcomingClass(
                (ClassroomOperation.OnUpcomingClassListener) (classId, startTime, scheduleEnum) -> {
            // A startTime of 0 means no upcoming class. The isDestroy check stops the dialog from
            // being shown on a page that has already closed.
            if (startTime == 0 || isDestroy()) {
                return;
            }
            EventTracker.onEvent(this, "Home_Kid_Page", "进入教室弹框弹出");

            // startTime is scaled by 1000 before it reaches the dialog; for example 5 becomes
            // 5000. The dialog cannot be cancelled, so the user must choose enter or close.
            EnterClassroomDlg.show(this, startTime * 1000L, isEnterClassRoom -> {
                if (isEnterClassRoom) {
                    EventTracker.onEvent(this, "Home_Kid_Page", "进入教室弹框点击进入");
                    ClassRoomActivity.open(this, new ClassRoomEntry(classId, scheduleEnum));
                } else {
                    EventTracker.onEvent(this, "Home_Kid_Page", "进入教室弹框关闭");
                }
            }).setCancelable(false);
        });

        // These three checks start in this order, but each may finish asynchronously, so their
        // dialogs and cards can appear in any order.
        showPasswordPrompt();
        refreshHeader();
        showLevelSelection();
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_junior_home_page;
    }

    @Override
    protected boolean initData() {
        customerProfile = AppInstances.getCustomerProfile();

        return true;
    }

    @Override
    protected void getViews() {
        scrollHeaderContainer = findViewById(AppResources.IdRes.scroll_header_container);
        imvConnectService = findViewById(AppResources.IdRes.imvConnectService);
        imgAvatar = findViewById(AppResources.IdRes.img_avatar);
        imvFish = findViewById(AppResources.IdRes.imvFish);
        imgClose = findViewById(AppResources.IdRes.img_close);
        textUserName = findViewById(AppResources.IdRes.text_user_name);
        textStarCount = findViewById(AppResources.IdRes.text_star_count);
        tvRule = findViewById(AppResources.IdRes.tvRule);
        tvStarCountNow = findViewById(AppResources.IdRes.tvStarCountNow);
        tvStarCountTotal = findViewById(AppResources.IdRes.tvStarCountTotal);
        textMedalPrompt = findViewById(AppResources.IdRes.text_medal_prompt);
        tvMessage = findViewById(AppResources.IdRes.tvMessage);
        tvAction = findViewById(AppResources.IdRes.tvAction);
        tvSignInStar = findViewById(AppResources.IdRes.tvSignInStar);
        vgStarCount = findViewById(AppResources.IdRes.vgStarCount);
        cvAction = findViewById(AppResources.IdRes.cv_action);
        vgStarDirect = findViewById(AppResources.IdRes.vgStarDirect);
        fcvBottomView = findViewById(AppResources.IdRes.fcv_bottom_view);
    }

    @Override
    protected void initViews() {
        // Seeds the avatar, name and star counts from cached data. onProfileUpdate later
        // overwrites the counts once the profile reloads.
        AppInstances.getImageLoader().loadAvatar(AppInstances.getAccount().getAvatarUrl(), imgAvatar,
                AppResources.DrawableRes.default_avatar);
        textUserName.setText(AppInstances.getAccount().getNickname());

        if (customerProfile != null) {
            textStarCount.setText(Integer.toString(customerProfile.getStarCount()));
            tvStarCountNow.setText(Integer.toString(customerProfile.getStarCount()));
            tvStarCountTotal.setText(Integer.toString(customerProfile.getTotalStarCount()));
        }

        updateConnectService();
        checkDeviceSpec();

        // Failure is ignored, so the list stays empty and the fish stays silent for this page's
        // lifetime.
        FishOperation.INSTANCE.getFishSounds(new FishOperation.OnFishSoundsListener() {
            @Override
            public void onSuccess(@NotNull ArrayList<String> soundUrls) {
                fishSoundUrls = soundUrls;
            }

            @Override
            public void onFailure(@Nullable String errMsg) {

            }
        });

        // The presenter reports loading state back through showLoading and hideLoading. The 20dp
        // side padding, with clipping turned off, lets header content draw into the padded edges.
        headerPresenter = new HomeHeaderPresenter(this, scrollHeaderContainer);
        headerPresenter.setShowLoadingListener((HomeHeaderPresenter.ShowLoadingListener) this);
        headerPresenter.setHideLoadingListener((HomeHeaderPresenter.HideLoadingListener) this);
        int padding = DeviceUtil.dpToPx(20.0F, this);
        scrollHeaderContainer.setPadding(padding, 0, padding, 0);
        scrollHeaderContainer.setClipToPadding(false);
        scrollHeaderContainer.setClipChildren(false);

        View header = headerPresenter.getHeaderView();
        scrollHeaderContainer.addView(header);
    }

    /**
     * Both conditions must hold: at least one agent listed and serviceVisible set by a ShowServer
     * event. A tap opens a chat with the first listed agent only. The listener is reattached on
     * each visible refresh, replacing the previous one.
     */
    private void updateConnectService() {
        if (CustomerServiceList.getInstance().itemCount() > 0 && serviceVisible) {
            imvConnectService.setVisibility(View.VISIBLE);
            imvConnectService.setOnClickListener((v) -> {
                EventTracker.onEvent(this, "Home_Kid_Page", "小耳机点击");
                ChatActivity.open(this, (UserInfo) CustomerServiceList.getInstance().itemAt(0));
            });
        } else {
            imvConnectService.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfileUpdate() {
        if (customerProfile != null) {
            textStarCount.setText(Integer.toString(customerProfile.getStarCount()));
            tvStarCountNow.setText(Integer.toString(customerProfile.getStarCount()));
            tvStarCountTotal.setText(Integer.toString(customerProfile.getTotalStarCount()));

            CrashReport.setUserId(Long.toString(customerProfile.getId()));
        }
        refreshHeaderData();
    }

    @Override
    protected void registerListeners() {
        // The profile listener and the query listener are removed in onDestroy; they must stay
        // paired so that callbacks do not reach a destroyed page.
        if (customerProfile != null) {
            customerProfile.registerProfileListener((UserProfile.ProfileListener) this);
        }
        CustomerServiceList.getInstance().registerOnQueryFinishListener(serviceListListener);

        findViewById(AppResources.IdRes.img_cabin).setOnClickListener((v) -> {
            EventTracker.onEvent(this, "Home_Kid_Page", "点击小屋按钮");
            MyCabinActivity.Companion.open(this);
        });

        findViewById(AppResources.IdRes.img_medal).setOnClickListener((v) -> {
            EventTracker.onEvent(this, "Home_Kid_Page", "首页奖状点击");
            textMedalPrompt.setVisibility(View.GONE);
            AppInstances.getPreferences().edit().putBoolean("junior_homepage_badge_prompt", true).apply();
            JuniorMyBadgeListActivity.open(this);
        });

        imgAvatar.setOnClickListener(v -> {
            Account account = AppInstances.getAccount();
            UserInfo user = new UserInfo(account.getUserId(), account.getNickname(), account.getAvatarUrl(),
                    account.getAvatarUrl(), AppConfig.getAppType());
            EventTracker.onEvent(this, "Home_Kid_Page", "我的头像点击");
            UserProfileNavigator.open(this, user);
        });

        // Tapping the star count toggles the detail panel. Only the opening tap is tracked, and
        // tapping the panel itself also closes it.
        textStarCount.setOnClickListener(v -> {
            if (vgStarCount.getVisibility() == View.VISIBLE) {
                vgStarCount.setVisibility(View.GONE);
            } else {
                EventTracker.onEvent(this, "Home_Kid_Page", "星星点击");
                vgStarCount.setVisibility(View.VISIBLE);
            }
        });

        vgStarCount.setOnClickListener(v -> vgStarCount.setVisibility(View.GONE));

        tvRule.setOnClickListener(v -> {
            EventTracker.onEvent(this, "Home_Kid_Page", "星星规则点击");
            WebViewActivity.open(this, ShareLink.kStarRule.value());
        });

        // Close delegates to the fish click, so closing toggles the card exactly like tapping the
        // fish and also plays a random sound if any are loaded.
        imgClose.setOnClickListener(v -> imvFish.performClick());
        imvFish.setOnClickListener(v -> {
            if (cvAction.getVisibility() == View.VISIBLE) {
                cvAction.setVisibility(View.INVISIBLE);
                findViewById(AppResources.IdRes.imv_arrow).setVisibility(View.INVISIBLE);
                imgClose.setVisibility(View.INVISIBLE);
            } else {
                cvAction.setVisibility(View.VISIBLE);
                findViewById(AppResources.IdRes.imv_arrow).setVisibility(View.VISIBLE);
                imgClose.setVisibility(View.VISIBLE);
            }

            if (fishSoundUrls.isEmpty()) {
                return;
            }

            // The index comes from the absolute value modulo the list size. For example, with 3
            // sounds and nextInt returning -7, abs gives 7 and 7 % 3 picks index 1.
            Random random = new Random(System.currentTimeMillis());
            VoicePlayer.getInstance().play(this,
                    fishSoundUrls.get(Math.abs(random.nextInt()) % fishSoundUrls.size()));
        });
    }

    public void refreshHeader() {
        if (headerPresenter != null) headerPresenter.refresh();
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);

        // Routes bus events by type. Each branch compares the event's type, and only the first
        // match runs.
        if (MainActivity.ClickEvent.ClickFilterMask == event.getType()) {
            onNavBarRightViewClick();
        } else if (HomePageEventType.HideServer == event.getType()) {
            serviceVisible = false;
            updateConnectService();
        } else if (HomePageEventType.ShowServer == event.getType()) {
            serviceVisible = true;
            updateConnectService();
        } else if (HomePageEventType.UnlockPictureBook == event.getType()) {
            // The loading dialog is only opened here; it is expected to close through hideLoading
            // once the presenter finishes refreshing picture books.
            if (!isDestroy()) {
                LoadingDialog.show(this);
            }
            headerPresenter.refreshPictureBooks();
        } else if (CourseEventType.kEventChangeTeacher == event.getType()) {
            headerPresenter.onTeacherChanged();
        } else if (CourseEventType.kEventSelectTeacher == event.getType()) {
            if (headerPresenter == null) {
                return;
            }

            // A selection result is ignored unless there is a current purchase and its request id
            // matches the presenter's. This drops results that belong to another request.
            if (event.getData() != null
                    && event.getData() instanceof OfficialCourseSelectTeacherActivity.SelectTeacherResult) {
                OfficialCourseSelectTeacherActivity.SelectTeacherResult results =
                        (OfficialCourseSelectTeacherActivity.SelectTeacherResult) event.getData();

                CoursePurchase purchase = headerPresenter.getCurrentCoursePurchase();
                if (purchase == null || results.getRequestId() != headerPresenter.getRequestId()) {
                    return;
                }

                // When the course matches, the teacher is set locally first and then saved through
                // FreeCourseOrder. A successful save posts a teacher-changed event, which reaches
                // onTeacherChanged in the branch above.
                if (results.getCourseId() == purchase.getCourseId()) {
                    purchase.setTeacher(results.getTeacher());

                    FreeCourseOrder.updateCourse(
                            purchase.getCourseId(), purchase.getCourseType(), purchase.getPurchaseId(),
                            purchase.getStudentId(), new CourseLevel(purchase.getLevel()), results.getTeacher(),
                            reply -> {
                                if (reply.result.success) {
                                    a.a.a.c_2.a().d(
                                            new Event(CourseEventType.kEventChangeTeacher));
                                }
                            });
                }

                // In appointment mode the user is sent to the teacher's schedule table with the
                // current request id. Otherwise a call is placed, after a level pick if the
                // purchase still needs one.
                if (headerPresenter.isAppointmentMode()) {
                    AppointmentItem appointmentItem = new AppointmentItem(new Teacher(purchase.getTeacherInfo()));
                    appointmentItem.studentId = purchase.getStudentId();
                    appointmentItem.courseId = purchase.getCourseId();
                    appointmentItem.courseType = purchase.getCourseType();
                    appointmentItem.requestId = headerPresenter.getRequestId();
                    OtherScheduleTableActivity.open(this, appointmentItem);
                } else {
                    if (isDestroy()) {
                        return;
                    }
                    if (purchase.needSelectLevel()) {
                        // Request code 1002 is matched in onActivityResult, which saves the chosen
                        // level and then starts the call.
                        OfficialCourseLevelSelectActivity.open(
                                this, null, purchase.getCourse().getLevels(), 1002);
                    } else {
                        CallManager.INSTANCE.startCall(this, results.getTeacher(), 3,
                                purchase);
                    }
                }
            }
        } else if (AppointmentEvent.kCancelAppointment == event.getType()
                || AppointmentEvent.kScheduleApplySuccess == event.getType()) {
            // Cancelling an appointment or a successful schedule application both reload only the
            // appointment part of the header.
            if (headerPresenter != null) {
                headerPresenter.refreshAppointments();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases push handling and detaches the listeners added in registerListeners, then frees
        // the presenter.
        cn.weldalor.push.helper.PushHelper.release(this);
        CustomerServiceList.getInstance().unregisterOnQueryFinishListener(serviceListListener);
        if (customerProfile != null) {
            customerProfile.unregisterProfileListener((UserProfile.ProfileListener) this);
        }
        if (headerPresenter != null) {
            headerPresenter.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the level-selection result started with code 1002 from the
        // teacher-selection branch. Other codes, or a result other than OK, are ignored.
        if (RESULT_OK == resultCode && requestCode == 1002) {
            CoursePurchase coursePurchase = null;
            if (headerPresenter != null) {
                coursePurchase = headerPresenter.getCurrentCoursePurchase();
            }

            if (data != null && coursePurchase != null) {
                // The chosen level arrives as a serializable extra under "selected_level". It is
                // written to the purchase before the server update, so the call below already uses
                // the new level.
                CourseLevel level =
                        (CourseLevel) data.getSerializableExtra("selected_level");
                coursePurchase.setLevel(level.getLevel());
                FreeCourseOrder.updateCourse(
                        coursePurchase.getCourseId(), coursePurchase.getCourseType(),
                        coursePurchase.getPurchaseId(), coursePurchase.getStudentId(),
                        level, new Teacher(coursePurchase.getTeacherInfo()),
                        reply -> {
                            if (reply.result.success) {
                                if (headerPresenter != null) {
                                    headerPresenter.refresh();
                                }
                            }
                        });

                // The call starts right after the update request is sent and does not wait for its
                // reply. Only the header refresh waits for a successful reply.
                CallManager.INSTANCE.startCall(this, new Teacher(coursePurchase.getTeacherInfo()), 3,
                        coursePurchase);
            }
        }
    }

    @Override
    public void showLoading() {
        // Skipped once the page is destroyed, so the loading dialog is never shown on a closed
        // page.
        if (!isDestroy()) {
            LoadingDialog.show(this);
        }
    }

    public void refreshHeaderData() {
        if (headerPresenter != null) headerPresenter.refreshHeaderData();
    }

    public void refreshSchedule() {
        if (headerPresenter != null) {
            headerPresenter.refreshSchedule();
        }
    }

    @Override
    public void hideLoading() {
        if (!isDestroy()) {
            LoadingDialog.dismiss(this);
        }
    }

    /**
     * A device that passes, or that fails with no message, goes straight to the bottom ad.
     * Otherwise a non-cancellable, confirm-only dialog explains the failure, and the ad check runs
     * only after it is confirmed.
     */
    private void checkDeviceSpec() {
        DeviceChecker.check((passed, message) -> {
            if (passed || TextUtils.isEmpty(message)) {
                showBottomAd();
            } else {
                EventTracker.onEvent(this, "Home_Kid_Page", "设备较差弹框弹出");
                LogReporter.INSTANCE.report("device_too_low");
                SDAlertDlg dlg = SDAlertDlg.showDlg(
                        getString(AppResources.StringRes.device_check_title_student),
                        message, this, confirmed -> {
                            EventTracker.onEvent(this, "Home_Kid_Page", "设备较差弹框关闭");
                            showBottomAd();
                        });
                dlg.setMessageGravity(1);
                dlg.setCancelable(false);
                dlg.setConfirmText(getString(AppResources.StringRes.device_check_title_student_confirm));
                dlg.setConfirmColor(AppResources.ColorRes.main_green);
                dlg.setCancelVisible(false);
            }
        });
    }

    private void showBottomAd() {
        // If the card was closed today, no ad is fetched until the next day. The default of 0 is
        // never the same day as now, so a first run always goes on to fetch.
        if (TimeUtil.isSameDay(System.currentTimeMillis(),
                AppInstances.getPreferences().getLong("close_button_time", 0L))) {
            return;
        }

        // The ad shares fcvBottomView with showPasswordPrompt. Whichever call sets it last owns
        // the title, description and listener, so an ad arriving late replaces the password
        // prompt.
        AdvertiseOperation.getBottomAdvertise((AdvertiseOperation.OnAdvertiseListener) advertUrl -> {
            if (!TextUtils.isEmpty(advertUrl)) {
                fcvBottomView.setVisibility(View.VISIBLE);
                fcvBottomView.setTitle(getString(AppResources.StringRes.user_info_input_prompt_title));
                fcvBottomView.setDesc(getString(AppResources.StringRes.user_info_input_prompt));

                fcvBottomView.setOnUserActionListener(new FloatingCardView.OnUserActionListener() {
                    @Override
                    public void onClose() {
                        // The close time is saved so that the same-day check above hides the ad
                        // for the rest of the day.
                        AppInstances.getPreferences().edit().putLong(
                                "close_button_time", System.currentTimeMillis()).apply();
                    }

                    @Override
                    public void onCardClick() {
                        RouteHandler.getInstance().open(JuniorHomePageActivity.this, advertUrl);
                    }
                });
            }
        });
    }

    private void showPasswordPrompt() {
        // The prompt is shown only while "auto_password" is true. Both closing the card and
        // tapping it clear the flag, so the prompt shows until the user acts on it once.
        if (!AppInstances.getPreferences().getBoolean("auto_password", false)) {
            return;
        }

        fcvBottomView.setVisibility(View.VISIBLE);
        fcvBottomView.setTitle(getString(AppResources.StringRes.user_info_input_password_tip));
        fcvBottomView.setDesc(getString(AppResources.StringRes.user_info_input_password_prompt_reason));

        fcvBottomView.setOnUserActionListener(new FloatingCardView.OnUserActionListener() {
            @Override
            public void onClose() {
                AppInstances.getPreferences().edit().putBoolean("auto_password", false).apply();
            }

            @Override
            public void onCardClick() {
                fcvBottomView.setVisibility(View.GONE);
                ModifyPasswordActivity.start(JuniorHomePageActivity.this);
                AppInstances.getPreferences().edit().putBoolean("auto_password", false).apply();
            }
        });
    }

    private void showLevelSelection() {

        // A route from the check takes priority. When RouteHandler can open it, the level flow
        // stops here; a route it cannot handle falls through to the level dialog check.
        LevelOperation.INSTANCE.checkLevelDialog((showLevelDlg, route) -> {
            if (!TextUtils.isEmpty(route)) {
                if (RouteHandler.getInstance().canHandle(route)) {
                    RouteHandler.getInstance().open(this, route);
                    return;
                }
            }

            if (showLevelDlg) {
                LevelOperation.INSTANCE.getLevelList(allLevels -> {
                    // With no level list to offer, the user is auto-applied with level -1 under
                    // the fixed id and the register auto-apply channel, without any dialog. A
                    // failure is silently ignored.
                    if (allLevels.isEmpty()) {
                        AutoApplyOperation.apply(173108934578178L, -1,
                                CourseChannel.kRegisterAutoApply,
                                new FreeCourseOrder.OnResultListener() {
                            @Override
                            public void onSuccess() {
                                if (isDestroy()) {
                                    return;
                                }
                                refreshHeaderData();
                                refreshSchedule();
                            }

                            @Override
                            public void onFailure(String errMsg) {

                            }
                        });
                    } else {
                        EventTracker.onEvent(this, "Home_Kid_Page", "定级弹框弹出");
                        // Closing the dialog always applies with the selected level. The
                        // level-test page opens only when isChanged is true and the apply
                        // succeeds; its URL is filled with the user id and 0.
                        ConsumptionLevelSelectDlg.show(this, allLevels,
                                (isChanged, selectedLevel) -> {
                                    EventTracker.onEvent(this, "Home_Kid_Page", "定级弹框关闭");
                                    AutoApplyOperation.apply(173108934578178L, selectedLevel,
                                            CourseChannel.kRegisterAutoApply,
                                            new FreeCourseOrder.OnResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            // The isDestroy check comes first so that a page
                                            // closed while the request ran does not open pages or
                                            // refresh views.
                                            if (isDestroy()) {
                                                return;
                                            }
                                            if (isChanged) {
                                                EventTracker.onEvent(JuniorHomePageActivity.this,
                                                        "Home_Kid_Page", "定级弹框选择成功");
                                                WebViewActivity.open(JuniorHomePageActivity.this,
                                                        String.format(ShareLink.kLevelTest.value(),
                                                                AppInstances.getAccount().getUserId(), 0));
                                            }
                                            refreshHeaderData();
                                            refreshSchedule();
                                        }

                                        @Override
                                        public void onFailure(String errMsg) {
                                            // Unlike the no-level branch, a failure here is shown
                                            // to the user as a toast.
                                            ToastUtil.show(errMsg);
                                        }
                                    });

                                });
                    }
                });
            }
        });
    }

    private void refreshSignInPrompt() {
        FishOperation.INSTANCE.getSignInInfo(new FishOperation.OnSignInInfoListener() {
            @Override
            public void onSuccess(int type, String message, String actionText, String actionRoute) {
                if (isDestroy()) {
                    return;
                }
                // Type 1 is the sign-in case and shows even if the texts are empty. Any other type
                // needs a message, action text and route, or the whole prompt is hidden. For
                // example, type 2 with an empty route hides vgStarDirect.
                if (type != 1 && (TextUtils.isEmpty(message)
                        || TextUtils.isEmpty(actionText) || TextUtils.isEmpty(actionRoute))) {
                    vgStarDirect.setVisibility(View.GONE);
                } else {
                    if (type == 1) {
                        tvSignInStar.setVisibility(View.VISIBLE);
                    } else {
                        tvSignInStar.setVisibility(View.GONE);
                    }
                    vgStarDirect.setVisibility(View.VISIBLE);
                    tvAction.setText(actionText);
                    tvMessage.setText(message);
                    // The click listener captures this response's type and route; each refresh
                    // replaces it with the latest values.
                    cvAction.setOnClickListener(v -> {
                        if (type == 1) {
                            EventTracker.onEvent(JuniorHomePageActivity.this,
                                    "Home_Kid_Page", "点击小鱼签到");
                            FishOperation.INSTANCE.signIn(new FishOperation.OnSignInListener() {
                                @Override
                                public void onSuccess() {
                                    // Success and failure both re-query, so the prompt always
                                    // reflects what the server reports after the attempt.
                                    refreshSignInPrompt();
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    refreshSignInPrompt();
                                }
                            });
                        } else {
                            RouteHandler.getInstance().open(JuniorHomePageActivity.this, actionRoute);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // On a failed query the prompt is hidden rather than left showing older content.
                vgStarDirect.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open level dialog, then an open classroom dialog; only when neither
        // is showing does it leave the page.
        if (ConsumptionLevelSelectDlg.dismiss(this)) {
            return;
        }

        if (EnterClassroomDlg.dismiss(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }
}
