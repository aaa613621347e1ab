/*
 * Shows a teacher's profile page. The activity is started with a RatingOwner in its intent and
 * fills the header from that object. It then reloads the profile from /profile/teacher/other/v2
 * and refreshes the header, call bar, tabs and child fragments from the parsed result. That one
 * profile object is shared with the fragments and the teacher cache, and menu actions and results
 * change its follow, block, remark, relation and frame fields in place. Setup needs initData to
 * run before getViews and initViews, because those read profile and the titles and fragments
 * arrays, which initData can shrink to one tab. Call session events, badge loading, a
 * once-per-account status prompt and an overflow menu all feed back into the same views.
 */
package cn.obvalia.talk.module.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.StickyNavLayout;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.ScheduleOption;
import cn.obvalia.talk.module.badge.OtherBadgeListActivity;
import cn.obvalia.talk.module.badge.manager.BadgeManager;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.call.service.CallService;
import cn.obvalia.talk.module.classroom.call.session.CallSession;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.homepage.photo.ServicerPhotoActivity;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.my.wallet.balance.WalletBalanceManager;
import cn.obvalia.talk.module.my.wallet.model.WalletInfo;
import cn.obvalia.talk.module.profile.block.BlockUserApi;
import cn.obvalia.talk.module.profile.dialog.ExperienceDialog;
import cn.obvalia.talk.module.profile.dialog.ServicerStatusDialog;
import cn.obvalia.talk.module.profile.follow.FollowersActivity;
import cn.obvalia.talk.module.profile.widgets.StatusView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.country.model.CountryInfo;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.obvalia.talk.profile.account.AuditStatus;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import core.analytics.event.type.EventType;
import core.talk.app.ColorRes2;
import core.talk.app.DrawableRes2;
import core.talk.app.DrawableRes3;
import core.talk.app.IdRes;
import core.talk.app.LayoutRes;
import core.talk.app.StringRes;
import core.talk.app.feature.level.OnlineStatusService;
import core.talk.app.feature.stat.EventTracker;
import core.talk.app.service.call.event.CallEvent;
import core.talk.app.service.call.event.CallState;
import core.talk.app.service.course.api.CourseLevelRequest;
import core.ui.res.util.DrawableUtils;

import lib.common.member.MemberInfo;
import lib.common.talk.badge.model.BadgeItem;
import lib.common.talk.share.dialog.ShareContent;
import lib.common.talk.share.dialog.ShareDialog;
import lib.common.talk.share.url.ShareUrl;
import lib.common.talk.teacher.follow.RatingManager;
import lib.common.talk.teacher.model.RatingOwner;
import lib.common.talk.teacher.model.TeacherPriceType;
import lib.common.talk.teacher.model.TeacherStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a router destination at /talk/profile/teacher. It also handles its own clicks for
 * the call bar, schedule button, medal and followers area.
 */
