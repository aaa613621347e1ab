/*
 * Drives the teacher home screen: it loads the account profile and several remote statuses, then
 * fills the header views, two grids of function entries and a prepare-lesson training card.
 * refreshProfileViews is the central rebuild step: it clears both item lists and recreates every
 * FunctionItem from the profile, and it runs again on each profile update and whenever the
 * official-apply status reports a url. Loaders for income, badge count, lesson time and broadcast
 * time run asynchronously; they store their results in fields and patch whichever item objects the
 * last rebuild created. onResume calls reloadHomePage, which fetches everything again. The
 * listeners added in registerListeners are removed in onDestroy.
 */
package cn.obvalia.talk.module.homepage.teacher;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.moments.MyPodcastActivity;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.model.AppointmentEvent;
import cn.obvalia.talk.module.appointment.state.AppointmentSwitch;
import cn.obvalia.talk.module.badge.operation.BadgeCountLoader;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.MyCreatedCourseActivity;
import cn.obvalia.talk.module.distribute.dialog.EmergencyDialog;
import cn.obvalia.talk.module.distribute.model.EmergencyAppointment;
import cn.obvalia.talk.module.distribute.model.EmergencyAppointmentManager;
import cn.obvalia.talk.module.homepage.dialog.RemindDialog;
import cn.obvalia.talk.module.homepage.operation.CompleteInfoHelper;
import cn.obvalia.talk.module.homepage.operation.ServicerLessonTimeLoader;
import cn.obvalia.talk.module.homepage.operation.TeacherSchoolLoader;
import cn.obvalia.talk.module.homepage.operation.TeachingStatusHelper;
import cn.obvalia.talk.module.homepage.photo.ServicerPhotoActivity;
import cn.obvalia.talk.module.homepage.teacher.ServicerFunctionAdapter.FunctionItem;
import cn.obvalia.talk.module.homepage.teacher.adapter.PrepareLessonAdapter;
import cn.obvalia.talk.module.homepage.teacher.data.OfficialApplyManager;
import cn.obvalia.talk.module.homepage.teacher.data.TeacherHomeViewModel;
import cn.obvalia.talk.module.homepage.teacher.model.PrepareLessonRemind;
import cn.obvalia.talk.module.homepage.teacher.model.PrepareLessonTrain;
import cn.obvalia.talk.module.my.TalkedStudentsActivity;
import cn.obvalia.talk.module.my.model.StudentListModel;
import cn.obvalia.talk.module.my.operation.TeacherExtraInfoLoader;
import cn.obvalia.talk.module.order.ServicerOrderActivity;
import cn.obvalia.talk.module.order.operation.IncomeLoader;
import cn.obvalia.talk.module.order.rating.RatingDetailForTeacherActivity;
import cn.obvalia.talk.module.picturebooktask.ReadPictureBookTaskActivity;
import cn.obvalia.talk.module.profile.follow.FollowersActivity;
import cn.obvalia.talk.module.profile.follow.FollowingsActivity;
import cn.obvalia.talk.module.profile.status.TeacherStatus;
import cn.obvalia.talk.module.profile.widgets.StatusView;
import cn.obvalia.talk.module.search.SearchCombineActivity;
import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.module.web.WebViewOption;
import cn.obvalia.talk.push.PushReceiver;
import cn.obvalia.talk.utils.widgets.SearchView;

import com.tencent.bugly.crashreport.CrashReport;
import com.obvalia.talk.baseui.advertise.operation.AdvertiseLoader;
import com.obvalia.talk.baseui.dialog.ConfirmDialog;
import com.obvalia.talk.baseui.service.ClassRoomService;
import com.obvalia.talk.baseui.service.LiveCastService;
import com.obvalia.talk.baseui.service.TeacherVideoStatusService;
import com.obvalia.talk.baseui.utils.refresh.RefreshableList;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.AuditStatus;
import com.obvalia.talk.profile.account.PronounceTestState;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.talk.profile.account.VerifyState;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.UserProfileManager;
import com.obvalia.utils.event.EventListener;

import lib.base.ResourceUtils;
import lib.base.utils.DateFormatter;
import lib.base.utils.image.DrawableLoader;
import lib.common.model.event.AppointmentMessageEvent;
import lib.talk.teacher.ColorRes2;
import lib.talk.teacher.DrawableRes2;
import lib.talk.teacher.DrawableRes3;
import lib.talk.teacher.IdRes;
import lib.talk.teacher.LayoutRes;
import lib.talk.teacher.StringRes;
import lib.talk.teacher.module.message.MessageBadgeManager;
import lib.talk.teacher.module.startup.AppStartupTracker;
import lib.talk.teacher.module.stat.EventTracker;

