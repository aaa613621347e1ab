/*
 * Builds and maintains the home screen for a teacher account. The header (avatar, rating,
 * followers, medal, title, online status) and two grids of menu entries are filled from the shared
 * ServerAccountProfile. Listeners keep them current: profile updates, online-status changes, push
 * and schedule events, emergency appointments and notices. refreshAll also starts a batch of
 * asynchronous loads on every resume. fillMenuItems clears and rebuilds both item lists each time
 * it runs. Async results it depends on are therefore kept in fields (badgeCount, reserveTimestamp,
 * liveBroadcastTime, rankingEnabled, officialTeacherUrl), so a later rebuild keeps them. Startup
 * may wait on a privacy dialog before loadPage, and every listener added in registerListeners
 * except the last-talk query is removed in onDestroy.
 */
package cn.obvalia.talk.module.homepage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.DimenUtils;
import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.AutoClickHelper;
import cn.cydevex.ui.widget.AlertDlg;
import cn.cydevex.util.TimeFormatter;
import cn.cydevex.util.image.DrawableUtil;
import cn.weldalor.im.chat.ChatEventType;
import cn.obvalia.moments.MyPodcastActivity;
import cn.obvalia.talk.AppResource;
import cn.obvalia.talk.common.ApiClient;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.model.ScheduleEventType;
import cn.obvalia.talk.module.appointment.operation.AppointmentOperation;
import cn.obvalia.talk.module.badge.TeacherMyBadgeListActivity;
import cn.obvalia.talk.module.badge.operation.BadgeOperation;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.MyCreatedCourseActivity;
import cn.obvalia.talk.module.course.preview.PreviewInfoListActivity;
import cn.obvalia.talk.module.distribute.dialog.OralCourseComingDialog;
import cn.obvalia.talk.module.distribute.model.EmergencyAppointment;
import cn.obvalia.talk.module.distribute.model.EmergencyAppointmentManager;
import cn.obvalia.talk.module.homepage.ServicerMenuAdapter.MenuItem;
import cn.obvalia.talk.module.homepage.adapter.PrepareLessonAdapter;
import cn.obvalia.talk.module.homepage.dialog.PrepareLessonDlg;
import cn.obvalia.talk.module.homepage.dialog.ServicerNoticeDlg;
import cn.obvalia.talk.module.homepage.model.PrepareLessonTrain;
import cn.obvalia.talk.module.homepage.operation.CountdownManager;
import cn.obvalia.talk.module.homepage.operation.FreeTimeOperation;
import cn.obvalia.talk.module.homepage.operation.HomePageHintOperation;
import cn.obvalia.talk.module.homepage.operation.NoticeOperation;
import cn.obvalia.talk.module.homepage.operation.PrivacyDialogOperation;
import cn.obvalia.talk.module.homepage.operation.TeacherSchoolOperation;
import cn.obvalia.talk.module.homepage.photo.ServicerPhotoActivity;
import cn.obvalia.talk.module.my.TalkedStudentsActivity;
import cn.obvalia.talk.module.my.operation.TeacherInfoOperation;
import cn.obvalia.talk.module.my.query.LastTalkQueryList;
import cn.obvalia.talk.module.order.ServicerOrderActivity;
import cn.obvalia.talk.module.order.operation.RatingOperation;
import cn.obvalia.talk.module.order.rating.RatingDetailForTeacherActivity;
import cn.obvalia.talk.module.picturebooktask.ReadPictureBookTaskActivity;
import cn.obvalia.talk.module.profile.follow.FollowersActivity;
import cn.obvalia.talk.module.profile.follow.FollowingsActivity;
import cn.obvalia.talk.module.profile.status.ServicerStatusManager;
import cn.obvalia.talk.module.profile.widgets.StatusView;
import cn.obvalia.talk.module.search.SearchCombineActivity;
import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.module.web.WebViewOption;
import cn.obvalia.talk.push.PushReceiver;
import cn.obvalia.talk.utils.level.TeacherLevelOperation;
import cn.obvalia.talk.utils.track.EventTracker;
import cn.obvalia.talk.utils.update.UpdateDownloader;
import cn.obvalia.talk.utils.widgets.SearchView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.data.EventRecorder;
import com.obvalia.data.JsonBuilder;
import com.obvalia.model.Member;
import com.obvalia.navigation.NavigationHelper;
import com.obvalia.talk.baseui.advertise.model.Advertise;
import com.obvalia.talk.baseui.advertise.operation.AdvertiseOperation;
import com.obvalia.talk.baseui.dialog.NoticeDialog;
import com.obvalia.talk.baseui.route.HomePageUrls;
import com.obvalia.talk.baseui.route.UrlRouter;
import com.obvalia.talk.baseui.service.LiveCastService;
import com.obvalia.talk.baseui.service.TeacherVideoStatusService;
import com.obvalia.talk.baseui.utils.query.LiveCastTask;
import com.obvalia.talk.baseui.utils.text.SpanUtils;
import com.obvalia.talk.profile.account.AccountAuditState;
import com.obvalia.talk.profile.account.AccountProfile;
import com.obvalia.talk.profile.account.PronTestStatus;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.talk.profile.account.VerifyState;
import com.obvalia.talk.profile.model.LastTalk;
import com.obvalia.talk.profile.model.OnlineStatus;
import com.obvalia.talk.profile.model.ServicerInfo;
import com.obvalia.utils.AccountHolder;
import com.obvalia.utils.ActionEvent;
import com.obvalia.utils.DateUtils;
import com.obvalia.utils.LocaleUtil;
import com.obvalia.utils.Logger;
import com.obvalia.utils.NoticeCenter;
import com.obvalia.utils.listener.UserChangeListener;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerHomePageActivity extends BaseActivity implements View.OnClickListener,
    EmergencyAppointmentManager.OnAppointmentListener,
    ServicerStatusManager.OnStatusChangeListener, AccountProfile.OnProfileUpdateListener,
    UserChangeListener, NoticeCenter.OnNoticeListener {

  private GridView functionGrid;
  private GridView discoveryGrid;
  private View rendaVelTeacherView;
  private ImageView avatarView, medalView;
  private StatusView statusView;
  private TextView nicknameView, onlineStatusView, serviceTimeView, ratingView, ratingInfoView,
      followersView;
  private TextView titleView;
  private SearchView searchView;
  private TextView faqView;
  private View advertiseDivider, officialApplyView;
  private ImageView officialAdvertiseView, officialApplyIcon;
  private TextView applyTipView, applyStatusView;
  private LinearLayout probationLayout;
  private TextView probationView;
  private TextView setStatusView;
  private RecyclerView prepareLessonRecycler;
  private PrepareLessonAdapter prepareLessonAdapter;
  private RelativeLayout prepareLessonLayout;
  private TextView introduceTitleView;
  private TextView officialScoreView;

  /**
   * Two adapters share one item class; each is bound to its own list below and receives setItems
   * after every rebuild in fillMenuItems.
   */
  private ServicerMenuAdapter functionAdapter, discoveryAdapter;

  /**
   * Owned by this activity and handed to the adapters by reference in initViews; fillMenuItems
   * clears and refills them instead of allocating new lists.
   */
  private ArrayList<ServicerMenuAdapter.MenuItem> functionItems = new ArrayList<>();
  private ArrayList<ServicerMenuAdapter.MenuItem> discoveryItems = new ArrayList<>();

  private Account account;
  private ServerAccountProfile profile;
  /**
   * Direct handles on three rebuilt entries, so async results can change a count or timestamp in
   * place and just notify the adapter. Each is null until fillMenuItems creates it.
   * liveBroadcastItem stays null when the profile cannot direct broadcast, and every user checks
   * for that.
   */
  private ServicerMenuAdapter.MenuItem liveBroadcastItem, badgeItem, reserveItem;

  private LiveCastTask liveCastTask;
  /**
   * Latest free-time timestamp in seconds; the same-day check multiplies it by 1000 before
   * comparing with the millisecond clock. 0 means none. It survives menu rebuilds and failed
   * free-time requests, so the reserve entry keeps its last known value.
   */
  private long reserveTimestamp = 0;
  /**
   * Last badge count from loadBadgeCount, so a freshly built badgeItem starts with it instead of
   * 0.
   */
  private int badgeCount = 0;
  /**
   * Set to true only inside loadOfficialApply and never set back, so once true the ranking entry
   * stays in the discovery grid for the life of this activity.
   */
  private boolean rankingEnabled = false;
  /**
   * URL from the official-apply state; when non-empty and the account is not an audited official,
   * fillMenuItems adds an official-teacher entry that opens it.
   */
  private String officialTeacherUrl = "";

  private LastTalkQueryList lastTalkQuery;
  /**
   * Cleared when the prepare-lesson panel is shown so the video intro row stays hidden; refreshAll
   * sets it back to true before each loadVideoIntro call.
   */
  private boolean videoIntroEnabled = true;
  private ImageView serverButton;
  /**
   * Live broadcast time in seconds, written by the live cast task callback created in initData.
   */
  private long liveBroadcastTime = 0;

  private LinearLayout videoIntroContainer;
  private TextView videoIntroStatusView;
  /**
   * Tracking payload built only when the prepare-lesson panel is shown. Until then it is null; the
   * put in the probation click then throws, the surrounding catch skips tracking, and the dialog
   * still opens.
   */
  private JSONObject trackingJson;

  @Override
  protected int getLayoutResId() {
    return AppResource.layout.activity_servicer_homepage;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // profile is dereferenced here with no null check, so it must already have been assigned when
    // super.onCreate returns.
    super.onCreate(savedInstanceState);

    if (!isDestroy()) {
      profile.refresh();
    }

    // Only the exact online-config string "true" shows the privacy dialog first; a missing key or
    // any other value goes straight to loadPage, and in the dialog case loadPage runs from its
    // callback.
    if ("true".equals(AppInstances.getOnlineConfig().getString("show_user_privacy_dialog_for_teacher"))) {
      PrivacyDialogOperation.INSTANCE.show(() -> loadPage());
    } else {
      loadPage();
    }

    // Runs right away in both branches and does not wait for the privacy dialog to close.
    UpdateDownloader.getInstance().checkUpdate();
  }

  /**
   * Order matters only for the prompts: the login counter may queue a store-rating dialog, and
   * then the redirect check decides whether the complete-info tip or a notice is shown.
   */
  private void loadPage() {
    countLoginTimes();
    checkAccountState();
    loadCommonData();
  }

  private void loadCommonData() {
    // The result handler is empty, so nothing on this screen changes from this call.
    TeacherInfoOperation.fetch(profile.getId(), result -> {
    });
  }

  /**
   * Counts how many times loadPage has run, across launches, using the common preferences. The
   * rating dialog appears only on the exact counts 20, 50 and 100. Example: a stored 19 becomes 20
   * and is saved, and then the dialog is queued with a 500 ms argument; 20 becoming 21 shows
   * nothing.
   */
  private void countLoginTimes() {
    int times =
        AppInstances.getCommonPreferences().getInt("login_times", 0);
    // Incremented before the comparison, so the first run compares against 1, not 0.
    times++;
    SharedPreferences.Editor editor =
        AppInstances.getCommonPreferences().edit();
    editor.putInt("login_times", times);
    editor.apply();
    if (times == 20 || times == 50 || times == 100) {
      showOpenMarketDialog(500L, AppInstances.getAppInfo().getPackageName(), null);
    }
  }

  /**
   * When the signature or the audio URL is empty, the teacher is asked once ever to complete the
   * profile; confirming opens the account info page. When both are set, any AlertDlg is closed and
   * a server notice, if non-empty, is shown in a dialog that cannot be cancelled.
   */
  private void showCompleteInfoTip() {
    if (TextUtils.isEmpty(account.getSign()) || TextUtils.isEmpty(account.getAudioUrl())) {
      if (!AppInstances.getCommonPreferences().getBoolean("show_complete_info_tip",
              false)) {
        // The flag is saved before the dialog is built, so even a dismissed or failed dialog will
        // not be shown on a later call.
        SharedPreferences.Editor editor =
            AppInstances.getCommonPreferences().edit();
        editor.putBoolean("show_complete_info_tip", true);
        editor.apply();

        AlertDlg dialog = AlertDlg
            .show(getString(AppResource.string.no_sign_or_audio_prompt_title),
                getString(AppResource.string.no_sign_or_audio_prompt),
                this, carry -> {
                  if (carry) {
                    ARouter.getInstance().build("/teacher_setting/teacher/account/info").navigation();
                  }
                });

        // AlertDlg.show can return null, and the button texts and colour are applied only to a
        // dialog it actually returned.
        if (dialog != null) {
          dialog.setConfirmText(getString(AppResource.string.no_sign_or_audio_prompt_confirm))
              .setCancelText(getString(AppResource.string.no_sign_or_audio_prompt_cancel))
              .setConfirmColor(AppResource.color.main_green).setCancelable(false);
        }
      }
    } else {
      // Closes an AlertDlg tied to this activity once the profile has both fields, before any
      // notice dialog is opened.
      AlertDlg.dismiss(this);

      NoticeOperation.INSTANCE.getNotice(s -> {
        if (!TextUtils.isEmpty(s)) {
          NoticeDialog.Builder builder = new NoticeDialog.Builder(this);
          builder.setMessage(s).setCancelable(false).show();
        }
      });
    }
  }

  /**
   * A non-empty redirect URL opens that page and skips the tip entirely. An empty URL or a failed
   * check both fall back to showCompleteInfoTip.
   */
  private void checkAccountState() {
    CountdownManager.INSTANCE.checkRedirect(new CountdownManager.RedirectCallback() {

      @Override
      public void onSuccess(@NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
          NavigationHelper.getInstance().open(ServicerHomePageActivity.this, url);
        } else {
          showCompleteInfoTip();
        }
      }

      @Override
      public void onFailure(@NotNull String reason) {
        showCompleteInfoTip();
      }

    });
  }

  /**
   * Returns false when the account or the server profile is missing; every other method reads both
   * fields without checking them, so none of them may run after a false result. badgeCount is
   * reset so a re-run starts from zero.
   */
  @Override
  protected boolean initData() {
    this.account = AppInstances.getAccount();
    this.profile = AppInstances.getServerAccountProfile();
    if (account == null || profile == null) {
      return false;
    }
    badgeCount = 0;

    // The live cast service is looked up by route and asked for a task bound to this account. Each
    // time is stored in liveBroadcastTime and pushed into the live broadcast entry if it exists.
    // The lambda returns null because its callback type expects a return value.
    liveCastTask = ((LiveCastService) ARouter.getInstance().build("/livecast/service/live")
        .navigation()).createLiveCastTask(AppInstances.getAccount().getId(), 1, time -> {
      liveBroadcastTime = time;
      refreshLiveBroadcast();
      return null;
    });

    lastTalkQuery = new LastTalkQueryList("/order/gettslasttalk");
    // Only the newest last-talk record is needed; the finish listener in registerListeners reads
    // item 0 alone.
    lastTalkQuery.setLimit(1);
    return true;
  }

  @Override
  protected void getViews() {
    rendaVelTeacherView = findViewById(AppResource.id.vgRendaVelTeacher);
    setStatusView = (TextView) findViewById(AppResource.id.tvSetStatus);
    onlineStatusView = (TextView) findViewById(AppResource.id.tvStatus);
    avatarView = (ImageView) findViewById(AppResource.id.pvAvatar);
    statusView = (StatusView) findViewById(AppResource.id.vStatus);
    nicknameView = (TextView) findViewById(AppResource.id.tvNickname);
    ratingInfoView = (TextView) findViewById(AppResource.id.tvRatingInfo);
    ratingView = (TextView) findViewById(AppResource.id.tvRating);
    followersView = (TextView) findViewById(AppResource.id.tvFollowers);
    serviceTimeView = (TextView) findViewById(AppResource.id.tvServiceTime);
    medalView = (ImageView) findViewById(AppResource.id.imvMedal);
    functionGrid = (GridView) findViewById(AppResource.id.gvFunctionEnter);
    discoveryGrid = (GridView) findViewById(AppResource.id.gvDiscoveryEnter);
    titleView = (TextView) findViewById(AppResource.id.tvTitle);
    probationLayout = (LinearLayout) findViewById(AppResource.id.linearProbation);
    probationView = (TextView) findViewById(AppResource.id.tvProbation);
    searchView = (SearchView) findViewById(AppResource.id.vgSearch);
    faqView = (TextView) findViewById(AppResource.id.tvFAQ);
    advertiseDivider = findViewById(AppResource.id.vgAdvertiseDivider);
    officialApplyView = findViewById(AppResource.id.vgOfficialApply);
    officialAdvertiseView = (ImageView) findViewById(AppResource.id.imvOfficialAdvertise);
    officialApplyIcon = (ImageView) findViewById(AppResource.id.officialApplyIcon);
    applyStatusView = (TextView) findViewById(AppResource.id.tvApplyStatus);
    applyTipView = (TextView) findViewById(AppResource.id.tvApplyTip);
    prepareLessonLayout = (RelativeLayout) findViewById(AppResource.id.rlPrepareLesson);
    introduceTitleView = (TextView) findViewById(AppResource.id.tvIntroducetitle);
    officialScoreView = (TextView) findViewById(AppResource.id.tvOfficialscore);
    prepareLessonRecycler = (RecyclerView) findViewById(AppResource.id.rvPrepareLesson);
    videoIntroContainer = (LinearLayout) findViewById(AppResource.id.ll_video_intro_container);
    videoIntroStatusView = (TextView) findViewById(AppResource.id.text_video_intro_status);
    serverButton = (ImageView) findViewById(AppResource.id.img_server_button);
  }

  @Override
  protected void initViews() {
    searchView.setTextColor(AppResource.color.white);
    searchView.setSearchIcon(AppResource.mipmap.search_white);
    searchView.setDividerLineColor(AppResource.color.white_40);

    probationLayout.setOnClickListener(this);

    ImageView imvBlur = ((ImageView) this.findViewById(AppResource.id.imvBlur));
    imvBlur.setImageDrawable(
        DrawableUtil.getDrawable(this, AppResource.drawable.profile_header_bg));

    functionAdapter = new ServicerMenuAdapter(this, functionItems, profile);
    discoveryAdapter = new ServicerMenuAdapter(this, discoveryItems, profile);
    functionGrid.setAdapter(functionAdapter);
    discoveryGrid.setAdapter(discoveryAdapter);

    fillMenuItems();

    // For official accounts this replaces the rating text that fillMenuItems leaves unset;
    // non-official accounts return early inside loadRating.
    loadRating();

    loadBadgeCount();
    refreshAppointmentVisibility();
  }

  /**
   * The count is stored even when badgeItem does not exist yet, so the next rebuild shows it. The
   * item is updated in place only when it already exists, and nothing happens once the activity is
   * destroyed.
   */
  private void loadBadgeCount() {
    BadgeOperation.getBadges(AppInstances.getAccount().getId(), (count, list) -> {
      if (!isDestroy()) {
        badgeCount = count;
        if (badgeItem != null) {
          badgeItem.setCount(badgeCount);
          functionAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void refreshAppointmentVisibility() {
    // The appointment hint on the function grid is shown when the appointment state is not
    // enabled, and removed when it is.
    AppointmentOperation.INSTANCE.checkState(new AppointmentOperation.StateCallback() {
      @Override
      public void onResult(boolean enabled) {
        if (functionAdapter != null) {
          functionAdapter.setAppointmentHint(!enabled);
        }
      }
    });
  }

  /**
   * The level value from the callback is passed as the right-hand drawable resource of the
   * nickname. It is shown only when the callback's user id matches the current account and the
   * level is non-zero. A mismatch, zero or failure clears the drawable.
   */
  private void refreshNicknameDrawable() {
    TeacherLevelOperation.INSTANCE.getLevelIcon(profile.getTeacherType(), AppInstances.getAccount().getId(),
        new TeacherLevelOperation.LevelCallback() {
      @Override
      public void onSuccess(long userId, int level) {
        if (userId == AppInstances.getAccount().getId() && level != 0) {
          nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, level, 0);
        } else {
          nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
      }

      @Override
      public void onFailure(@NotNull String errorMessage) {
        nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
    });
  }

  /**
   * Rebuilds the header texts and both menus from the current profile and the stored async fields.
   * It runs from initViews, from every profile update and from some official-apply results, so it
   * must stay repeatable. Returns early when there is no profile.
   */
  private void fillMenuItems() {
    if (profile == null) {
      return;
    }
    if (profile.isOfficial()) {
      // The service button appears only for official accounts with a positive service user id; a
      // click opens a single chat with that id.
      CountdownManager.INSTANCE.getServiceUserId(serviceUserId -> {
        if (serviceUserId > 0) {
          serverButton.setVisibility(View.VISIBLE);
          serverButton.setOnClickListener(v -> {
            openChat(serviceUserId, v);
          });
        } else {
          serverButton.setVisibility(View.GONE);
        }
      });
    } else {
      serverButton.setVisibility(View.GONE);
    }

    AppInstances.getImageLoader()
        .loadAvatar(profile.getAvatarUrl(), avatarView, AppResource.drawable.default_avatar);

    // Official accounts get a fixed rating caption, and their numeric rating comes from
    // loadRating. Others get the rating count in the caption and their score with two decimals,
    // e.g. 4.856 becomes "4.86"; a score of 0 or below shows "--".
    if (profile.isOfficial()) {
      ratingInfoView.setText(AppResource.string.servicer_profile_format_rating_info_official);
    } else {
      ratingInfoView.setText(getString(AppResource.string.servicer_profile_format_rating_info,
          profile.getRatingCount()));
      if (profile.getScore() > 0) {
        ratingView.setText(String.format(Locale.getDefault(), "%.2f", profile.getScore()));
      } else {
        ratingView.setText("--");
      }
    }
    followersView.setText(String.format(Locale.getDefault(), "%d", profile.getFollowerCount()));
    serviceTimeView.setText(profile.getServiceTimeText());
    if (profile.hasMedal()) {
      medalView.setVisibility(View.VISIBLE);
      AppInstances.getImageLoader().loadImage(
          AppInstances.getOnlineConfig().getMedalUrl(1, profile.getMedalType()), medalView);
    } else {
      medalView.setVisibility(View.GONE);
    }
    if (profile.isRendaVelTeacher()) {
      rendaVelTeacherView.setVisibility(View.VISIBLE);
    } else {
      rendaVelTeacherView.setVisibility(View.GONE);
    }

    refreshTitle(profile);
    refreshStatusView();

    // Both lists are cleared first because this method runs repeatedly; without it every call
    // would append a second copy of each entry. The two handles are nulled so async updates never
    // touch an item from an earlier build.
    functionItems.clear();
    discoveryItems.clear();
    liveBroadcastItem = null;
    reserveItem = null;

    // Chooses the value for the :tableindex route parameter. It is 1 when the reserve count is 0
    // and there is no reservation, and 0 otherwise. Example: count 0 with no reservation gives 1,
    // and count 3 gives 0.
    int tableIndex = 0;
    if (profile.getReserveCount() == 0 &&
        !profile.hasReservation()) {
      tableIndex = 1;
    }
    JsonBuilder builder = new JsonBuilder();
    builder.put("tableindex", tableIndex);
    String reserveUrl = UrlRouter.INSTANCE.buildUrl("/reserve/list/:tableindex", builder);
    reserveItem =
        new MenuItem(getString(AppResource.string.my_reserve_title),
            profile.getReserveCount(), AppResource.mipmap.reserve_time, true, reserveUrl);
    // Reapplies the last known free-time timestamp to the new reserve item, so a rebuild does not
    // lose it.
    refreshReserveItem(reserveTimestamp);
    functionItems.add(reserveItem);

    functionItems.add(new MenuItem(getString(AppResource.string.order_lesson_record),
        profile.getLessonRecordCount(), AppResource.drawable.lesson_record, true, ServicerOrderActivity.class));

    MenuItem timeManageItem =
        new MenuItem(getString(AppResource.string.my_reserve_time_manage),
            0, AppResource.drawable.time_manager, false, "/reserve/table");
    functionItems.add(timeManageItem);

    functionItems.add(new MenuItem(getString(AppResource.string.my_activity_students2),
        profile.getStudentCount(),
        AppResource.drawable.icon_students, true, TalkedStudentsActivity.class));

    // Audited official accounts get the course-rank entry here, and the FAQ entry in the matching
    // check below.
    if (profile.getAuditState() == AccountAuditState.kAuditThrough && profile.isOfficial()) {
      functionItems.add(new MenuItem(getString(AppResource.string.official_course_teacher_rank), 0, AppResource.drawable.course_rank, false, WebViewActivity.class));
    }

    functionItems.add(new MenuItem(getString(AppResource.string.teacher_school), 0,
        AppResource.drawable.teacher_school, false, WebViewActivity.class));

    // Others get an official-teacher entry only after loadOfficialApply has stored a non-empty
    // URL; before that, no entry appears in this slot.
    if (profile.getAuditState() == AccountAuditState.kAuditThrough && profile.isOfficial()) {
      functionItems.add(new MenuItem(getString(AppResource.string.official_teacher_faq), 0, AppResource.drawable.official_teacher, false, WebViewActivity.class));
    } else if (!TextUtils.isEmpty(officialTeacherUrl)) {
      functionItems.add(new MenuItem(getString(AppResource.string.official_teacher), 0, AppResource.drawable.official_teacher, false, officialTeacherUrl));
    }


    if (profile.isOfficial()) {
      functionItems.add(new MenuItem(getString(AppResource.string.appointment_distribute),
          0, AppResource.drawable.icon_appointment_distribute, false,
          "/talk/appointment/activity/distribute"));
    }

    functionItems
        .add(new
            MenuItem(getString(AppResource.string.my_course_item),
            profile.getCourseCount(),
            AppResource.mipmap.new_course, true,
            MyCreatedCourseActivity.class));

    functionItems
        .add(new
            MenuItem(getString(AppResource.string.my_moments_2),
            profile.getPodcastCount(),
            AppResource.mipmap.icon_podcast, true,
            MyPodcastActivity.class));

    // Present only when the profile can direct broadcast. Its params carry this account's id and
    // start_from_profile false, and refreshLiveBroadcast applies the stored time to the new item.
    if (profile.canDirectBroadcast()) {
      liveBroadcastItem =
          new MenuItem(getString(AppResource.string.my_direct_broadcasting_title2),
              profile.getDirectBroadcastCount(), AppResource.mipmap.icon_my_direct_broadcasting, true,
              "/livecast/directbroadcasting/teacher");
      JsonBuilder jb = new JsonBuilder();
      jb.put("uid", AccountImpl.getImpl().getId());
      jb.put("start_from_profile", false);
      liveBroadcastItem.setParams(jb);
      refreshLiveBroadcast();
      functionItems.add(liveBroadcastItem);
    }

    // Built with the stored badgeCount so a rebuild after loadBadgeCount keeps the loaded number.
    badgeItem = new MenuItem(getString(AppResource.string.servicer_my_badge),
        badgeCount, AppResource.drawable.icon_badge, true, TeacherMyBadgeListActivity.class);
    functionItems.add(badgeItem);

    functionItems.add(new MenuItem(
        getString(AppResource.string
            .my_favourite_title2),
        profile
            .getFollowingCount(),
        AppResource.drawable.favorite, true
        , FollowingsActivity.class));

    if (profile.getPronTestStatus() != PronTestStatus.DoNotShow) {
      functionItems
          .add(new MenuItem(getString(AppResource.string.pron_test), 0, AppResource.drawable.pron_test, true, ReadPictureBookTaskActivity.class));
    }

    // The function list is handed to its adapter before the discovery list is built; the two grids
    // are independent.
    functionAdapter.setItems(functionItems);

    if (profile.canReadPictureBook()) {
      discoveryItems
          .add(new MenuItem(getString(AppResource.string.read_picture_book), 0, AppResource.drawable.icon_read, false, ReadPictureBookTaskActivity.class));
    }

    if (profile.canRecordCourseWare()) {
      discoveryItems
          .add(new MenuItem(getString(
              AppResource.string.teacher_home_page_record_course_ware),
              0, AppResource.drawable.icon_record_course_ware, false,
              PreviewInfoListActivity.class));
    }

    if (profile.canRecordTask()) {
      discoveryItems
          .add(new MenuItem(getString(
              AppResource.string.record_task),
              0, AppResource.drawable.icon_record, false,
              "/record/task/homework"));
    }

    // Appears only after loadOfficialApply has turned rankingEnabled on.
    if (rankingEnabled) {
      discoveryItems
          .add(new MenuItem(getString(
              AppResource.string.my_ranking_list),
              0, AppResource.drawable.icon_rank_list, false,
              WebViewActivity.class));
    }

    discoveryItems
        .add(new MenuItem(getString(
            AppResource.string.direct_broadcasting_square),
            0, AppResource.drawable.icon_live_hall, false,
            "/livecast/directbroadcasting/hall"));

    // The two download entries are left out for three named build channels and added for every
    // other channel.
    if (!(AppInstances.getBuildInfo().getChannel().equals("vivo") || AppInstances.getBuildInfo().getChannel()
        .equals("huawei") || AppInstances.getBuildInfo().getChannel().equals("googleplay"))) {
      discoveryItems
          .add(new MenuItem(getString(
              AppResource.string.download_customer_app),
              0, AppResource.drawable.talk_custom_download, false,
              WebViewActivity.class));
      discoveryItems
          .add(new MenuItem(getString(
              AppResource.string.download_reading_app),
              0, AppResource.drawable.reading_download, false,
              WebViewActivity.class));
    }
    if (profile.canUploadTpr()) {
      discoveryItems
          .add(new MenuItem(getString(
              AppResource.string.tpr_homepage_button),
              0, AppResource.drawable.icon_upload_tpr, false,
              "/talk/tpr/activity/list"));
    }

    if (profile.hasTaskCenter()) {
      discoveryItems
          .add(new MenuItem(getString(AppResource.string.task_center_title),
              0, AppResource.drawable.ic_task_center, false,
              "/servicer/task/center"));
    }

    // The probation banner is hidden when the probation text is empty, and its click handler is
    // set in initViews.
    probationLayout.setVisibility(TextUtils.isEmpty(profile.getProbationText()) ? View.GONE : View.VISIBLE);
    probationView.setText(profile.getProbationText());

    discoveryAdapter.setItems(discoveryItems);
  }

  void openChat(long userId, View v) {
    // Opens the single-chat route with the user id appended as the last path segment.
    NavigationHelper.getInstance().open(this, "/im/chat/single/" + userId);
  }

  /**
   * Hidden when the profile has no title. A title still being verified or one that failed shows a
   * fixed message in dimmed white. Any other state shows the title name in white.
   */
  private void refreshTitle(ServerAccountProfile profile) {
    ServerAccountProfile.TeacherTitle title = profile.getTitle();
    if (title == null) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      if (title.getVerifyState() == VerifyState.kVerifying) {
        titleView.setTextColor(getResources().getColor(AppResource.color.white_60));
        titleView.setText(getString(AppResource.string.servicer_profile_title_not_carried));
      } else if (title.getVerifyState() == VerifyState.kVerifyFailed) {
        titleView.setTextColor(getResources().getColor(AppResource.color.white_60));
        titleView.setText(getString(AppResource.string.servicer_profile_title_not_passed));
      } else {
        titleView.setTextColor(getResources().getColor(AppResource.color.white));
        titleView.setText(title.getName());
      }
    }
  }

  @Override
  protected void registerListeners() {
    // Each registration here except the last-talk query listener has a matching removal in
    // onDestroy; adding one without removing it would keep this activity referenced after destroy.
    EmergencyAppointmentManager.getInstance().addListener(this);
    nicknameView.setOnClickListener(this);
    setStatusView.setOnClickListener(this);

    profile.registerOnProfileUpdateListener((AccountProfile.OnProfileUpdateListener) this);
    account.addUserChangeListener(this);

    searchView.setOnClickListener(this);
    faqView.setOnClickListener(this);

    findViewById(AppResource.id.vgServiceTime).setOnClickListener(
        this);
    findViewById(AppResource.id.vgRating).setOnClickListener(
        this);
    findViewById(AppResource.id.vgFollowers).setOnClickListener(
        this);
    avatarView.setOnClickListener(this);
    medalView.setOnClickListener(this);

    // A successful query with at least one item sets the last-talk hint from that first item; a
    // failure or an empty result turns the hint off.
    lastTalkQuery.registerOnQueryFinishListener((isSuccess, isEmpty, message) -> {
      if (isSuccess && lastTalkQuery.itemCount() > 0) {
        LastTalk talk =
            (LastTalk) lastTalkQuery.itemAt(0);

        if (functionAdapter != null) {
          functionAdapter.setLastTalkHint(talk.shouldShowHint());
        }
      } else {
        if (functionAdapter != null) {
          functionAdapter.setLastTalkHint(false);
        }
      }
    });

    ServicerStatusManager statusManager = AppInstances.getServicerStatusManager();
    if (statusManager != null) {
      statusManager.addListener(
          this);
    }
  }

  /**
   * The stored time is in seconds and is multiplied by 1000 as a long before the same-day check. A
   * time from another day, or 0, resets the item timestamp to 0, so only today's broadcast is
   * shown. Does nothing until the item exists.
   */
  private void refreshLiveBroadcast() {
    if (liveBroadcastItem != null) {
      if (liveBroadcastTime > 0 && DateUtils
          .isSameDay(System.currentTimeMillis(), liveBroadcastTime * 1000)) {
        liveBroadcastItem.setTimestamp(liveBroadcastTime);
        functionAdapter.notifyDataSetChanged();
      } else {
        liveBroadcastItem.setTimestamp(0L);
        functionAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Same rule as refreshLiveBroadcast for the reserve entry: only a timestamp in seconds that
   * falls on today's date is kept, and anything else becomes 0.
   */
  private void refreshReserveItem(long timestamp) {
    if (reserveItem != null) {
      if (timestamp > 0 && DateUtils.isSameDay(System.currentTimeMillis(), timestamp * 1000)) {
        reserveItem.setTimestamp(timestamp);
        functionAdapter.notifyDataSetChanged();
      } else {
        reserveItem.setTimestamp(0L);
        functionAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * When the status manager reports online but the push connection is down, an offline dot is
   * shown with a connecting suffix on the nickname. Otherwise the dot follows the manager and the
   * suffix reads offline or online. A missing manager leaves the dot unchanged and shows the
   * online suffix.
   */
  private void refreshStatusView() {
    ServicerStatusManager statusManager = AppInstances.getServicerStatusManager();

    if (statusManager != null && statusManager.getStatus() == OnlineStatus.kOnline && !PushReceiver.isConnected()) {
      statusView.setData(OnlineStatus.kOffline);
      nicknameView.setText(String.format(Locale.getDefault(), "%s • %s", profile.getNickname(),
          getString(AppResource.string.notification_status_connecting)));

    } else {
      if (statusManager != null) {
        statusView.setData(statusManager.getStatus());
      }

      if (statusManager != null && statusManager.getStatus() == OnlineStatus.kOffline) {
        nicknameView.setText(String.format(Locale.getDefault(), "%s • %s", profile.getNickname(),
            getString(AppResource.string.notification_status_offline)));
      } else {
        nicknameView.setText(String.format(Locale.getDefault(), "%s • %s", profile.getNickname(),
            getString(AppResource.string.notification_status_online)));
      }
    }

    // The audit state decides which control is visible. Audited and data-incomplete accounts see
    // the tap-able status button, and the other two states see a plain status text instead.
    if (profile.getAuditState() == AccountAuditState.kAuditThrough) {
      setStatusView.setVisibility(View.VISIBLE);
      onlineStatusView.setVisibility(View.GONE);

      ServicerStatusManager statusManager1 = AppInstances.getServicerStatusManager();

      // Not paused means tutoring is active, so the button offers to stop. Paused, or no manager
      // at all, shows the green start button.
      if (statusManager1 != null && !statusManager1.isPaused()) {
        setStatusView.setBackgroundResource(
            AppResource.drawable.shape_servicer_status_bg_white);
        setStatusView.setTextColor(getResources().getColor(AppResource.color.main_yellow));
        setStatusView.setText(getString(AppResource.string.stop_tutoring));
      } else {
        setStatusView.setBackgroundResource(
            AppResource.drawable.shape_servicer_status_bg_green);
        setStatusView.setTextColor(getResources().getColor(AppResource.color.white));
        setStatusView.setText(getString(AppResource.string.start_tutoring));
      }
    } else if (profile.getAuditState() == AccountAuditState.kDataImperfect) {
      setStatusView.setVisibility(View.VISIBLE);
      onlineStatusView.setVisibility(View.GONE);
      setStatusView.setBackgroundResource(
          AppResource.drawable.shape_servicer_status_bg_white);
      setStatusView.setTextColor(getResources().getColor(AppResource.color.main_yellow));
      setStatusView.setText(getString(AppResource.string.no_sign_or_audio_prompt_title));
    } else if (profile.getAuditState() == AccountAuditState.kAuditDidNotCarried) {
      setStatusView.setVisibility(View.GONE);
      onlineStatusView.setVisibility(View.VISIBLE);
      onlineStatusView.setTextColor(getResources().getColor(AppResource.color.white));
      onlineStatusView.setText(getString(AppResource.string.servicer_profile_audit_not_carried));
    } else {
      setStatusView.setVisibility(View.GONE);
      onlineStatusView.setVisibility(View.VISIBLE);
      onlineStatusView.setTextColor(getResources().getColor(AppResource.color.main_blue));
      onlineStatusView.setText(getString(AppResource.string.servicer_profile_audit_not_passed2));
    }
  }

  @AutoClick
  @Override
  public void onClick(View v) {
    // Records the tap for automatic click tracking before dispatching on the view id.
    AutoClickHelper.track(v);
    int id = v.getId();
    if (AppResource.id.tvSetStatus == id) {
      toggleTutoring();
    } else if (AppResource.id.vgServiceTime == id) {
      NavigationHelper.getInstance().open(this, "/course/record");
    } else if (AppResource.id.vgRating == id) {
      // With no status manager the rating screen receives an offline status.
      ServicerStatusManager statusManager = AppInstances.getServicerStatusManager();
      OnlineStatus status = OnlineStatus.kOffline;
      if (null != statusManager) {
        status = statusManager.getStatus();
      }
      RatingDetailForTeacherActivity
          .open(this, profile.getRatingSummary(),
              new
                  ServicerInfo(
                  profile, status));
    } else if (AppResource.id.vgFollowers == id) {
      // Zero followers makes this tap do nothing, not even tracking.
      if (profile.getFollowerCount() > 0) {
        EventTracker.onEvent(this,
            "teacher_homepage", "点击粉丝");
        FollowersActivity.open(this, profile.getFollowerCount());
      }
    } else if (AppResource.id.pvAvatar == id) {
      ServicerPhotoActivity.open(this, new Member(profile),
          profile.getPhotos(),
          "teacher_photos",
          "点击进入", 0);
    } else if (AppResource.id.imvMedal == id) {
      EventTracker.onEvent(this,
          "teacher_homepage",
          "点击老师标识");
      // The badge page URL template is filled in order with avatar URL, badge type, nickname,
      // medal image URL and a language code, which is "zh" when the locale is Chinese and "en"
      // otherwise.
      WebViewActivity.open(this, new WebViewOption(String
          .format(HomePageUrls.kKnowBadge.url(), profile.getAvatarUrl(), profile.getBadgeType(),
              profile.getNickname(),
              AppInstances
                  .getOnlineConfig().getMedalUrl(1,
                      profile.getBadgeType()),
              LocaleUtil.isChinese() ? "zh" :
                  "en")));
    } else if (AppResource.id.vgSearch == id) {
      EventTracker.onEvent(this,
          "teacher_homepage", "点击搜索");
      SearchCombineActivity.open(this);
    } else if (AppResource.id.tvFAQ == id) {
      EventTracker.onEvent(this,
          "teacher_homepage", "点击FAQ");
      // The teacher type is appended directly to the FAQ URL, with no separator added here.
      UrlRouter.INSTANCE.openUrl(this,
          HomePageUrls.kTeacherFAQ.url() +
              profile.getTeacherType(), new JsonBuilder());
    } else if (AppResource.id.tvNickname == id) {
      EventTracker.onEvent(this, "teacher_homepage", "老师等级点击");
      UrlRouter.INSTANCE.openUrl(this, HomePageUrls.kOfficialCourseTeacherRank.url() + profile.getTeacherType(), new JsonBuilder());
    } else if (AppResource.id.linearProbation == id) {
      // trackingJson exists only after the prepare-lesson panel has been shown; any exception from
      // it is swallowed so the dialog below still opens.
      try {
        trackingJson.put("action", "New teacher clicks banner tips");
        EventTracker.onEvent(this, "teacher_homepage", trackingJson.toString());
      } catch (Exception e) {

      }
      AlertDlg dialog = AlertDlg.show(profile.getProbationTitle(), profile.getProbationMessage(), this, null);
      if (dialog != null) {
        dialog.setConfirmText("OK").setCancelable(false).setMessageGravity(Gravity.CENTER)
            .setConfirmColor(AppResource.color.main_green);
      }

    }
  }

  /**
   * Only audited accounts toggle the pause state; everyone else is sent to the account info page.
   * wasPaused captures the state before the flip to choose the start or stop event label. With no
   * status manager it stays true: the start event is recorded and no state changes.
   */
  private void toggleTutoring() {
    if (profile.getAuditState() == AccountAuditState.kAuditThrough) {
      boolean wasPaused = true;

      ServicerStatusManager statusManager =
          AppInstances.getServicerStatusManager();
      if (null != statusManager) {
        wasPaused = statusManager.isPaused();
        statusManager.setPaused(!statusManager.isPaused());
      }

      if (wasPaused) {
        EventTracker.onEvent(this, "teacher_homepage", "点击开始接单");
      } else {
        EventTracker.onEvent(this, "teacher_homepage", "点击停止接单");
      }
    } else {
      EventTracker.onEvent(this, "teacher_homepage", "点击_完善信息");
      ARouter.getInstance().build("/teacher_setting/teacher/account/info").navigation();
    }
  }

  /**
   * The callback stores the URL and splits states into two groups. The first four states show an
   * advertisement and may enable the ranking entry. Every other state shows an apply-progress
   * panel whose icon depends on the state. A failed request falls back to the advertisement.
   */
  private void loadOfficialApply() {
    CountdownManager.INSTANCE.getOfficialApplyState(new CountdownManager.OfficialApplyCallback() {
      @Override
      public void onResult(@NotNull CountdownManager.OfficialApplyState state, @NonNull String tip, @NonNull String requirement, long time, String url) {
        officialTeacherUrl = url;

        if (state == CountdownManager.OfficialApplyState.Idle
            || state == CountdownManager.OfficialApplyState.Decline
            || state == CountdownManager.OfficialApplyState.DataUnComplete
            || state == CountdownManager.OfficialApplyState.Approved) {
          loadAdvertise();
          // && binds tighter than ||, so this reads as (audited and not official) or a non-empty
          // URL. Example: an unaudited account with a URL still enables ranking and rebuilds the
          // menus.
          if (profile.getAuditState() == AccountAuditState.kAuditThrough && !profile.isOfficial()
              || !TextUtils.isEmpty(officialTeacherUrl)) {
            rankingEnabled = true;
            fillMenuItems();
          }
        } else {
          if (state == CountdownManager.OfficialApplyState.Padding) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_padding);
          } else if (state == CountdownManager.OfficialApplyState.ToScheduleInterview) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_schedule);
          } else if (state == CountdownManager.OfficialApplyState.ToInterview) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_interview);
          } else if (state == CountdownManager.OfficialApplyState.ToExamination) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_exam);
          } else if (state == CountdownManager.OfficialApplyState.ToAddToList) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_sign);
          } else if (state == CountdownManager.OfficialApplyState.PaddingAfterInterView) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_interview_padding);
          } else if (state == CountdownManager.OfficialApplyState.UploadCertificate) {
            officialApplyIcon.setImageResource(AppResource.drawable.icon_official_apply_certification);
          }

          // The progress panel replaces the advertisement slot; the divider takes the content
          // background colour here, while loadAdvertise sets it to white.
          advertiseDivider.setVisibility(View.VISIBLE);
          advertiseDivider.setBackgroundResource(AppResource.color.bg_content);
          officialApplyView.setVisibility(View.VISIBLE);
          officialAdvertiseView.setVisibility(View.GONE);

          officialApplyView.setOnClickListener(v -> {
            EventTracker.onEvent(ServicerHomePageActivity.this, "teacher_homepage", "官方课申请状态点击（所有状态）");
            UrlRouter.INSTANCE.openRoute(ServicerHomePageActivity.this, url, new JsonBuilder());
          });
          applyStatusView.setText(tip);
          // The requirement text is a format string filled with the formatted time in
          // milliseconds, or with an empty string when the time is 0.
          applyTipView.setText(String.format(requirement, time == 0 ? ""
              : TimeFormatter.format(time * 1000)));
          // Rebuilds only when a URL arrived, so the official-teacher entry can appear in the
          // function grid.
          if (!TextUtils.isEmpty(officialTeacherUrl)) {
            fillMenuItems();
          }
        }
      }

      @Override
      public void onFailure() {
        loadAdvertise();
      }
    });
  }

  /**
   * Only audited official accounts can see the video intro row. It stays hidden when the route
   * service is missing or reports the feature disabled. It also stays hidden when
   * videoIntroEnabled was cleared by the prepare-lesson panel.
   */
  private void loadVideoIntro() {
    if (profile.getAuditState() != AccountAuditState.kAuditThrough || !profile.isOfficial()) {
      videoIntroContainer.setVisibility(View.GONE);
      return;
    }

    TeacherVideoStatusService service = (TeacherVideoStatusService) ARouter.getInstance().build("/teacher_setting/service/video/intro").navigation();
    if (service == null) {
      videoIntroContainer.setVisibility(View.GONE);
      return;
    }

    service.queryVideoStatus(account.getId(), (enabled, enableEdit) -> {
      if (!enabled) {
        videoIntroContainer.setVisibility(View.GONE);
        return null;
      }

      // Only edit states -1 and 2 show the row: -1 asks for an upload in green, and 2 reports a
      // failed edit in red. Any other value hides it. The lambda returns null because its callback
      // type expects a return value.
      if ((enableEdit == -1 || enableEdit == 2) && videoIntroEnabled) {
        videoIntroContainer.setVisibility(View.VISIBLE);

        if (enableEdit == -1) {
          videoIntroStatusView.setTextColor(DimenUtils.getColor(this, AppResource.color.main_green));
          videoIntroStatusView.setText(AppResource.string.video_intro_homepage_upload);
        } else {
          videoIntroStatusView.setTextColor(DimenUtils.getColor(this, AppResource.color.main_red));
          videoIntroStatusView.setText(AppResource.string.video_intro_edit_status_failed);
        }

        videoIntroContainer.setOnClickListener(v -> {
          onVideoIntroEdit(v);
        });
      } else {
        videoIntroContainer.setVisibility(View.GONE);
      }

      return null;
    });
  }

  void onVideoIntroEdit(View view) {
    UrlRouter.INSTANCE.openRoute(this, "/userinfo/teacher/videointro/edit", new JsonBuilder());
  }

  private void loadAdvertise() {
    // The divider colour is reset before the request, so it is white even when no advertisement
    // callback arrives.
    advertiseDivider.setBackgroundResource(AppResource.color.white);
    // A delivered advertisement takes the slot: the image is shown, the apply panel is hidden, and
    // a tap opens the advertisement's route.
    AdvertiseOperation.getAdvertise(advertise -> {
      officialAdvertiseView.setVisibility(View.VISIBLE);
      officialApplyView.setVisibility(View.GONE);
      advertiseDivider.setVisibility(View.VISIBLE);
      AppInstances.getImageLoader().loadImage(advertise.getImageUrl(), officialAdvertiseView);
      officialAdvertiseView.setOnClickListener(v -> {
        onAdvertiseClick(advertise, v);
      });
    });
  }

  void onAdvertiseClick(Advertise advertise, View v) {
    EventTracker.onEvent(this, "teacher_homepage", "官方招募广告点击");
    NavigationHelper.getInstance().open(ServicerHomePageActivity.this, advertise.getRoute());
  }

  /**
   * Status changes from the manager redraw the dot, the nickname suffix and the tutoring button.
   */
  @Override
  public void onStatusChanged(OnlineStatus status) {
    refreshStatusView();
  }

  @Override
  public void onEventMainThread(@NonNull ActionEvent event) {
    super.onEventMainThread(event);
    // A push connection change matters because refreshStatusView shows a connecting state whenever
    // the manager is online but push is not connected.
    if (PushReceiver.EventType.kPushConnectStateChange == event.getType()) {
      refreshStatusView();
    } else if (event.getType() == ChatEventType.kAppointmentMessage) {
      String last = (String) event.getData();
      JsonBuilder jb = new JsonBuilder();
      // Records the received appointment message with the current time in seconds, and flushes at
      // once instead of waiting for a later batch.
      jb.put("time", System.currentTimeMillis() / 1000);
      jb.put("message", (Object) last);
      EventRecorder.record("receive_appointment_message", jb);
      EventRecorder.flush();
    } else if (ScheduleEventType.kScheduleApplySuccess == event.getType()
        || ScheduleEventType.kClearCurrentDay == event.getType()
        || ScheduleEventType.kClearAllDays == event.getType()) {
      // Schedule changes can change whether appointments are enabled, so the appointment hint is
      // rechecked.
      refreshAppointmentVisibility();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every return to the screen reloads all async sections, and then refreshes online config and
    // emergency appointments. The home-page hint is applied to the function adapter, which
    // initViews has already created.
    refreshAll();

    AppInstances.getOnlineConfig().refresh();

    EmergencyAppointmentManager.getInstance().refresh();

    HomePageHintOperation.INSTANCE.checkHint(show -> {
      functionAdapter.setHomePageHint(show);
      return null;
    });
  }

  public void refreshAll() {
    profile.refresh();
    loadFreeTimeState();
    loadOfficialApply();
    // Reset before loadVideoIntro so each refresh re-evaluates the row; the prepare-lesson
    // response, arriving later, may clear it again and hide the row.
    videoIntroEnabled = true;
    loadVideoIntro();
    loadPrepareLesson();
    checkTeacherSchoolVersion();
    lastTalkQuery.refresh();
  }

  /**
   * Compares the stored version, "" when none was saved, with the latest one from the server. Any
   * difference marks the teacher school entry as updated and saves the new version, so the mark
   * appears once per new version. Example: first run stores "" and a latest of "3" marks it.
   * Failures are ignored.
   */
  private void checkTeacherSchoolVersion() {
    SharedPreferences sp = AppInstances.getCommonPreferences();
    String version = sp.getString("latest_teacher_school_version", "");

    TeacherSchoolOperation.INSTANCE.getLatestVersion(profile.isOfficial(), new TeacherSchoolOperation.VersionCallback() {
      @Override
      public void onSuccess(@NotNull String latestVersion) {
        if (!latestVersion.equals(version)) {
          functionAdapter.markTeacherSchoolUpdated();
          AppInstances.getCommonPreferences().edit().putString("latest_teacher_school_version", latestVersion).apply();
        }
      }

      @Override
      public void onFailure(@Nullable String error) {

      }
    });
  }

  private void loadFreeTimeState() {
    // Guest accounts skip both the live cast refresh and the free-time request.
    if (AppInstances.getAccount().isGuest()) {
      return;
    }

    liveCastTask.refresh();

    FreeTimeOperation.getLatestFreeTime(new FreeTimeOperation.Callback() {
      @Override
      public void onSuccess(long timestamp) {
        reserveTimestamp = timestamp;
        refreshReserveItem(timestamp);
      }

      @Override
      public void onFailure(String error) {
        // On failure the last stored timestamp is rechecked against today's date, so yesterday's
        // value is cleared even without new data.
        refreshReserveItem(reserveTimestamp);
      }
    });
  }

  /**
   * Only official accounts fetch the rating here, because fillMenuItems does not fill their
   * numeric rating. Only the first score is shown: above 0 it gets two decimals, and otherwise or
   * on failure "--".
   */
  private void loadRating() {
    if (profile == null) {
      return;
    }
    if (!profile.isOfficial()) {
      return;
    }
    RatingOperation.getRating(profile.getId(), new RatingOperation.RatingCallback() {
      @Override
      public void onSuccess(double score, double secondScore, int reviewCount) {
        if (score > 0) {
          ratingView.setText(String.format(Locale.getDefault(), "%.2f", score));
        } else {
          ratingView.setText("--");
        }
      }

      @Override
      public void onFailure(String error) {
        ratingView.setText("--");
      }
    });
  }

  @Override
  @SuppressLint("MissingSuperCall")
  public void onUserChanged() {
    // Account changes may fill in the signature or audio, so the prompt-or-notice choice is made
    // again.
    showCompleteInfoTip();
  }

  @Override
  public void onProfileUpdate() {
    // The adapters are notified first, and then fillMenuItems rebuilds both lists from the new
    // profile, which notifies them again through setItems.
    if (discoveryAdapter != null) {
      discoveryAdapter.notifyDataSetChanged();
    }
    if (functionAdapter != null) {
      functionAdapter.notifyDataSetChanged();
    }
    // Tags crash reports with this profile's id as a string.
    CrashReport.setUserId(Long.toString(profile.getId()));
    fillMenuItems();
    refreshNicknameDrawable();

    // Audited official accounts join the group with this id on every profile update.
    if (profile.getAuditState() == AccountAuditState.kAuditThrough && profile.isOfficial()) {
      AppInstances.getGroupManager().join(2638495L);
      AppInstances.getGroupManager().join(2638495L);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Removes the listeners added in registerListeners. The account is null-checked here, while
    // the profile is dereferenced directly.
    if (account != null) {
      account.removeUserChangeListener(this);
    }
    profile.unregisterOnProfileUpdateListener((AccountProfile.OnProfileUpdateListener) this);

    EmergencyAppointmentManager.getInstance().removeListener(this);

    ServicerStatusManager statusManager =
        AppInstances.getServicerStatusManager();

    if (statusManager != null) {
      statusManager.removeListener(
          this);
    }
  }

  @Override
  public void onEmergencyAppointment(EmergencyAppointment emergencyAppointment) {
    // The dialog is offered only while the activity is in the foreground. Confirming opens the
    // reserve list with table index 0.
    if (getBIsForeGround()) {
      OralCourseComingDialog.show(this, emergencyAppointment, true,
          confirmed -> {
            if (confirmed) {
              JsonBuilder builder = new JsonBuilder();
              builder.put("tableindex", 0);
              UrlRouter.INSTANCE.openRoute(this, "/reserve/list/:tableindex", builder);
            }
          });
    }
  }

  @Override
  public void onNotice(String dialogId, String content, String highlightText) {
    ServicerNoticeDlg dialog = ServicerNoticeDlg.Companion.getShowingDialog();

    // The highlight starts at the first occurrence of highlightText in content and spans its
    // length. Example: content "Class at 9" with highlight "9" gives start 9 and length 1.
    SpannableString spanContent = SpanUtils.highlight(content.indexOf(highlightText),
        highlightText.length(), content, DimenUtils.getColor(this, AppResource.color.c_ff5532));
    // A notice dialog already on screen is reused and only its content is replaced. Otherwise a
    // new one is created and shown, if create returns one.
    if (dialog != null) {
      dialog.setContent(dialogId, spanContent);
    } else {
      dialog = ServicerNoticeDlg.Companion.create(this);
      if (dialog != null) {
        dialog.setContent(dialogId, spanContent);
        dialog.show();
      }
    }
  }

  /**
   * Requests this teacher's prepare-lesson training. Any failure, unsuccessful result or exception
   * leaves the screen unchanged. The panel is shown only when isshow is true and the item list is
   * non-empty, and then the video intro row is hidden.
   */
  private void loadPrepareLesson() {
    JSONObject data = new JSONObject();
    try {
      data.put("teaid", AccountHolder.getAccount().getId());
      data.put("isreadyfornewlevel", true);
    } catch (JSONException ignored) {
    }

    ApiClient.post("/teacherapi/teachercommon/preparelessontrain/get", data, task -> {
      try {
        if (!task.result.success) {
          return;
        }

        Logger.e("task.m_result._data" + task.result.data.toString());
        JSONObject strTrainingPlanTodo = task.result.data.optJSONObject("ent");
        // The three panel views are looked up again inside the callback before use.
        prepareLessonLayout = (RelativeLayout) findViewById(AppResource.id.rlPrepareLesson);
        introduceTitleView = (TextView) findViewById(AppResource.id.tvIntroducetitle);
        officialScoreView = (TextView) findViewById(AppResource.id.tvOfficialscore);

        // The "ent" object from the response is mapped onto PrepareLessonTrain with Gson.
        PrepareLessonTrain prepareLessonTrain = new Gson().fromJson(strTrainingPlanTodo.toString(), PrepareLessonTrain.class);

        if (prepareLessonTrain.getIsshow() && prepareLessonTrain.getItems() != null && prepareLessonTrain.getItems().size() != 0) {
          prepareLessonLayout.setVisibility(View.VISIBLE);
          videoIntroEnabled = false;
          videoIntroContainer.setVisibility(View.GONE);
          // Counts items with a training score above 0. It is computed before the type filter
          // below, so removed items are counted too.
          int trialScore = 0;
          for (int i = 0; i < prepareLessonTrain.getItems().size(); i++) {
            if (prepareLessonTrain.getItems().get(i).getTrainscore() > 0) {
              trialScore++;
            }

            // only task types 100, 200 and 300 are shown
            if (prepareLessonTrain.getItems().get(i).getTasktype() != 100 && prepareLessonTrain.getItems().get(i).getTasktype() != 200 && prepareLessonTrain.getItems().get(i).getTasktype() != 300) {
              // Removing at i shifts the next item into slot i, so i is stepped back to check it.
              // Example: types [100, 400, 200] remove 400 at index 1, and 200 is then checked at
              // index 1.
              prepareLessonTrain.getItems().remove(i--);
            }
          }

          // This payload is shared by reference with the adapter, the probation banner click and
          // onPrepareLessonClick, which each add an action before sending it.
          trackingJson = new JSONObject();
          try {
            trackingJson.put("id", AccountHolder.getAccount().getId());
            trackingJson.put("type", prepareLessonTrain.getTeatype());
            trackingJson.put("denytrail", profile.getDenyTrial());
            trackingJson.put("stamp", System.currentTimeMillis() / 1000);
            trackingJson.put("carryout", prepareLessonTrain.getTraincompletestatus());
            trackingJson.put("trailscore", trialScore);
          } catch (JSONException e) {
          }

          introduceTitleView.setText(prepareLessonTrain.getIntroducetitle());
          // Underlines the introduction title to mark it as tappable.
          introduceTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
          introduceTitleView.getPaint().setAntiAlias(true);
          introduceTitleView.setOnClickListener(v -> {
            onPrepareLessonClick(prepareLessonTrain, v);
          });
          officialScoreView.setText("Official Score " + prepareLessonTrain.getTeascore() + "/" + prepareLessonTrain.getTotalscore());
          // The horizontal list shows the filtered items and receives the same tracking payload.
          prepareLessonAdapter = new PrepareLessonAdapter(this, prepareLessonTrain.getItems(), trackingJson);
          LinearLayoutManager layoutManager = new LinearLayoutManager(this);
          layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
          prepareLessonRecycler.setLayoutManager(layoutManager);
          prepareLessonRecycler.setAdapter(prepareLessonAdapter);
        } else {
          prepareLessonLayout.setVisibility(View.GONE);
        }
      } catch (Exception ignored) {
      }
    });
  }

  /**
   * Reached only from the listener set after trackingJson was built, so it is non-null here. Type
   * 100 and type 200 send different action labels, and any other type sends nothing. The training
   * dialog opens in every case.
   */
  void onPrepareLessonClick(PrepareLessonTrain prepareLessonTrain, View v) {
    try {
      if (prepareLessonTrain.getTeatype() == 100) {
        trackingJson.put("action", "New teacher clicks banner description");
        EventTracker.onEvent(this, "teacher_homepage", trackingJson.toString());
      } else if (prepareLessonTrain.getTeatype() == 200) {
        trackingJson.put("action", "Old teacher clicks banner description");
        EventTracker.onEvent(this, "teacher_homepage", trackingJson.toString());
      }
    } catch (JSONException e) {

    }
    PrepareLessonDlg.Companion.show(this, prepareLessonTrain);
  }

}