@Route(
        name = "老师详情页：示例英语版",
        path = "/talk/profile/teacher"
)
public class ServicerProfileActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The profile being viewed, read from the "profile" intent extra. It is updated in place by
   * loadProfile and by the menu actions, and the same instance is handed to both fragments.
   */
  RatingOwner profile;

  /**
   * A shared follow store keyed by user id. The follow button reads its state from here, not from
   * the profile, so updateProfileViews copies the profile's follow flag into it first.
   */
  RatingManager followManager;

  /**
   * Set from the "as_junior" extra. When true, the price area shows the good-rating rate and the
   * call bar is hidden, as in the junior app.
   */
  private boolean asJunior;

  private StickyNavLayout stickyNavLayout;
  private StatusView statusView;
  private TextView followButton;
  private TextView priceView;
  private TextView priceBottomView;
  private TextView photoCountView;
  private TextView messageButton;
  private PictureView avatarView;
  private PictureView medalView;
  private TextView nicknameView;
  private TextView countryView;
  private TextView serviceTimeView;
  private TextView frameView;
  TextView followersView;
  private TextView titleView;
  private TextView officialTeacherView;
  private TextView callStatusView;
  private TextView scheduleView;
  private View bottomBarView;
  private View callStatusLayout;
  private ImageView teacherLevelView;

  /**
   * Used both as the SharedPreferences file name and as the key inside it. initData appends the
   * current user id, so the status prompt is tracked once per account.
   */
  private String promptKey = "has_shown_prompt";

  private ViewPagerIndicator indicator;
  private ViewPagerFixed viewPager;
  private q pagerAdapter;
  private ArrayList<BadgeItem> badges = new ArrayList<>();
  /**
   * Last colorbar string from the profile response. Together with a non-empty frame text, it
   * decides whether the free-call label, the frame badge and the extra call tracking event apply.
   */
  private String colorbar = "";

  /**
   * Tab labels, two by default (homepage and lessons). initData replaces this with a one-element
   * array in the junior app, and loadProfile may later append a lesson count to the second label.
   */
  private String[] titles = new String[2];
  private ShareDialog shareManager;

  // Relation values sent to /favorite/favorite/v2
  private enum FavouriteAction {
    kSetFavourite(1),
    kCancelFavourite(2),
    kUnFavourite(3);

    /**
     * Integer written as the "relation" field of the favourite request.
     */
    private int value;

    private FavouriteAction(int value) {
      this.value = value;
    }
  }

  /**
   * Parallel to titles and built from its starting length of two. initData reallocates it when
   * titles shrinks, and getViews fills it, so the pager adapter can index it with the same
   * positions as titles.
   */
  private Fragment[] fragments = new Fragment[titles.length];

  /**
   * Requests the badge list for this teacher. The callback stores the list for the medal click and
   * passes it to the first tab's fragment, which was created in getViews with whatever list
   * existed then, usually the empty initial one.
   */
  private void loadBadges() {
    BadgeManager.requestBadges(profile.getId(), new BadgeManager.BadgesCallback() {
      @Override
      public void onBadges(int code, ArrayList<BadgeItem> result) {
        // The response can arrive after the activity is gone, so it is dropped rather than
        // touching fragments or fields.
        if (isDestroy()) {
          return;
        }
        badges = result;
        if (fragments.length > 0 && fragments[0] != null && fragments[0] instanceof CommentDeleteResultCallback) {
          CommentDeleteResultCallback fragment = (CommentDeleteResultCallback) fragments[0];
          fragment.setBadges(result);
        }
      }
    });
  }

  /**
   * Fills the header from the current profile. It runs once in initViews with the intent data and
   * again after loadProfile parses the server copy, so every view it sets must be safe to
   * overwrite.
   */
  private void updateProfileViews() {
    if (BaseApp.isJuniorApp() || asJunior) {
      // The rate is multiplied by 10 (1000/100) before formatting. For example, a value of 9.5 is
      // shown as "95.0%".
      priceView.setText(String.format(Locale.getDefault(), "%.1f%%", profile.getGoodRatingRate() * 1000 / 100));
      priceBottomView.setText(
          getString(StringRes.good_rating_rate));
    } else {
      priceView.setText(profile.getPriceText());
      priceBottomView.setText(getString(StringRes.price_unit));
    }
    // Someone viewing their own profile sees a picture label instead of a photo count.
    if (profile.getId() == AppInstances.getAccount().getUserId()) {
      photoCountView.setText(getString(StringRes.activity_servicer_picture));
    } else {
      photoCountView.setText(
          getString(StringRes.activity_servicer_photo_count, profile.getPhotoCount()));
    }

    AppInstances.getImageLoader().loadAvatar(profile.getAvatarUrl(), avatarView, DrawableRes3.default_avatar);

    statusView.setData(profile.getStatus());

    nicknameView.setText(profile.getDisplayName());
    // The country stays hidden unless the profile's code matches a known country. The first match
    // shows that country's Chinese or English name, depending on the device language.
    countryView.setVisibility(View.GONE);
    if (!TextUtils.isEmpty(profile.getCountryCode())) {
      for (CountryInfo countryInfo : AppInstances.getCountryManager().getCountries()) {
        if (countryInfo.getCode().equals(profile.getCountryCode())) {
          countryView.setVisibility(View.VISIBLE);
          countryView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableRes3.white_point), null, null, null);
          countryView.setText(AndroidVersion.isChinese() ? countryInfo.getChineseName() : countryInfo.getEnglishName());
          break;
        }
      }
    }

    serviceTimeView.setText(profile.getServiceTime());
    followersView.setText(String.format(Locale.getDefault(), "%d", profile.getFollowerCount()));
    // Copies the server's follow flag into the shared follow manager so that updateFollowButton
    // and the follow click both see the same state.
    if (profile.isFollowed()) {
      followManager.markFollowed(profile.getId());
    } else {
      followManager.markUnfollowed(profile.getId());
    }

    if (profile.isOfficialTeacher()) {
      officialTeacherView.setVisibility(View.VISIBLE);
    } else {
      officialTeacherView.setVisibility(View.GONE);
    }

    updateFollowButton();

    // The title is shown only for a profile whose audit has passed. Otherwise a fixed notice takes
    // its place.
    if (profile.getAuditStatus() == AuditStatus.kAuditThrough) {
      titleView.setText(profile.getTitle());
    } else {
      titleView.setText(getString(StringRes.servicer_profile_audit_not_passed3));
    }
    ImageView imvBlur = findViewById(IdRes.imvBlur);
    imvBlur.setImageDrawable(DrawableUtils.getDrawable(this, DrawableRes2.profile_header_bg));
  }

  /**
   * Returns true in only one case: the servicer app viewing the user's own profile before its
   * audit has passed. In that case the "more" icon is never set and menu clicks are ignored.
   */
  private boolean shouldHideMoreMenu() {
    if (profile.getAuditStatus() == AuditStatus.kAuditThrough) {
      return false;
    }
    if (!BaseApp.isServicer()) {
      return false;
    }

    if (AppInstances.getAccount().getUserId() == profile.getId()) {
      return true;
    }
    return false;
  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.activity_servicer_profile;
  }

  /**
   * @param context       context
   * @param profile       profile
   * @param courseChannel 用于记录统计页面
   * @param asJunior      是否以学生身份访问老师页面
   */
  public static void start(final Context context, final MemberInfo profile,
                           CourseChannel courseChannel, boolean asJunior) {
    RatingOwner teacher = new RatingOwner(profile);
    Intent intent = new Intent(context, ServicerProfileActivity.class);
    intent.putExtra("profile", teacher);
    intent.putExtra("as_junior", asJunior);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    if (courseChannel != null) {
      AppInstances.getPreferences().edit()
          .putInt("server_profile_course_channel", courseChannel.getValue())
          .apply();
    } else {
      AppInstances.getPreferences().edit()
          .putInt("server_profile_course_channel",
              CourseChannel.kServicerProfile.getValue())
          .apply();
    }

    EventTracker.track(context, "teacher_profile", "页面进入");

    context.startActivity(intent);
  }

  /**
   * Opens the schedule table for this teacher. A category of kAll with times 0 and 0 and an empty
   * lesson is used throughout this class for an unfiltered booking.
   */
  private void openAppointment(CourseCategory category, long startTime, long endTime, String selectedLesson) {
    ScheduleOption scheduleOption = new ScheduleOption(profile);
    scheduleOption.startTime = startTime;
    scheduleOption.endTime = endTime;
    scheduleOption.category = category;
    scheduleOption.selectedLesson = selectedLesson;
    OtherScheduleTableActivity.start(this, scheduleOption);
  }


  /**
   * Posts the teacher id and relation value, showing a loading dialog until the reply. On success,
   * the relation from the reply replaces the profile's own value, and the toast is chosen from the
   * new online-notice state. This means the menu label on its next opening reflects what the
   * server returned.
   */
  private void updateFavourite(final int action) {
    JSONObject json = new JSONObject();
    try {
      json.put("teacher_id", profile.getId());
      json.put("relation", action);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    LoadingDialogUtil.show(this, true);
    HttpRequester.post(this, "/favorite/favorite/v2",json,
        response -> {
          LoadingDialogUtil.dismiss(this);
          if (response.body.success) {
            if (response.body.data != null && response.body.data.has("relation")) {
              profile.setRelation(response.body.data.optInt("relation"));
              if (profile.isOnlineNotifyEnabled()) {
                ToastUtil.show(AndroidVersion.isChinese() ? "老师上线后会通知你" : "You will get notice when teacher is online");
              } else {
                ToastUtil.showSuccess(AndroidVersion.isChinese() ? "取消通知成功" : "Canceled the notice");
              }
            }
          } else {
            ToastUtil.show(response.body.message());
          }
        });
  }

  /**
   * Decides between the frame label and the medal. The frame text is cleared when the colorbar is
   * empty or when the profile's colorbar value, minus 0.1 and rounded to two decimals, is still
   * above zero. For example, 0.25 gives 0.15 and clears the frame, while 0.1 or 0.104 gives 0 and
   * keeps it. Clearing it also removes the free-call label in updateCallStatusView.
   */
  private void updateColorbarFrame(String colorbar) {
    this.colorbar = colorbar;
    int colorbarFrameDuration = 10;
    if (TextUtils.isEmpty(colorbar) || ((int) Math.round((profile.getColorbarValue() - colorbarFrameDuration / 100.0f) * 100) / 100.0f) > 0) {
      profile.setFrameText(null);
    }

    if (!TextUtils.isEmpty(profile.getFrameText()) && !TextUtils.isEmpty(colorbar)) {
      medalView.setVisibility(View.GONE);
      frameView.setVisibility(View.VISIBLE);
      frameView.setText(profile.getFrameText());
    } else {
      // Without a frame, the medal is shown if the profile has one, looked up from the medal
      // center by the profile's medal id. Otherwise both views are hidden.
      if (profile.hasMedal()) {
        frameView.setVisibility(View.GONE);
        medalView.setVisibility(View.VISIBLE);
        medalView.setData(profile.getMedalPicture(this,
            AppInstances.getMedalCenter().getMedal(1, profile.getMedalId())));
      } else {
        frameView.setVisibility(View.GONE);
        medalView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Uses the follow manager rather than the profile as the source of truth. This lets a follow
   * toggled by the button's callback be redrawn without reloading the profile.
   */
  final void updateFollowButton() {
    if (followManager.isFollowed(profile.getId())) {
      followButton.setBackgroundResource(DrawableRes2.servicer_profile_unfollow);
      if (profile.isFollowedEachOther()) {
        followButton.setText(getString(StringRes.already_followed_each_other));
      } else {
        followButton.setText(getString(StringRes.already_followed));
      }
    } else {
      followButton.setBackgroundResource(DrawableRes2.servicer_profile_follow);
      followButton.setText(getString(StringRes.favourite));
    }
  }

  @Override
  protected void getViews() {
    shareManager = new ShareDialog(this);
    this.stickyNavLayout = (StickyNavLayout) findViewById(IdRes.sklContent);
    this.avatarView = (PictureView) findViewById(IdRes.pvAvatar);
    this.statusView = (StatusView) findViewById(IdRes.vStatus);
    this.followButton = (TextView) findViewById(IdRes.tvFollow);
    this.medalView = (PictureView) findViewById(IdRes.imvMedal);
    this.messageButton = (TextView) findViewById(IdRes.ivMessage);
    this.photoCountView = (TextView) findViewById(IdRes.tvPhotoCount);
    this.nicknameView = (TextView) findViewById(IdRes.tvNickname);
    countryView = (TextView) findViewById(IdRes.tvCountry);
    priceView = (TextView) findViewById(IdRes.tvPrice);
    priceBottomView = (TextView) findViewById(IdRes.tvPriceBottom);
    serviceTimeView = (TextView) findViewById(IdRes.tvServiceTime);
    followersView = (TextView) findViewById(IdRes.tvFollowers);
    callStatusView = (TextView) findViewById(IdRes.tvCallStatus);
    scheduleView = (TextView) findViewById(IdRes.tvSchedule);
    callStatusLayout = findViewById(IdRes.vgCallStatus);
    bottomBarView = findViewById(IdRes.vgBottomBar);
    officialTeacherView = (TextView) findViewById(IdRes.tvRendaVelTeacher);
    titleView = (TextView) findViewById(IdRes.tvTitle);
    frameView = (TextView) findViewById(IdRes.tvFrame);
    teacherLevelView = (ImageView) findViewById(IdRes.imvTeacherLevel);
    indicator = (ViewPagerIndicator) findViewById(IdRes.id_stickynavlayout_indicator);
    viewPager = (ViewPagerFixed) findViewById(IdRes.id_stickynavlayout_viewpager);
    if (titles.length < 2) {
      indicator.setVisibility(View.GONE);
    }
    if (fragments.length > 0) {
      fragments[0] = CommentDeleteResultCallback.newInstance(profile, badges);
    }
    if (fragments.length > 1) {
      fragments[1] = LessonFragment.newInstance(profile);
    }
  }

  @Override
  protected boolean initData() {
    promptKey += AppInstances.getAccount().getUserId();
    Serializable serializable = getIntent().getSerializableExtra("profile");
    asJunior = getIntent().getBooleanExtra("as_junior", false);
    if (serializable instanceof RatingOwner) {
      profile = (RatingOwner) serializable;
    } else {
      return false;
    }

    followManager = AppInstances.getFollowManager();

    // In the junior app only the homepage tab exists. Both arrays are reallocated together so that
    // the adapter count and item lookup stay aligned.
    if (BaseApp.isJuniorApp()) {
      titles = new String[1];
      fragments = new Fragment[titles.length];
    }

    if (titles.length > 0) {
      titles[0] = getString(StringRes.servicer_profile_title_homepage);
    }
    if (titles.length > 1) {
      titles[1] = getString(StringRes.lessons);
    }
    return true;
  }

  @Override
  protected void initViews() {
    if (getMNavBar() != null) {
      getMNavBar().setRightImageResource(0);
    }
    updateProfileViews();
    updateCallStatusView();

    indicator.setTitles(titles);
    // The red point marks the lessons tab until that tab is first reached. The preference is
    // cleared by the page-change listener in registerListeners.
    if (AppInstances.getPreferences().getBoolean("servicer_profile_lesson_table", true)
        && fragments.length == 2) {
      indicator.setRedPointPosition(1);
    }
    indicator.setIndicatorColor(getResources().getColor(
        ColorRes2.main_yellow));

    // The count comes from titles and the items from fragments. Because initData resizes both
    // together, every position below the count has a fragment.
    pagerAdapter = new q(getSupportFragmentManager()) {

      @Override
      public int getCount() {
        return titles.length;
      }

      @Override
      public Fragment getItem(int position) {
        return fragments[position];
      }
    };
    if (BaseApp.isJuniorApp()) {
      findViewById(IdRes.vgServiceTime).setVisibility(View.GONE);
      findViewById(IdRes.viewDivider).setVisibility(View.VISIBLE);
    }

    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0, true);
    // On immersive devices, the nickname row is pushed down by the status bar height so it is not
    // drawn under the bar.
    if (FeatureFlags.DeviceInfo.supportsImmersion()) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(IdRes.vgStateNickname).getLayoutParams();
      if (layoutParams != null) {
        layoutParams.topMargin = AndroidVersion.getStatusBarHeight(this);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (103 == requestCode && resultCode == RESULT_OK) {
      EventTracker.track(this, "teacher_profile", "拉黑成功");
      profile.setBlocked(true);
    } else if (102 == requestCode && RESULT_OK == resultCode && null != data) {
      if (data.hasExtra("remark")) {
        profile.setRemark(data.getStringExtra("remark"));
        nicknameView.setText(profile.getDisplayName());
      }
    }
  }

  @AutoClick
  @Override
  public void onClick(View view) {
    ClickTracker.trackClick(view);
    if (IdRes.vgCallStatus == view.getId()) {
      // Starts a call with this teacher. The extra tracking event fires only when the free-call
      // frame is in effect, which uses the same test as the free label in updateCallStatusView.
      CallService.instance.startCall(this, profile, 1, null);
      EventTracker.track(this, "teacher_profile", "点击开始通话");
      if (!TextUtils.isEmpty(profile.getFrameText()) && !TextUtils.isEmpty(colorbar)) {
        EventTracker.track(this, "teacher_profile", "点击开始通话10分钟优惠");
      }
    } else if (IdRes.vgFollowers == view.getId()) {
      FollowersActivity.startWithProfile(this, profile.getFollowerCount(), profile);
    } else if (IdRes.tvSchedule == view.getId()) {
      // Asks for the courses bought with this teacher. A failure or an empty list goes straight to
      // an unfiltered booking, and only a non-empty list shows the choice sheet.
      CourseLevelRequest.request(profile.getId(), new CourseLevelRequest.CourseLevelCallback() {
        @Override
        public void onFailure(String msg) {
          openAppointment(CourseCategory.kAll, 0, 0, "");
        }

        @Override
        public void onSuccess(ArrayList<CourseBuyInfo> list, long price) {
          if (list.isEmpty()) {
            openAppointment(CourseCategory.kAll, 0, 0, "");
          } else {
            EventTracker.track(ServicerProfileActivity.this, "teacher_profile", "预约选择弹出");
            showScheduleDialog(list, price);
          }
        }
      });
    } else if (IdRes.imvMedal == view.getId()) {
      EventTracker.track(this, "teacher_profile", "点击老师标识");
      // Passes the current badge list, which stays empty if loadBadges has not returned yet.
      OtherBadgeListActivity.start(this, badges, profile);
    }
  }


  /**
   * Lists one entry per purchased course with ids 0 to n-1, then a final direct-booking entry with
   * id n that carries the formatted price. For example, with two courses, entries 0 and 1 book
   * those courses and entry 2 books without a course filter.
   */
  private void showScheduleDialog(final ArrayList<CourseBuyInfo> courseList, final long price) {
    ArrayList<XCEditSheet.EditItem> sheetItems = new ArrayList<>();
    for (int i = 0; i < courseList.size(); i++) {
      sheetItems.add(new XCEditSheet.EditItem(i, courseList.get(i).getCourse().getName()));
    }
    sheetItems.add(new XCEditSheet.EditItem(courseList.size(),
        getString(StringRes.servicer_profile_schedule_dlg_appointment,
            getString(StringRes.money_unit, TimeFormatter.format(price)))));
    XCEditSheet.show(this, getString(StringRes.servicer_profile_schedule_dlg_title),
        sheetItems, selectedPosition -> {
          if (selectedPosition < courseList.size()) {
            openAppointment(courseList.get(selectedPosition).getCategory(),
                courseList.get(selectedPosition).getStartTime(),
                courseList.get(selectedPosition).getEndTime(),
                "");
            EventTracker.track(
                ServicerProfileActivity.this,
                "teacher_profile",
                "选择课程预约");
          } else {
            EventTracker.track(
                ServicerProfileActivity.this,
                "teacher_profile",
                "选择直接预约");
            openAppointment(CourseCategory.kAll, 0, 0, "");
          }
        });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isDestroy()) return;

    loadProfile();
    loadBadges();
    showExperienceDialog();
  }

  /**
   * A one-shot flag set elsewhere. It is cleared before the balance request, so the dialog is
   * attempted at most once per setting, and only a balance of zero or less shows it. A failed
   * request is ignored.
   */
  private void showExperienceDialog() {
    if (!PreferenceUtils.getBoolean("ShowEndExperienceDialog", false)) {
      return;
    }
    PreferenceUtils.putBoolean("ShowEndExperienceDialog", false);
    WalletBalanceManager.requestBalance(new WalletBalanceManager.BalanceCallback() {
      @Override
      public void onSuccess(double balance, @Nullable WalletInfo walletInfo) {
        if (balance <= 0) {
          EventTracker.track(ServicerProfileActivity.this, "new_free_talk_event", "活动-通话结束后老师弹窗_活动-通话结束后老师弹窗");
          ExperienceDialog.show(ServicerProfileActivity.this, profile);
        }
      }


      @Override
      public void onFailure(String msg) { }
    });
  }

  @Override
  public void onEventMainThread(@NonNull EventMessage msg) {
    super.onEventMainThread(msg);

    if (CallEvent.kSessionUpdate == msg.getType()) {
      updateCallStatusView();
      // Once no session remains, the status goes back to the one the profile reported.
      if (AppInstances.getCallManager().getCurrentSession() == null) {
        statusView.setData(profile.getStatus());
      }
    }
  }

  @Override
  protected void onNavBarRightViewClick() {
    if (shouldHideMoreMenu()) {
      return;
    }
    EventTracker.track(this, "teacher_profile", "点击右上角“更多”");
    ArrayList<String> menus = new ArrayList<>();

    if (profile.getAuditStatus() == AuditStatus.kAuditThrough) {
      String share = getString(StringRes.servicer_profile_share);
      menus.add(share);
    }

    // The notify and block labels are captured here so the click handler can match the tapped key
    // against the exact labels shown. Which action runs is then decided from the profile's current
    // state.
    String notify = profile.isOnlineNotifyEnabled() ?
        getString(StringRes.servicer_profile_cancel_notify) :
        getString(StringRes.servicer_profile_notify);
    if (!BaseApp.isServicer()) {
      menus.add(notify);
    }

    String block = getString(profile.isBlocked() ?
        StringRes.unblock : StringRes.block);
    if (AppInstances.getAccount().getUserId() != profile.getId()) {
      menus.add(getString(StringRes.set_alias));
      menus.add(block);
    }

    // Items are matched by their visible text, so the share and alias keys are compared against
    // freshly loaded strings. Each branch acts on the shared profile object.
    XCActionSheet actionSheet = XCActionSheet.show(this, menus, key -> {
      if (key.equals(getString(StringRes.servicer_profile_share))) {
        EventTracker.track(this, "teacher_profile", "点击分享");
        // The share URL template receives the teacher id followed by the current user id twice.
        // The share content also carries the full profile JSON.
        shareManager.setShareInfo("推荐老师", ShareDialog.formatTitle(profile.getName()),
            String.format(Locale.getDefault(),
                ShareUrl.kTeacherShareBaseUrl.url(),
                profile.getId(),
                AppInstances.getAccount().getUserId(),
                AppInstances.getAccount().getUserId()),
            profile.getBriefIntro(this).getText(),
            profile.getAvatarUrl(),
            false);
        shareManager.setShareContent(new ShareContent(EventType.kShareTeacher, profile.toJson().toString()));
        shareManager.show(getString(StringRes.share), true);
      } else if (key.equals(notify)) {
        if (profile.isOnlineNotifyEnabled()) {
          EventTracker.track(this, "teacher_profile", "点击取消上线通知");
          updateFavourite(FavouriteAction.kCancelFavourite.value);
        } else {
          EventTracker.track(this, "teacher_profile", "点击上线通知我");
          updateFavourite(FavouriteAction.kSetFavourite.value);
        }
      } else if (key.equals(block)) {
        if (profile.isBlocked()) {
          BlockUserApi.unblock(this, profile.getId(), response -> {
            LoadingDialogUtil.dismiss(this);
            if (response.body.success) {
              ToastUtil.showSuccess(getString(StringRes.unblock_success));
              EventTracker.track(this, "teacher_profile", "取消拉黑成功");
              profile.setBlocked(false);
            } else {
              ToastUtil.show(response.body.message());
            }
          });
        } else {
          // In the servicer app, blocking goes through SetBlackActivity with request code 103, and
          // the result is handled in onActivityResult. Elsewhere it is blocked directly with an
          // empty reason.
          if (BaseApp.isServicer()) {
            SetBlackActivity.startForResult(this, profile, 103);
          } else {
            BlockUserApi.block(this, profile, "", response -> {
              LoadingDialogUtil.dismiss(this);
              if (response.body.success) {
                ToastUtil.showSuccess(getString(StringRes.block_success));
                EventTracker.track(this, "teacher_profile", "拉黑成功");
                profile.setBlocked(true);
              } else {
                ToastUtil.show(response.body.message());
              }
            });
          }
        }
      } else if (key.equals(getString(StringRes.set_alias))) {
        RemarkUserActivity.start(this, profile, 102);
      }
    });
    actionSheet.setSupportImmersion(FeatureFlags.DeviceInfo.supportsImmersion());
  }

  /**
   * Shows the status dialog only the first time for this account. The flag is written before the
   * dialog opens, so it counts as shown even if the dialog returns null.
   */
  private void showStatusDialog() {
    SharedPreferences prefs = getSharedPreferences(promptKey, MODE_PRIVATE);
    if (!prefs.getBoolean(promptKey, false)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(promptKey, true);
      editor.apply();

      ServicerStatusDialog dialog = ServicerStatusDialog.showDialog(this, confirmed -> { });
      if (null != dialog) {
        dialog.bind(profile);
      }
    }
  }

  /**
   * Refreshes the profile from the server. On success it parses the reply into the same profile
   * instance, so the fragments, the cache and later clicks all see the new data.
   */
  private void loadProfile() {
    JSONObject params = new JSONObject();
    try {
      params.put("user_id", profile.getId());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    LoadingDialogUtil.show(this, true);
    HttpRequester.post(this, "/profile/teacher/other/v2", params,
        response -> {
          LoadingDialogUtil.dismiss(this);
          if (response.body.success) {
            profile.parse(response.body.data);
            followersView.setText(String.format(Locale.getDefault(),
                "%d", profile.getFollowerCount()));
            // Runs before the header and call-bar refresh because it may clear the frame text,
            // which updateCallStatusView reads to choose the free-call label.
            updateColorbarFrame(response.body.data.optString("colorbar"));
            updateProfileViews();

            if (fragments.length > 0 && fragments[0] != null && fragments[0] instanceof CommentDeleteResultCallback) {
              CommentDeleteResultCallback deleteResultCallback = (CommentDeleteResultCallback) fragments[0];
              deleteResultCallback.setProfile(profile);
            }
            if (fragments.length > 1 && fragments[1] != null && fragments[1] instanceof LessonFragment) {
              LessonFragment fragment = (LessonFragment) fragments[1];
              fragment.setProfile(profile);
            }

            showStatusDialog();
            updateCallStatusView();
            listenOnlineStatus();
            // When the teacher has lessons, the count is appended to the second tab's label, for
            // example the lessons label followed by "(3)". The indicator is then given the new
            // titles.
            if (profile.getLessonCount() > 0 && titles.length > 1) {
              titles[1] = getString(StringRes.lessons) + "(" + profile.getLessonCount() + ")";
              indicator.setTitles(titles);
            }
            AppInstances.getTeacherCache().update(profile);
            // Only now does the "more" icon appear, unless shouldHideMoreMenu rules it out for
            // this viewer.
            if (getMNavBar() != null && !shouldHideMoreMenu()) {
              getMNavBar().setRightImageResource(
                  DrawableRes3.more_white);
            }
          } else {
            ToastUtil.show(response.body.message());
          }
        });
  }

  /**
   * Only the servicer app queries the teacher level icon. A result is applied only if it is for
   * this profile's id and gives a non-zero resource, and any other outcome hides the icon.
   */
  private void listenOnlineStatus() {
    if (BaseApp.isServicer()) {
      OnlineStatusService.instance.queryTeacherLevel(profile.getTeacherLevel(), profile.getId(), new OnlineStatusService.OnlineStatusListener() {
        @Override
        public void onResult(long userId, int resourceId) {
          if (isDestroy()) {
            return;
          }
          if (userId == profile.getId() && resourceId != 0) {
            teacherLevelView.setVisibility(View.VISIBLE);
            teacherLevelView.setImageResource(resourceId);
          } else {
            teacherLevelView.setVisibility(View.GONE);
          }
        }

        @Override
        public void onFailure(@NotNull String reason) {
          teacherLevelView.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * The bottom call bar is hidden in the servicer app, the junior app and junior-visitor mode.
   * Otherwise the label is chosen in priority order: free frame, first-time benefit or
   * first-discount price, special price, then the plain start-call text.
   */
  private void updateCallStatusView() {
    if (BaseApp.isServicer() || asJunior || BaseApp.isJuniorApp()) {
      bottomBarView.setVisibility(View.GONE);
      return;
    }
    bottomBarView.setVisibility(View.VISIBLE);

    CallSession session = AppInstances.getCallManager().getCurrentSession();
    String callStatus;
    if (!TextUtils.isEmpty(profile.getFrameText()) && !TextUtils.isEmpty(colorbar)) {
      callStatus = getString(StringRes.servicer_profile_call_free);
    } else if (profile.hasFirstTimeBenefit() || profile.getPriceType() == TeacherPriceType.kFirstDiscount) {
      callStatus = getString(StringRes.first_time_benefit, profile.getBenefitPrice());
    } else if (profile.getPriceType() == TeacherPriceType.kSpecPrice) {
      callStatus = getString(StringRes.servicer_profile_your_own_price, profile.getBenefitPrice());
    } else {
      callStatus = getString(StringRes.servicer_profile_activity_start_call);
    }

    // With no session, the price label is shown, and the frame badge is hidden for a teacher who
    // is offline or busy. A session in the sending or waiting state shows the calling text, and
    // any other state shows the in-call text.
    if (session == null) {
      callStatusView.setText(callStatus);
      if (profile.getStatus() == TeacherStatus.kOffline ||
          profile.getStatus() == TeacherStatus.kBusy) {
        frameView.setVisibility(View.GONE);
      }
    } else if (CallState.kSendingCall == session.getState() ||
        CallState.kWaitingCallAnswer == session.getState()) {
      callStatusView.setText(getString(StringRes.call_session_status_calling));
    } else {
      callStatusView.setText(getString(StringRes.call_session_status_in_call));
      // During an active call the teacher is shown as busy. The session-update event resets this
      // to the profile's status once the session ends.
      statusView.setData(TeacherStatus.kBusy);
    }
  }

  @Override
  protected void registerListeners() {
    callStatusLayout.setOnClickListener(this);
    scheduleView.setOnClickListener(this);
    medalView.setOnClickListener(this);
    findViewById(IdRes.vgFollowers).setOnClickListener(this);
    // Ignores indicator taps beyond the adapter's page count, which can happen when only one tab
    // exists.
    indicator.setOnItemClick(position -> {
      if (pagerAdapter.getCount() > position) {
        viewPager.setCurrentItem(position, true);
      }
    });
    messageButton.setOnClickListener(v -> {
      ChatActivity.startWithUser(ServicerProfileActivity.this, profile);
      EventTracker.track(this, "teacher_profile", "点击私信");
    });
    avatarView.setOnClickListener(v -> {
      EventTracker.track(this, "teacher_profile", "点击老师头像");
      Logger.d("teacher_profile：点击老师头像");
      ServicerPhotoActivity.startForResult(
          ServicerProfileActivity.this,
          new MemberInfo(profile),
          profile.getPhotos(),
          "teacher_photos",
          "页面进入",
          101);
    });

    // Toggles the follow state held by the follow manager and shows a loading dialog. The state
    // before the toggle is passed to FollowResultCallback together with this activity.
    followButton.setOnClickListener(view -> {
      LoadingDialogUtil.show(this, true);
      boolean currentState = followManager.isFollowed(profile.getId());
      boolean isLike = !currentState;
      followManager.follow(isLike, profile.getId(), new FollowResultCallback(this, currentState));
    });
    viewPager.b(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {
        // Keeps the indicator's underline in step with the pager's scroll offset.
        indicator.scroll(i, v);
      }

      @Override
      public void P2(int i) {
        // When this callback gets page 1 (the lessons tab), it clears the one-time preference and
        // removes the red point that initViews placed.
        if (i == 1) {
          if (AppInstances.getPreferences().getBoolean(
              "servicer_profile_lesson_table", true)) {
            AppInstances.getPreferences().edit().putBoolean("servicer_profile_lesson_table", false)
                .apply();
          }

          indicator.setRedPointPosition(-1);
        }
      }

      @Override
      public void y2(int i) {

      }
    });
    // The nav bar is shown only while the top of the sticky layout is visible, and is hidden once
    // the header has scrolled away.
    stickyNavLayout.setOnTopVisibilityChangedListener(new StickyNavLayout.OnTopVisibilityChangedListener() {
      @Override
      public void onTopVisibilityChanged(boolean topVisibility) {
        if (getMNavBar() == null) {
          return;
        }
        if (topVisibility) {
          getMNavBar().setVisibility(View.VISIBLE);
        } else {
          getMNavBar().setVisibility(View.GONE);
        }
      }
    });
  }

}