import core.misc.log.PrepareLessonLogger;
import core.talk.account.AccountManager;
import core.talk.account.AccountManagerProvider;
import core.talk.common.ClassRoomLogger;
import core.talk.common.JsonResult;
import core.talk.kit.base.event.MessageEvents;
import core.talk.kit.component.viewmodel.BroadcastingPresenter;
import core.talk.kit.component.web.WebUrlType;
import core.talk.kit.component.web.route.UrlOpener;
import core.talk.kit.data.status.OnlineStatus;
import core.talk.kit.data.status.RatingOwner;
import core.talk.member.MemberInfo;
import core.talk.route.RouteManager;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerHomePageActivity extends BaseActivity implements View.OnClickListener, UserProfileManager.Listener, EmergencyAppointmentManager.Listener, AccountListener.ProfileUpdateListener, TeacherStatus.StatusListener, EventListener {

    private TextView titleView;
    private RelativeLayout prepareLessonLayout;
    private TextView introTitleView;
    private TextView officialScoreView;
    private RecyclerView prepareLessonList;
    private PrepareLessonAdapter prepareLessonAdapter;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView ratingView;
    private TextView ratingInfoView;
    private TextView followersView;
    private TextView serviceTimeView;
    private GridView functionGrid;
    private GridView discoveryGrid;
    private ImageView medalView;
    private ServicerFunctionAdapter functionAdapter;
    private ServicerFunctionAdapter discoveryAdapter;

    private ImageView officialAdvertiseView;
    private View officialApplyLayout;
    private TextView applyTipView;
    private TextView applyStatusView;
    private ImageView officialApplyIcon;

    private ArrayList<ServicerFunctionAdapter.FunctionItem> functionItems = new ArrayList<>();
    private ArrayList<ServicerFunctionAdapter.FunctionItem> discoveryItems = new ArrayList<>();
    private TextView faqView;
    private TextView setStatusButton;
    private TextView statusText;
    private LinearLayout probationLayout;
    private TextView probationView;
    private View advertiseDivider;
    private SearchView searchView;
    private RefreshableList refreshableList;

    /**
     * Time of the last lesson in seconds, as reported by ServicerLessonTimeLoader; 0 means none is
     * known. It is kept so that a failed reload and each item rebuild can reuse the previous
     * value.
     */
    private long lastLessonTime = 0L;

    /**
     * Cached badge total, because refreshProfileViews creates a new badgeItem on every rebuild and
     * seeds it with this value instead of waiting for BadgeCountLoader to answer again.
     */
    private int badgeCount = 0;
    /**
     * Set to true by the official-apply status callback, and nothing in this class sets it back to
     * false; while true, each rebuild adds the ranking-list entry to the discovery grid.
     */
    private boolean hasRankingList = false;
    /**
     * Last url received from the official-apply status; when it is non-empty and the teacher is
     * not an approved official, the rebuild adds an official-teacher entry that opens it.
     */
    private String officialApplyUrl = "";
    /**
     * Cleared when the prepare-lesson card is shown, so the video-intro banner stays hidden while
     * the card is visible; reloadHomePage sets it back to true before it queries the video status
     * again.
     */
    private boolean videoIntroEnabled=true;

    private StatusView statusView;
    private TeacherHomeViewModel viewModel;
    private View platformTeacherView;

    private ServerAccountProfile profile;
    private AccountManager account;
    private LinearLayout videoIntroContainer;
    private TextView videoIntroStatus;
    private ImageView chatButton;
    /**
     * Broadcast time in seconds from the refreshable live list; refreshBroadcastState compares it
     * with today to decide what the live entry shows.
     */
    private long broadcastTime = 0L;
    /**
     * Query for the most recent talked-student record; only its first item is read, to enable or
     * disable the last-talk state of the function adapter.
     */
    private StudentListModel lastTalkQuery;
    /**
     * broadcastItem, badgeItem and reserveItem point into functionItems so that asynchronous
     * loaders can update those entries in place. Each rebuild replaces all three objects, and
     * broadcastItem stays null when the profile cannot go live.
     */
    private FunctionItem broadcastItem;
    private FunctionItem badgeItem;
    private FunctionItem reserveItem;
    /**
     * Tracking payload built when training data arrives, and shared by the intro-title click, the
     * PrepareLessonAdapter and the probation click. The probation click catches any exception,
     * which covers this field still being null before any training data has arrived.
     */
    private JSONObject trainLogJson;

    @Override
    public void showRemind(String title, String content, String keyword) {
        // Reuses the RemindDialog that is current if there is one, so repeated reminders replace
        // the text of one dialog instead of stacking new ones.
        RemindDialog dialog = RemindDialog.Companion.getCurrent();

        // indexOf finds the first occurrence of the keyword, and that range is coloured. For
        // example, content "Start at 8pm" with keyword "8pm" gives index 9 and length 3.
        int index = content.indexOf(keyword);
        SpannableString spannableKey = SpanStyler.style(index, keyword.length(),
                content, ResourceUtils.getColor(this, ColorRes2.c_ff5532));


        // An existing dialog only gets its content replaced; show is called only on a newly
        // created one.
        if (null != dialog) {
            dialog.setContent(title, spannableKey);
        } else {
            dialog = RemindDialog.Companion.create(this);
            if (null != dialog) {
                dialog.setContent(title, spannableKey);
                dialog.show();
            }
        }
    }

    @Override
    public void onEmergencyAppointment(EmergencyAppointment appointment) {
        // The emergency dialog is shown only while the screen is in the foreground; an event that
        // arrives in the background is dropped here rather than queued.
        if (getBIsForeGround()) {
            EmergencyDialog.show(this, appointment, true, result -> {
                if (result) {
                    // Confirming opens the reserve list on tab 0, passed as the tableindex route
                    // parameter.
                    JsonResult param = new JsonResult();
                    param.put("tableindex", 0);
                    UrlOpener.open(this, "/reserve/list/:tableindex", param);
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_servicer_homepage;
    }

    @Override
    protected void getViews() {
        // Binds every view field from the layout; the later steps assume that all of these ids
        // exist, and none of them is null-checked.
        platformTeacherView = findViewById(IdRes.vgRendaVelTeacher);
        setStatusButton = findViewById(IdRes.tvSetStatus);
        statusText = findViewById(IdRes.tvStatus);
        avatarView = findViewById(IdRes.pvAvatar);
        statusView = findViewById(IdRes.vStatus);
        nicknameView = findViewById(IdRes.tvNickname);
        ratingInfoView = findViewById(IdRes.tvRatingInfo);
        ratingView = findViewById(IdRes.tvRating);
        followersView = findViewById(IdRes.tvFollowers);
        serviceTimeView = findViewById(IdRes.tvServiceTime);
        medalView = findViewById(IdRes.imvMedal);
        functionGrid = findViewById(IdRes.gvFunctionEnter);
        discoveryGrid = findViewById(IdRes.gvDiscoveryEnter);
        titleView = findViewById(IdRes.tvTitle);
        probationLayout = findViewById(IdRes.linearProbation);
        probationView = findViewById(IdRes.tvProbation);
        searchView = findViewById(IdRes.vgSearch);
        faqView = findViewById(IdRes.tvFAQ);
        advertiseDivider = findViewById(IdRes.vgAdvertiseDivider);
        officialApplyLayout = findViewById(IdRes.vgOfficialApply);
        officialAdvertiseView = findViewById(IdRes.imvOfficialAdvertise);
        officialApplyIcon = findViewById(IdRes.officialApplyIcon);
        applyTipView = findViewById(IdRes.tvApplyTip);
        applyStatusView = findViewById(IdRes.tvApplyStatus);

        prepareLessonLayout = findViewById(IdRes.rlPrepareLesson);
        introTitleView = findViewById(IdRes.tvIntroducetitle);
        officialScoreView = findViewById(IdRes.tvOfficialscore);
        prepareLessonList = findViewById(IdRes.rvPrepareLesson);
        videoIntroContainer = findViewById(IdRes.ll_video_intro_container);
        videoIntroStatus = findViewById(IdRes.text_video_intro_status);
        chatButton = findViewById(IdRes.img_server_button);
    }

    @Override
    protected boolean initData() {
        // The view model is obtained before the null check, so it exists even when this method
        // fails.
        viewModel = BroadcastingPresenter.Companion.getViewModel(getApplication(), this,
                TeacherHomeViewModel.class);

        account = AppInstances.getAccountManager();
        profile = AppInstances.getProfile();
        // Both the account manager and the profile are needed by almost every later step;
        // returning false reports that failure to the base class, and the remaining fields stay
        // unset in that case.
        if (null == account || null == profile) {
            return false;
        }
        // Reset so that a reused instance does not seed the badge item with an old total.
        badgeCount = 0;
        // The live service is looked up through the router and asked for a refreshable list for
        // the current user id and 1. Its callback stores the broadcast time and updates the live
        // entry, then returns null to satisfy the callback's return type.
        refreshableList = ((LiveCastService) i.a.a.a.d.a.c().a("/livecast/service/live").navigation())
                .createRefreshableList(AppInstances.getAccountManager().getUserId(), 1,
                        input -> {
                            broadcastTime = input;
                            refreshBroadcastState();
                            return null;
                        });
        lastTalkQuery = new StudentListModel("/order/gettslasttalk");
        // Only the newest record matters to the last-talk check, so a single item is requested.
        lastTalkQuery.setLimit(1);
        return true;
    }

    @Override
    protected void initViews() {
        searchView.setTextColor(ColorRes2.white);
        searchView.setSearchIcon(DrawableRes3.search_white);
        searchView.setDividerLineColor(ColorRes2.white_40);
        probationLayout.setOnClickListener(this);
        // The header background is set here from a drawable rather than from the layout.
        ImageView imvBackground = findViewById(IdRes.imvBlur);
        Drawable backgroundDrawable = DrawableLoader.getDrawable(this, DrawableRes2.profile_header_bg);
        imvBackground.setImageDrawable(backgroundDrawable);

        // Both adapters wrap the list fields that refreshProfileViews later clears and refills.
        // The adapters must exist before that call, because it passes the new lists to them
        // through setItems.
        functionAdapter = new ServicerFunctionAdapter(this, functionItems, profile);
        discoveryAdapter = new ServicerFunctionAdapter(this, discoveryItems, profile);
        functionGrid.setAdapter(functionAdapter);
        discoveryGrid.setAdapter(discoveryAdapter);

        // Fills the views from the cached profile first; the income and badge loaders that follow
        // then overwrite parts of it when they answer.
        refreshProfileViews();
        loadIncome();
        loadBadgeCount();
        updateFunctionGridState();
        // Shows a reminder dialog only when the remind data asks for it. The dialog cannot be
        // dismissed without choosing a button, and each choice is tracked under a separate label.
        viewModel.getRemindLiveData().observe(this, new Observer<PrepareLessonRemind>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable PrepareLessonRemind prepareLessonRemind) {
                if (prepareLessonRemind != null && prepareLessonRemind.getIsshowremind()) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(ServicerHomePageActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(prepareLessonRemind.getRemindtitle());
                    builder.setMessage(prepareLessonRemind.getRemindcontent());
                    builder.setPositiveText("Do it now");
                    builder.setNegativeText("OK");
                    builder.setCallback(new ConfirmDialog.Callback() {
                        @Override
                        public void onResult(ConfirmDialog.Result result) {

                            if (result == ConfirmDialog.Result.kConfirm) {
                                EventTracker.track(ServicerHomePageActivity.this, "备课提醒弹窗", "点击\"Do it now\"");
                                // The classroom service is looked up through the router. If it is
                                // missing, confirming does nothing beyond the tracking event.
                                ClassRoomService classRoomService = (ClassRoomService) i.a.a.a.d.a.c().a("/talk/service/classroom").navigation();
                                if (null != classRoomService) {
                                    // Enters the classroom with the kid, secid, trainstatus and
                                    // roomid taken from the reminder.
                                    classRoomService.enterRoom(ServicerHomePageActivity.this,
                                            prepareLessonRemind.getKid(),
                                            prepareLessonRemind.getSecid(),
                                            prepareLessonRemind.getTrainstatus(),
                                            prepareLessonRemind.getRoomid());
                                }
                            } else {
                                EventTracker.track(ServicerHomePageActivity.this, "备课提醒弹窗", "点击\"OK\"");
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

        viewModel.getTrainLiveData().observe(this, new Observer<PrepareLessonTrain>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable final PrepareLessonTrain prepareLessonTrain) {
                // A null value, such as when nothing has been loaded yet, leaves the card in its
                // current state.
                if (prepareLessonTrain == null) {
                    return;
                }
                // The three card views are looked up again and stored back into their fields
                // before they are used.
                prepareLessonLayout = findViewById(IdRes.rlPrepareLesson);
                introTitleView = findViewById(IdRes.tvIntroducetitle);
                officialScoreView = findViewById(IdRes.tvOfficialscore);
                PrepareLessonLogger prepareLessonLogger = new PrepareLessonLogger();

                // The card is hidden when the server says not to show it or when there are no
                // items at all. The type filter below can still empty the list after the card has
                // been made visible.
                if (!prepareLessonTrain.getIsshow() || prepareLessonTrain.getItems() == null || prepareLessonTrain.getItems().size() == 0) {
                    prepareLessonLayout.setVisibility(View.GONE);
                    return;
                }

                prepareLessonLayout.setVisibility(View.VISIBLE);
                // Showing the card hides the video-intro banner and blocks the pending
                // updateVideoIntro callback from showing it again, because that callback reads
                // this flag when it answers.
                videoIntroEnabled=false;
                videoIntroContainer.setVisibility(View.GONE);


                // count scored items and drop items whose task type is not 100, 200 or 300
                int hadfinishsize = 0;
                // The score is counted before the type check, so a scored item of another type
                // still counts toward trailscore. After a removal the index steps back by one so
                // the next item is not skipped. For example, types [100, 400, 200] remove 400 at
                // i=1; i becomes 0 and then 1, which checks 200.
                for (int i = 0; i < prepareLessonTrain.getItems().size(); i++) {
                    if (prepareLessonTrain.getItems().get(i).getTrainscore() > 0) {
                        hadfinishsize += 1;
                    }

                    if (prepareLessonTrain.getItems().get(i).getTasktype() != 100 && prepareLessonTrain.getItems().get(i).getTasktype() != 200 && prepareLessonTrain.getItems().get(i).getTasktype() != 300) {
                        prepareLessonTrain.getItems().remove(i);
                        --i;
                    }
                }
                // The tracking payload is rebuilt for each new training value. stamp is in
                // seconds, and trailscore is the finished count from the loop above.
                trainLogJson = new JSONObject();
                try {
                    trainLogJson.put("id", ChannelManager.getInstance().getUserId());
                    trainLogJson.put("type", prepareLessonTrain.getTeatype());
                    trainLogJson.put("denytrail", profile.isDenyTrail());
                    trainLogJson.put("stamp", System.currentTimeMillis() / 1000);
                    trainLogJson.put("carryout", prepareLessonTrain.getTraincompletestatus());
                    trainLogJson.put("trailscore", hadfinishsize);
                } catch (JSONException e) {

                }


                introTitleView.setText(prepareLessonTrain.getIntroducetitle());
                // The intro title is drawn underlined to show it can be tapped.
                introTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                introTitleView.getPaint().setAntiAlias(true);

                introTitleView.setOnClickListener(v -> {

                    // Only teatype 100 and 200 log an action, each with its own text. Any other
                    // type opens the dialog without logging. The shared payload's action key is
                    // overwritten on each click.
                    try {
                        if (prepareLessonTrain.getTeatype() == 100) {
                            trainLogJson.put("action", "New teacher clicks banner description");
                            EventTracker.track(ServicerHomePageActivity.this, "teacher_homepage", trainLogJson.toString());
                        } else if (prepareLessonTrain.getTeatype() == 200) {
                            trainLogJson.put("action", "Old teacher clicks banner description");
                            EventTracker.track(ServicerHomePageActivity.this, "teacher_homepage", trainLogJson.toString());

                        }
                    } catch (JSONException e) {

                    }
                    PrepareLessonDlg.Companion.show(ServicerHomePageActivity.this, prepareLessonTrain);
                });

                // Shown as teacher score over total, for example teascore 60 and totalscore 100
                // give "Official Score 60/100".
                officialScoreView.setText("Official Score " + prepareLessonTrain.getTeascore() + "/" + prepareLessonTrain.getTotalscore());

                // A new adapter is created for each training value, using the filtered item list
                // and the same tracking payload.
                prepareLessonAdapter = new PrepareLessonAdapter(ServicerHomePageActivity.this, prepareLessonTrain.getItems(), trainLogJson);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ServicerHomePageActivity.this);
                linearLayoutManager.D2(LinearLayoutManager.HORIZONTAL);

                prepareLessonList.setLayoutManager(linearLayoutManager);
                prepareLessonList.setAdapter(prepareLessonAdapter);


            }
        });

    }

    @Override
    @AutoClick
    public void onClick(View v) {
        // Each click is recorded before it is dispatched. Views are matched by id; most click
        // listeners are attached in registerListeners and the probation layout's in initViews.
        ClickTracker.record(v);
        if (IdRes.tvSetStatus == v.getId()) {
            toggleTeachingStatus();
        } else if (IdRes.vgServiceTime == v.getId()) {
            RouteManager.getInstance().route(this, "/course/record");
        } else if (IdRes.vgRating == v.getId()) {
            TeacherStatus teacherStatus = AppInstances.getTeacherStatus();
            // Defaults to offline when no TeacherStatus instance exists, so the rating screen
            // always gets a status.
            OnlineStatus status = OnlineStatus.kOffline;
            if (null != teacherStatus) {
                status = teacherStatus.getStatus();
            }
            RatingDetailForTeacherActivity.start(this, profile.getSepScores(), new RatingOwner(profile, status));
        } else if (IdRes.vgFollowers == v.getId()) {
            // With zero followers the tap is ignored: there is no tracking event and no
            // navigation.
            if (profile.getFollowers() > 0) {
                EventTracker.track(this, "teacher_homepage", "点击粉丝");
                FollowersActivity.startWithCount(this, profile.getFollowers());
            }
        } else if (IdRes.pvAvatar == v.getId()) {
            ServicerPhotoActivity.startForResult(this, new MemberInfo(profile),
                    profile.getPhotoCount(),
                    "teacher_photos", "点击进入", 0);
        } else if (IdRes.imvMedal == v.getId()) {
            EventTracker.track(this, "teacher_homepage", "点击老师标识");
            // The badge url is a format template filled with avatar, level, nickname, the medal
            // image url for that level and a language code of "zh" for a Chinese locale or "en"
            // otherwise.
            WebViewActivity.open(this, new WebViewOption(String.format(WebUrlType.kKnowBadge.getUrl(),
                    profile.getAvatar(), profile.getLevel(), profile.getNickname(),
                    AppInstances.getUrlProvider().getMedalUrl(1, profile.getLevel()),
                    AndroidVersion.isChineseLocale() ? "zh" : "en")));
        } else if (IdRes.vgSearch == v.getId()) {
            EventTracker.track(this, "teacher_homepage", "点击搜索");
            SearchCombineActivity.start(this);
        } else if (IdRes.tvFAQ == v.getId()) {
            EventTracker.track(this, "teacher_homepage", "点击FAQ");
            // The FAQ and the rank page both append the teacher region directly to the base url.
            UrlOpener.openUrl(this, WebUrlType.kTeacherFAQ.getUrl() + profile.getTeacherRegion(), new JsonResult());
        } else if (IdRes.tvNickname == v.getId()) {
            EventTracker.track(this, "teacher_homepage", "老师等级点击");
            UrlOpener.openUrl(this, WebUrlType.kOfficialCourseTeacherRank.getUrl() + profile.getTeacherRegion(), new JsonResult());
        } else if (IdRes.linearProbation == v.getId()) {
            try {
                // Adds the probation action to the shared tracking payload; any exception,
                // including a payload that was never built, is swallowed so the tip dialog still
                // opens.
                trainLogJson.put("action", "New teacher clicks banner tips");
                EventTracker.track(this, "teacher_homepage", trainLogJson.toString());
            } catch (Exception e) {

            }
            // The dialog shows the profile's tip title and content with a single OK button,
            // centred, and cannot be dismissed any other way.
            AlertDialogUtil dialog = AlertDialogUtil.showDialog(profile.getTipsAlertTitle(),
                    profile.getTipsAlertContent(), this, null);
            if (null != dialog) {
                dialog.setPositiveButton("OK");
                dialog.setCancelable(false);
                dialog.setGravity(Gravity.CENTER);
                dialog.setPositiveColor(ColorRes2.main_green);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile is reloaded only if the activity was not torn down during setup.
        if (!isDestroy()) {
            profile.load();
        }
        // The startup tasks count logins, check the guide url and load extra teacher info; the
        // view model's first load follows them.
        initStartupTasks();
        AppStartupTracker.getInstance().start();
        viewModel.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every listener that registerListeners adds. The TeacherStatus instance is looked
        // up again and null-checked here, just as it was when registering.
        if (null != account) {
            account.removeListener(this);
        }
        profile.removeUpdateListener(this);
        EmergencyAppointmentManager.getInstance().removeListener(this);
        TeacherStatus teacherStatus = AppInstances.getTeacherStatus();
        if (null != teacherStatus) {
            teacherStatus.removeListener(this);
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage message) {
        super.onEventMainThread(message);
        // A change in the push connection can change the status shown, since an online teacher
        // without a push connection is displayed as connecting.
        if (PushReceiver.PushEventType.kPushConnectStateChange == message.getType()) {
            updateOnlineStatus();
        } else if (message.getType() == AppointmentMessageEvent.kAppointmentMessage) {
            // The appointment message payload is logged with a timestamp in seconds and flushed at
            // once, so it is not held in the logger's buffer.
            String data = (String) message.getData();
            final JsonResult obj = new JsonResult();
            obj.put("time", System.currentTimeMillis() / 1000);
            obj.put("message", data);
            ClassRoomLogger.log("receive_appointment_message", obj);
            ClassRoomLogger.flush();
        } else if (AppointmentEvent.kScheduleApplySuccess == message.getType() ||
                AppointmentEvent.kClearCurrentDay == message.getType() ||
                AppointmentEvent.kClearAllDays == message.getType()) {
            updateFunctionGridState();
        } else if (MessageEvents.EventType.kGainNewBadge == message.getType()) {
            loadBadgeCount();
        }
    }

    @Override
    public void onProfileUpdate() {
        // The adapters are refreshed before the rebuild; refreshProfileViews then replaces their
        // items through setItems.
        if (null != discoveryAdapter) {
            discoveryAdapter.notifyDataSetChanged();
        }
        if (null != functionAdapter) {
            functionAdapter.notifyDataSetChanged();
        }
        // Tags crash reports with the current user id whenever the profile changes.
        CrashReport.setUserId(Long.toString(profile.getUserId()));
        refreshProfileViews();
        updateNicknameBadge();
        // A statistics event with a fixed id is recorded only for an approved official teacher.
        if (profile.getPrivilege() == AuditStatus.kAuditThrough && profile.isOfficial()) {
            AppInstances.getStatistics().record(2638495L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads the profile, statuses and training data, and
        // refreshes the url provider and emergency appointments.
        reloadHomePage();
        AppInstances.getUrlProvider().refresh();
        EmergencyAppointmentManager.getInstance().load();
        // A new observer is registered on each resume; it switches the live entry of the function
        // grid on or off.
        TeachingStatusHelper.INSTANCE.observe(enabled -> {
            functionAdapter.setLiveEnabled(enabled);
            return null;
        });
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onUserChanged() {
        // A user change re-runs the complete-info check, which prompts once for missing details or
        // asks the server for any message.
        checkCompleteInfo();
    }

    @Override
    protected void registerListeners() {
        EmergencyAppointmentManager.getInstance().addListener(this);
        nicknameView.setOnClickListener(this);
        setStatusButton.setOnClickListener(this);
        profile.addUpdateListener(this);
        account.addListener(this);
        searchView.setOnClickListener(this);
        faqView.setOnClickListener(this);
        findViewById(IdRes.vgServiceTime).setOnClickListener(this);
        findViewById(IdRes.vgRating).setOnClickListener(this);
        findViewById(IdRes.vgFollowers).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        medalView.setOnClickListener(this);
        // The last-talk state is enabled only when the query succeeds, returns at least one record
        // and that newest record reports a valid last talk; a failure or an empty result disables
        // it.
        lastTalkQuery.registerOnQueryFinishListener((success, hasMore, errorMessage) -> {
            if (success && lastTalkQuery.itemCount() > 0) {
                if (functionAdapter != null) {
                    functionAdapter.setLastTalkEnabled(lastTalkQuery.itemAt(0).isLastTalkValid());
                }
            } else {
                if (functionAdapter != null) {
                    functionAdapter.setLastTalkEnabled(false);
                }
            }
        });
        TeacherStatus teacherStatus = AppInstances.getTeacherStatus();
        if (null != teacherStatus) {
            teacherStatus.addListener(this);
        }
    }

    @Override
    public void onStatusChanged(OnlineStatus status) {
        updateOnlineStatus();
    }

    private void toggleTeachingStatus() {
        // Only an approved teacher can switch accepting on or off; any other privilege routes to
        // the account info settings instead.
        if (profile.getPrivilege() == AuditStatus.kAuditThrough) {
            TeacherStatus teacherStatus = AppInstances.getTeacherStatus();
            // The tracking label is chosen from the value before the flip. Without a TeacherStatus
            // the flag stays true and nothing is flipped, but the start label is still logged.
            boolean accepting = true;
            if (null != teacherStatus) {
                accepting = teacherStatus.isAccepting();
                teacherStatus.setAccepting(!teacherStatus.isAccepting());
            }
            if (accepting) {
                EventTracker.track(this, "teacher_homepage", "点击开始接单");

            } else {
                EventTracker.track(this, "teacher_homepage", "点击停止接单");
            }
        } else {
            EventTracker.track(this, "teacher_homepage", "点击_完善信息");
            i.a.a.a.d.a.c().a("/teacher_setting/teacher/account/info").navigation();
        }
    }


    private void loadIncome() {
        // Income is loaded only for official teachers. It goes into the rating view, which
        // refreshProfileViews fills only for non-official teachers, so the two never write the
        // same view for one profile.
        if (null == profile || !profile.isOfficial()) {
            return;
        }
        IncomeLoader.load(profile.getUserId(), new IncomeLoader.Listener() {
            @Override
            public void onIncome(double income, double extra, int count) {
                // A positive income is shown with two decimals, for example 123.456 becomes
                // "123.46". Zero, a negative value or an error shows "--".
                if (income > 0) {
                    ratingView.setText(String.format(Locale.getDefault(), "%.2f", income));
                } else {
                    ratingView.setText("--");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ratingView.setText("--");
            }
        });
    }

    private void loadLastLessonTime() {
        // Skipped when logged out; otherwise the broadcast list is refreshed alongside the lesson
        // time.
        if (!AppInstances.getAccountManager().isLoggedIn()) {
            return;
        }
        refreshableList.refresh();
        ServicerLessonTimeLoader.load(new ServicerLessonTimeLoader.Listener() {
            @Override
            public void onFailure(String errorStr) {
                // On failure the reserve entry keeps showing the last known lesson time instead of
                // being cleared.
                refreshReserveState(lastLessonTime);
            }

            @Override
            public void onSuccess(long lessonTime) {
                lastLessonTime = lessonTime;
                refreshReserveState(lessonTime);
            }
        });
    }

    private void checkCompleteInfo() {
        // Missing signature or audio intro leads to a one-time prompt. The preference flag is
        // written before the dialog is shown, so the prompt never appears again even if it is left
        // unanswered.
        if (TextUtils.isEmpty(account.getSignature()) || TextUtils.isEmpty(account.getAudioIntro())) {
            if (!AppInstances.getPreferences().getBoolean("show_complete_info_tip", false)) {
                SharedPreferences.Editor editor = AppInstances.getPreferences().edit();
                editor.putBoolean("show_complete_info_tip", true);
                editor.apply();
                AlertDialogUtil dialog = AlertDialogUtil.showDialog(getString(StringRes.no_sign_or_audio_prompt_title),
                        getString(StringRes.no_sign_or_audio_prompt), this, result -> {
                            if (result) {
                                i.a.a.a.d.a.c().a("/teacher_setting/teacher/account/info").navigation();
                            }

                        });
                if (null != dialog) {
                    dialog.setPositiveButton(getString(StringRes.no_sign_or_audio_prompt_confirm));
                    dialog.setNegativeButton(getString(StringRes.no_sign_or_audio_prompt_cancel));
                    dialog.setPositiveColor(ColorRes2.main_green);
                    dialog.setCancelable(false);
                }
            }
        } else {
            // When both are present, a loading indicator is shown and the server check runs; only
            // a non-empty message produces a dialog.
            AlertDialogUtil.showLoading(this);
            CompleteInfoHelper.INSTANCE.check(s -> {
                if (!TextUtils.isEmpty(s)) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
                    builder.setMessage(s);
                    builder.setCanceledOnTouchOutside(false);
                    builder.show();
                }
            });
        }
    }

    private void checkTeacherSchoolUpdate() {
        String versionKey = "latest_teacher_school_version";
        // The saved version is read once, before the asynchronous check, and the callback compares
        // against that snapshot.
        final String savedVersion = AppInstances.getPreferences().getString(versionKey, "");

        TeacherSchoolLoader.INSTANCE.check(profile.isOfficial(), new TeacherSchoolLoader.Listener() {
            @Override
            public void onVersion(@NotNull String s) {
                // The same version means nothing to do. A new version marks the school entry in
                // the adapter and is then saved, so that marking happens once per version.
                if (s.equals(savedVersion)) {
                    return;
                }
                functionAdapter.updateSchoolItem();


                AppInstances.getPreferences().edit().putString(versionKey, s).apply();
            }

            @Override
            public void onEmpty(@Nullable String s) {

            }
        });
    }

    private void updateFunctionGridState() {
        // The appointment entry is enabled when the switch reports false and disabled when it
        // reports true.
        AppointmentSwitch.INSTANCE.observe(at -> {
            if (null != functionAdapter) {
                functionAdapter.setAppointmentEnabled(!at);
            }
        });
    }


    private void updateVideoIntro() {
        // The video-intro banner applies only to approved official teachers; everyone else has it
        // hidden straight away.
        if (profile.getPrivilege() != AuditStatus.kAuditThrough || !profile.isOfficial()) {
            videoIntroContainer.setVisibility(View.GONE);
            return;
        }
        // The video-status service is found through the router; if it is missing, the banner is
        // hidden.
        TeacherVideoStatusService videoService = (TeacherVideoStatusService) i.a.a.a.d.a.c()
                .a("/teacher_setting/service/video/intro").navigation();
        if (null == videoService) {
            videoIntroContainer.setVisibility(View.GONE);
            return;
        }
        videoService.queryVideoStatus(account.getUserId(), (success, status) -> {
            // The banner is shown only for status -1 or 2, and only while videoIntroEnabled is
            // still true when the answer arrives. Status -1 uses the upload text in green, and
            // status 2 the edit-failed text in red. Every other status, or a failed query, hides
            // it.
            if (success && ((status == -1 || status == 2) && videoIntroEnabled)) {
                videoIntroContainer.setVisibility(View.VISIBLE);
                if (status == -1) {
                    videoIntroStatus.setTextColor(ResourceUtils.getColor(this, ColorRes2.main_green));
                    videoIntroStatus.setText(StringRes.video_intro_homepage_upload);

                } else {
                    videoIntroStatus.setTextColor(ResourceUtils.getColor(this, ColorRes2.main_red));
                    videoIntroStatus.setText(StringRes.video_intro_edit_status_failed);
                }
                videoIntroContainer.setOnClickListener(v -> {
                    UrlOpener.open(this, "/userinfo/teacher/videointro/edit",
                            new JsonResult());
                });
            } else {
                videoIntroContainer.setVisibility(View.GONE);
            }
            return null;
        });

    }

    private void loadTeacherExtraInfo() {
        // The result is ignored here; the loader is only started.
        TeacherExtraInfoLoader.load(profile.getUserId(), success -> {
        });
    }

    private void recordLoginTimes() {
        // Counts the launches that reach onCreate. The market dialog is offered exactly when the
        // count reaches 20, 50 or 100, and not on any launch in between or after.
        int times = AppInstances.getPreferences().getInt("login_times", 0);
        times++;
        AppInstances.getPreferences().edit().putInt("login_times", times).apply();
        if (times == 20 || times == 50 || times == 100) {
            showOpenMarketDialog(500L, AppInstances.getAppConfig().getMarketInfo(), null);
        }
    }

    private void initStartupTasks() {
        // recordLoginTimes runs first, then the guide url check, which may lead on to the
        // complete-info check, and then the extra info load.
        recordLoginTimes();
        checkTeacherGuideUrl();
        loadTeacherExtraInfo();
    }

    private void checkTeacherGuideUrl() {
        OfficialApplyManager.INSTANCE.fetchUrl(new OfficialApplyManager.UrlListener() {
            @Override
            public void onUrl(@NonNull String url) {
                // A non-empty guide url routes the teacher there and skips the complete-info
                // check. An empty url or an error runs that check instead.
                if (!TextUtils.isEmpty(url)) {
                    RouteManager.getInstance().route(ServicerHomePageActivity.this, url);
                } else {
                    ServicerHomePageActivity.this.checkCompleteInfo();
                }
            }

            @Override
            public void onError(@NotNull String errorMessage) {
                ServicerHomePageActivity.this.checkCompleteInfo();
            }
        });
    }

    private void loadBadgeCount() {
        BadgeCountLoader.load(AppInstances.getAccountManager().getUserId(), (count, badges) -> {
            // Results arriving after the activity is destroyed are dropped.
            if (isDestroy()) {
                return;
            }
            // The count is stored even when no badge item exists yet, so the next rebuild seeds
            // its new badge item with it.
            badgeCount = count;
            if (badgeItem != null) {
                badgeItem.setBadgeCount(count);
                functionAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadOfficialAdvertise() {

        // The divider is made white before the load; if no advertise arrives, the other views keep
        // their current visibility.
        advertiseDivider.setBackgroundResource(ColorRes2.white);
        AdvertiseLoader.load(advertise -> {
            // A loaded advertise replaces the apply-status layout, and tapping it routes to the
            // advertise's target url.
            officialAdvertiseView.setVisibility(View.VISIBLE);
            officialApplyLayout.setVisibility(View.GONE);
            advertiseDivider.setVisibility(View.VISIBLE);
            AppInstances.getImageLoader().loadImage(advertise.getImageUrl(), officialAdvertiseView);
            officialAdvertiseView.setOnClickListener(v -> {
                EventTracker.track(this, "teacher_homepage", "官方招募广告点击");
                RouteManager.getInstance().route(this, advertise.getTargetUrl());
            });

        });
    }

    private void loadOfficialApplyStatus() {
        OfficialApplyManager.INSTANCE.fetchStatus(new OfficialApplyManager.StatusListener() {
            @Override
            public void onIdle() {
                loadOfficialAdvertise();
            }

            @Override
            public void onStatus(@NotNull final OfficialApplyManager.ApplyStatus status,
                                 @NonNull String title, @NonNull String tip, final long time, final String url) {
                // The url is stored before any branch, so a later rebuild can add the
                // official-teacher entry even in the advertise branch.
                officialApplyUrl = url;
                // These four statuses show the advertise instead of the apply progress. The
                // ranking list is enabled for an approved teacher who is not yet official, or
                // whenever the status carries a url, and a rebuild then adds the entry.
                if (status == OfficialApplyManager.ApplyStatus.Idle
                        || status == OfficialApplyManager.ApplyStatus.Decline ||
                        status == OfficialApplyManager.ApplyStatus.DataUnComplete ||
                        status == OfficialApplyManager.ApplyStatus.Approved) {
                    loadOfficialAdvertise();
                    if ((profile.getPrivilege() == AuditStatus.kAuditThrough && !profile.isOfficial()) || !TextUtils.isEmpty(url)) {
                        hasRankingList = true;
                        refreshProfileViews();
                    }
                    return;
                }
                // Each in-progress status has its own icon. A status matched by none of these
                // branches keeps the icon it already had while the layout is still shown.
                if (status == OfficialApplyManager.ApplyStatus.Padding) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_padding);
                } else if (status == OfficialApplyManager.ApplyStatus.ToScheduleInterview) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_schedule);
                } else if (status == OfficialApplyManager.ApplyStatus.ToInterview) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_interview);
                } else if (status == OfficialApplyManager.ApplyStatus.ToExamination) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_exam);
                } else if (status == OfficialApplyManager.ApplyStatus.ToAddToList) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_sign);
                } else if (status == OfficialApplyManager.ApplyStatus.PaddingAfterInterView) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_interview_padding);
                } else if (status == OfficialApplyManager.ApplyStatus.UploadCertificate) {
                    officialApplyIcon.setImageResource(DrawableRes2.icon_official_apply_certification);
                }

                // In-progress statuses show the apply layout with a content-coloured divider and
                // hide the advertise; tapping the layout opens the status url.
                advertiseDivider.setVisibility(View.VISIBLE);
                advertiseDivider.setBackgroundResource(ColorRes2.bg_content);
                officialApplyLayout.setVisibility(View.VISIBLE);
                officialAdvertiseView.setVisibility(View.GONE);
                officialApplyLayout.setOnClickListener(v -> {
                    EventTracker.track(ServicerHomePageActivity.this, "teacher_homepage","官方课申请状态点击（所有状态）");
                    UrlOpener.open(ServicerHomePageActivity.this, url, new JsonResult());
                });
                applyStatusView.setText(title);
                // The tip is a format string filled with the time converted from seconds to
                // milliseconds and formatted as a date. A time of 0 fills it with an empty string.
                applyTipView.setText(String.format(tip, time == 0 ? "" : DateFormatter.format(time * 1000)));
                // A non-empty url triggers a rebuild so the official-teacher entry appears.
                if (!TextUtils.isEmpty(url)) {
                    ServicerHomePageActivity.this.refreshProfileViews();
                }
            }
        });
    }

    private void updateNicknameBadge() {

        MessageBadgeManager.INSTANCE.fetchBadge(profile.getTeacherRegion(), AppInstances.getAccountManager().getUserId(), new MessageBadgeManager.BadgeListener() {
            @Override
            public void onError(@NotNull String errorMessage) {
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            @Override
            public void onBadge(long userId, int countBadge) {
                // countBadge is passed as the right-hand compound drawable resource of the
                // nickname. It is applied only when the answer is for the current user and is
                // non-zero; any other answer or an error clears the drawable.
                if (userId == AppInstances.getAccountManager().getUserId() && countBadge != 0) {
                    nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, countBadge, 0);
                } else {
                    nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
    }

    private void refreshBroadcastState() {
        // Nothing to update before the first rebuild or when the profile cannot go live.
        if (broadcastItem == null) {
            return;
        }
        // broadcastTime is in seconds and is converted to milliseconds for the same-day check.
        // Only a time on today's date is shown on the entry; 0 or any other day resets the entry's
        // time to 0.
        if (broadcastTime > 0 && TimeUtil.isSameDay(System.currentTimeMillis(), broadcastTime * 1000L)) {
            broadcastItem.setTime(broadcastTime);
            functionAdapter.notifyDataSetChanged();
        } else {
            broadcastItem.setTime(0);
            functionAdapter.notifyDataSetChanged();
        }
    }

    private void refreshReserveState(final long timeInSecond) {
        // Uses the same same-day rule as the broadcast entry: a lesson time in seconds is shown
        // only if it falls on today, otherwise the entry's time is reset to 0.
        if (reserveItem == null) {
            return;
        }
        if (timeInSecond > 0 && TimeUtil.isSameDay(System.currentTimeMillis(), timeInSecond * 1000L)) {
            reserveItem.setTime(timeInSecond);
            functionAdapter.notifyDataSetChanged();
        } else {
            reserveItem.setTime(0);
            functionAdapter.notifyDataSetChanged();
        }
    }

    public void reloadHomePage() {
        // The flag is reset before updateVideoIntro queries, and viewModel.refresh may clear it
        // again if training data arrives before the video status does.
        profile.load();
        loadLastLessonTime();
        loadOfficialApplyStatus();
        videoIntroEnabled = true;
        updateVideoIntro();
        viewModel.refresh();
        checkTeacherSchoolUpdate();
        lastTalkQuery.refresh();
    }

    private void refreshProfileViews() {
        if (null == profile) {
            return;
        }
        // The chat button appears only for official teachers whose chat id is positive, and
        // tapping it opens a single chat with that id.
        if (profile.isOfficial()) {
            OfficialApplyManager.INSTANCE.fetchChatId(cid -> {
                if (cid > 0) {
                    chatButton.setVisibility(View.VISIBLE);
                    chatButton.setOnClickListener(v -> {
                        RouteManager.getInstance().route(ServicerHomePageActivity.this, "/im/chat/single/" + cid);
                    });
                } else {
                    chatButton.setVisibility(View.GONE);
                }
            });
        } else {
            chatButton.setVisibility(View.GONE);
        }
        AppInstances.getImageLoader().loadAvatar(profile.getAvatar(), avatarView, DrawableRes2.default_avatar);
        // Official teachers get a fixed rating label while loadIncome fills the value. Others get
        // the rating count in the label and their score with two decimals, or "--" when the score
        // is not positive.
        if (profile.isOfficial()) {
            ratingInfoView.setText(StringRes.servicer_profile_format_rating_info_official);
        } else {
            ratingInfoView.setText(getString(StringRes.servicer_profile_format_rating_info, profile.getCount()));
            if (profile.getScore() > 0) {
                ratingView.setText(String.format(Locale.getDefault(), "%.2f", profile.getScore()));
            } else {
                ratingView.setText("--");
            }
        }

        followersView.setText(String.format(Locale.getDefault(), "%d", profile.getFollowers()));
        serviceTimeView.setText(profile.getDurationHours());

        if (profile.hasMedal()) {
            medalView.setVisibility(View.VISIBLE);
            AppInstances.getImageLoader().loadImage(AppInstances.getUrlProvider().getMedalUrl(1, profile.getMedalId()), medalView);
        } else {
            medalView.setVisibility(View.GONE);
        }

        if (profile.isPlatformTeacher()) {
            platformTeacherView.setVisibility(View.VISIBLE);
        } else {
            platformTeacherView.setVisibility(View.GONE);
        }

        // The audit title and the online status are refreshed before the lists are rebuilt.
        updateAuditStatus(profile);
        updateOnlineStatus();
        // Both lists and the live and reserve item references are cleared first, so entries whose
        // conditions no longer hold drop out of this rebuild.
        functionItems.clear();
        discoveryItems.clear();
        broadcastItem = null;
        reserveItem = null;

        // tab of the reserve list to open
        int tableIndex = profile.getReservedCount() != 0 || profile.isOpenReserve() ? 0 : 1;

        JsonResult reserveParams = new JsonResult();
        reserveParams.put("tableindex", tableIndex);
        String targetUrl = UrlOpener.buildUrl("/reserve/list/:tableindex", reserveParams);

        reserveItem = new FunctionItem(getString(StringRes.my_reserve_title), profile.getReservedCount(), DrawableRes3.reserve_time, true, targetUrl);

        // Applies the stored lesson time to the new reserve item before it is added, so a rebuild
        // does not lose today's time.
        refreshReserveState(lastLessonTime);
        functionItems.add(reserveItem);
        functionItems.add(new FunctionItem(getString(StringRes.order_lesson_record), profile.getUndealCount(), DrawableRes2.lesson_record, true, ServicerOrderActivity.class));
        functionItems.add(new FunctionItem(getString(StringRes.my_reserve_time_manage), 0, DrawableRes2.time_manager, false, "/reserve/table"));
        functionItems.add(new FunctionItem(getString(StringRes.my_activity_students2), profile.getTalkedStudentCount(), DrawableRes2.icon_students, true, TalkedStudentsActivity.class));
        // The course rank and official FAQ entries require an approved official teacher. Otherwise
        // a known apply url adds the official-teacher entry.
        if (profile.getPrivilege() == AuditStatus.kAuditThrough && profile.isOfficial()) {
            functionItems.add(new FunctionItem(getString(StringRes.official_course_teacher_rank), 0, DrawableRes2.course_rank, false, WebViewActivity.class));
        }

        functionItems.add(new FunctionItem(getString(StringRes.teacher_school), 0, DrawableRes2.teacher_school, false, WebViewActivity.class));
        if (profile.getPrivilege() == AuditStatus.kAuditThrough && profile.isOfficial()) {
            functionItems.add(new FunctionItem(getString(StringRes.official_teacher_faq), 0, DrawableRes2.official_teacher, false, WebViewActivity.class));
        } else if (!TextUtils.isEmpty(officialApplyUrl)) {
            functionItems.add(new FunctionItem(getString(StringRes.official_teacher), 0, DrawableRes2.official_teacher, false, officialApplyUrl));
        }
        if (profile.isOfficial()) {
            functionItems.add(new FunctionItem(getString(StringRes.appointment_distribute), 0,
                    DrawableRes2.icon_appointment_distribute, false, "/talk/appointment/activity/distribute"));
        }
        functionItems.add(new FunctionItem(getString(StringRes.my_course_item), profile.getCurriculumCount(),
                DrawableRes3.new_course, true, MyCreatedCourseActivity.class));
        functionItems.add(new FunctionItem(getString(StringRes.my_moments_2), profile.getMomentsCount(),
                DrawableRes3.icon_podcast, true, MyPodcastActivity.class));
        // The live entry exists only when the profile can go live. It opens the teacher live page
        // with the current user id and start_from_profile set to false, and receives today's
        // broadcast time straight away.
        if (profile.canLive()) {
            broadcastItem = new FunctionItem(getString(StringRes.my_direct_broadcasting_title2),
                    profile.getLiveCastCount(), DrawableRes3.icon_my_direct_broadcasting, true, "/livecast/directbroadcasting/teacher");
            JsonResult param = new JsonResult();
            param.put("uid", AccountManagerProvider.getAccountManager().getUserId());
            param.put("start_from_profile", Boolean.FALSE);
            broadcastItem.setParams(param);
            refreshBroadcastState();
            functionItems.add(broadcastItem);
        }
        // The badge entry is recreated on every rebuild and seeded from the cached badgeCount.
        badgeItem = new FunctionItem(getString(StringRes.servicer_my_badge), badgeCount,
                DrawableRes2.icon_badge, true, "/teacher_badge/badge/list");
        functionItems.add(badgeItem);
        functionItems.add(new FunctionItem(getString(StringRes.my_favourite_title2), profile.getFollowing(), DrawableRes2.favorite, true, FollowingsActivity.class));

        // The pronunciation test entry is hidden only for the DoNotShow state.
        if (profile.getPronounceTestState() != PronounceTestState.DoNotShow) {
            functionItems.add(new FunctionItem(getString(StringRes.pron_test), 0,
                    DrawableRes2.pron_test, true, ReadPictureBookTaskActivity.class));
        }

        functionAdapter.setItems(functionItems);


        if (profile.isShowPictureBook()) {
            discoveryItems.add(new FunctionItem(getString(StringRes.read_picture_book), 0,
                    DrawableRes2.icon_read, false, ReadPictureBookTaskActivity.class));
        }

        if (profile.isShowReview()) {
            discoveryItems.add(new FunctionItem(getString(StringRes.teacher_home_page_record_course_ware), 0, DrawableRes2.icon_record_course_ware, false, "/talk/preview/activity/info/list"));
        }

        if(profile.isShowRecordingTask()){
            discoveryItems.add(new FunctionItem(getString(StringRes.record_task), 0, DrawableRes2.icon_record, false, "/record/task/homework"));
        }

        if (hasRankingList) {
            discoveryItems.add(new FunctionItem(getString(StringRes.my_ranking_list), 0, DrawableRes2.icon_rank_list, false, WebViewActivity.class));
        }
        discoveryItems.add(new FunctionItem(getString(StringRes.direct_broadcasting_square), 0, DrawableRes2.icon_live_hall, false, "/livecast/directbroadcasting/hall"));
        // The two download entries are omitted for three named distribution channels; any other
        // channel value shows them.
        if (!AppInstances.getChannelManager().getChannel().equals("vivo") &&
                !AppInstances.getChannelManager().getChannel().equals("huawei") && !AppInstances.getChannelManager().getChannel().equals("googleplay")) {
            discoveryItems.add(new FunctionItem(getString(StringRes.download_customer_app), 0,
                    DrawableRes2.talk_custom_download, false, WebViewActivity.class));
            discoveryItems.add(new FunctionItem(getString(StringRes.download_reading_app), 0,
                    DrawableRes2.reading_download, false, WebViewActivity.class));
        }

        if (profile.isShowTprVideoTask()) {
            discoveryItems.add(new FunctionItem(getString(StringRes.tpr_homepage_button), 0, DrawableRes2.icon_upload_tpr, false, "/talk/tpr/activity/list"));
        }
        if (profile.isShowRecordClassTask()) {
            discoveryItems.add(new FunctionItem(getString(StringRes.task_center_title), 0, DrawableRes2.ic_task_center, false, "/servicer/task/center"));
        }

        // The probation banner is shown only when the profile has a tip title.
        probationLayout.setVisibility(TextUtils.isEmpty(profile.getTipsTitle()) ? View.GONE : View.VISIBLE);
        probationView.setText(profile.getTipsTitle());
        discoveryAdapter.setItems(discoveryItems);

    }

    private void updateAuditStatus(ServerAccountProfile serverAccountProfile) {
        ServerAccountProfile.UserTitle userTitle = serverAccountProfile.getUserTitle();
        // A profile without a user title hides the title view entirely.
        if (userTitle == null) {
            titleView.setVisibility(View.GONE);
            return;
        }

        titleView.setVisibility(View.VISIBLE);
        // Verifying and failed titles show fixed texts in faded white; only a verified title shows
        // its own text, in white.
        if (userTitle.getVerifyState() == VerifyState.kVerifying) {
            titleView.setTextColor(getResources().getColor(ColorRes2.white_60));
            titleView.setText(getString(StringRes.servicer_profile_title_not_carried));
        } else if (userTitle.getVerifyState() == VerifyState.kVerifyFailed) {
            titleView.setTextColor(getResources().getColor(ColorRes2.white_60));
            titleView.setText(getString(StringRes.servicer_profile_title_not_passed));
        } else {
            titleView.setTextColor(getResources().getColor(ColorRes2.white));
            titleView.setText(userTitle.getTitle());
        }
    }

    private void updateOnlineStatus() {
        TeacherStatus teacherStatus = AppInstances.getTeacherStatus();
        // An online teacher whose push connection is down is shown as offline with a connecting
        // suffix on the nickname. Otherwise the status view follows TeacherStatus, and the
        // nickname says offline only for an offline status; a missing TeacherStatus leaves the
        // status view untouched and labels the nickname online.
        if (null != teacherStatus && teacherStatus.getStatus() == OnlineStatus.kOnline && !PushReceiver.isPushConnected()) {
            statusView.setData(OnlineStatus.kOffline);
            nicknameView.setText(String.format(Locale.getDefault(), "%s • %s", profile.getNickname(), getString(StringRes.notification_status_connecting)));
        } else {
            if (null != teacherStatus) {
                statusView.setData(teacherStatus.getStatus());
            }
            if (null != teacherStatus && teacherStatus.getStatus() == OnlineStatus.kOffline) {
                nicknameView.setText(String.format(Locale.getDefault(), "%s • %s", profile.getNickname(), getString(StringRes.notification_status_offline)));
            } else {
                nicknameView.setText(String.format(Locale.getDefault(), "%s • %s", profile.getNickname(), getString(StringRes.notification_status_online)));
            }
        }

        // An approved teacher gets the toggle button, styled by whether orders are being accepted;
        // with no TeacherStatus it shows the start style. Incomplete data shows the button as a
        // complete-info prompt, and the remaining privileges show only status text.
        if (profile.getPrivilege() == AuditStatus.kAuditThrough) {
            setStatusButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

            TeacherStatus status = AppInstances.getTeacherStatus();
            if (null != status && !status.isAccepting()) {
                setStatusButton.setBackgroundResource(DrawableRes2.shape_servicer_status_bg_white);
                setStatusButton.setTextColor(getResources().getColor(ColorRes2.main_yellow));
                setStatusButton.setText(getString(StringRes.stop_tutoring));
            } else {
                setStatusButton.setBackgroundResource(DrawableRes2.shape_servicer_status_bg_green);
                setStatusButton.setTextColor(getResources().getColor(ColorRes2.white));
                setStatusButton.setText(getString(StringRes.start_tutoring));
            }

        } else if (profile.getPrivilege() == AuditStatus.kDataImperfect) {
            setStatusButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

            setStatusButton.setBackgroundResource(DrawableRes2.shape_servicer_status_bg_white);
            setStatusButton.setTextColor(getResources().getColor(ColorRes2.main_yellow));
            setStatusButton.setText(getString(StringRes.no_sign_or_audio_prompt_title));

        } else if (profile.getPrivilege() == AuditStatus.kAuditDidNotCarried) {
            setStatusButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);

            statusText.setTextColor(getResources().getColor(ColorRes2.white));
            statusText.setText(getString(StringRes.servicer_profile_audit_not_carried));

        } else {
            setStatusButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);

            statusText.setTextColor(getResources().getColor(ColorRes2.main_blue));
            statusText.setText(getString(StringRes.servicer_profile_audit_not_passed2));
        }
    }
}
