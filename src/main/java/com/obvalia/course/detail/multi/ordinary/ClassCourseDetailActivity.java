/*
 * Shows one class-type course, lets the student pick a class and buy it or join a group buy, and
 * gives the course owner an action sheet for managing it. The Course comes in the launch intent.
 * loadCourseDetail fetches the server detail, and onDetailLoaded parses it into that course, the
 * selected class, the teacher profile, the courseware list and group-buy info, then redraws each
 * page section. Picking a class in the adapter calls onCourseClassSelected, which drives
 * refreshBuyButtons; that in turn may fetch or join a group buy before showing prices. Most
 * methods share the fields course, courseClass, extendPrice, groupBuyInfo and groupBuyId, and
 * assume the detail has loaded before a buy button is used.
 */
package com.obvalia.course.detail.multi.ordinary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.obvalia.picture.ShowBigPictureActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.course.CoursePhotoActivity;
import com.obvalia.course.CourseStudentActivity;
import com.obvalia.course.ImagePageAdapter;
import com.obvalia.course.R;
import com.rendavel.profile.students.TalkedStudentAdapter;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.base.ExtendPrice;
import com.obvalia.course.base.GroupBuyInfo;
import com.obvalia.course.base.Level;
import com.obvalia.course.buy.model.CoursePurchaseBuyOneList;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.courseware.SelectCourseWareActivity;
import com.obvalia.course.create.CourseCreateActivity;
import com.obvalia.course.create.list.MyCourseList;
import com.obvalia.course.create.model.CreateType;
import com.obvalia.course.databinding.ActivityClassCourseDetailBinding;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.list.CourseClassList;
import com.obvalia.course.model.BuCourseParams;
import com.obvalia.course.model.CourseWareRecord;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.course.share.CourseGroupBuyShareActivity;
import com.obvalia.course.trade.CourseTrade;
import com.obvalia.course.utils.ShareCourseUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.RatingListService;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for its own views and listens for class selection from
 * CourseClassAdapter, for updates to the class list, and for follow changes from FollowManager.
 */
public class ClassCourseDetailActivity extends BaseBindingActivity<RendaVelViewModel, ActivityClassCourseDetailBinding>
    implements View.OnClickListener, CourseClassAdapter.OnCourseClassSelected, BaseList.OnListUpdateListener,
    FollowManager.OnFollowChangedListener {

  /**
   * Read from the "refer" extra; passed into the purchase parameters and into the sale toggle
   * call.
   */
  private long referId = 0;
  /**
   * Non-zero means there is a group buy to join. Set from the "group_buy_id" extra or by
   * fetchGroupBuyInfo, and set back to 0 after a failed or unmatched lookup, after a join result,
   * and when an existing group buy is being shown.
   */
  private long groupBuyId;
  /**
   * Taken from the launch intent and then filled in place by parseCourseDetail; nearly every
   * method dereferences it without a null check.
   */
  private Course course;
  private CoursePurchaseBuyOneList buyOneList;
  /**
   * Created in initData before the views are built; it feeds courseClassAdapter, and refreshHeader
   * gives it the chosen price id.
   */
  private CourseClassList courseClassList;
  /**
   * The currently selected class. It comes from the detail's "classinfo" or from
   * onCourseClassSelected, and null means no class is chosen, which the purchase paths check
   * before buying.
   */
  private CourseClass courseClass;
  private ServicerProfile servicerProfile;
  /**
   * Group buy currently shown or joined. Each detail load replaces it, and a class selection
   * clears it unless the detail reported a group buy.
   */
  private GroupBuyInfo groupBuyInfo;
  /**
   * Becomes true only in the parent build, after a detail load that has a class; it lets the buy
   * container open the classroom instead of starting a purchase.
   */
  private boolean isTeacher = false;
  /**
   * Set when an invitation's group buy matches a listed class; onListUpdate sets it back to false.
   */
  private boolean groupBuyValid = false;
  /**
   * Goes true when the detail's group buy id is non-zero. No code here sets it back, so from then
   * on class selection keeps groupBuyInfo.
   */
  private boolean hasGroupBuy = false;
  private Channel channel;
  /**
   * Price tier used for every price shown and charged. onDetailLoaded matches it to the class's
   * price id, and refreshHeader falls back to the first course price.
   */
  private ExtendPrice extendPrice;
  /**
   * Lesson id passed to the classroom route; it is copied from the parsed class.
   */
  private long classId = 0;
  private CourseClassAdapter courseClassAdapter;

  /**
   * Set true by showIntro and false by the expand handlers; layoutIntro only measures and
   * collapses while it is true.
   */
  private boolean introCollapsed;
  /**
   * Records whether the full intro is at least one text line taller than the short one, which
   * decides whether tapping the short text expands it.
   */
  private boolean hasMoreIntro;

  @Override
  protected void registerListeners() {
    // Relies on courseClassList already existing, so initData must have run before this.
    courseClassList.registerOnListUpdateListener(this);

    mBindingView.ratingHeader.setOnClickListener(this);
    mBindingView.tvAllRatings.setOnClickListener(this);
    mBindingView.photoRow.setOnClickListener(this);
    mBindingView.teacherContainer.setOnClickListener(this);
    mBindingView.studentsHeader.setOnClickListener(this);
    mBindingView.buyContainer.setOnClickListener(this);
    mBindingView.originalBuyButton.setOnClickListener(this);
    mBindingView.groupBuyButton.setOnClickListener(this);
    // The pre-draw listener fires before every frame. Returning true from layoutIntro lets drawing
    // continue.
    mBindingView.introContainer.getViewTreeObserver().addOnPreDrawListener(this::layoutIntro);
    mBindingView.tvIntroExpand.setOnClickListener(this::expandIntro);
    // A tap on the short text only expands it when layoutIntro found more text to show.
    mBindingView.tvIntroShort.setOnClickListener(this::expandIntroIfNeeded);
    mBindingView.tvIntroFull.setOnClickListener(this::collapseIntro);
    mBindingView.tvFollow.setOnClickListener(this::onFollowClick);
  }

  /**
   * Swaps the short intro for the full one and hides the expand button. Clearing introCollapsed
   * stops layoutIntro from collapsing the text again on the next frame.
   */
  private void expandIntro(View v) {
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "课程简介展开");
    introCollapsed = false;
    mBindingView.tvIntroFull.setVisibility(View.VISIBLE);
    mBindingView.tvIntroShort.setVisibility(View.GONE);
    mBindingView.tvIntroExpand.setVisibility(View.GONE);
  }

  /**
   * Does the same as expandIntro, but only when hasMoreIntro is set, so tapping a short text that
   * already fits changes nothing.
   */
  private void expandIntroIfNeeded(View v) {
    if (hasMoreIntro) {
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "课程简介展开");
      introCollapsed = false;
      mBindingView.tvIntroShort.setVisibility(View.GONE);
      mBindingView.tvIntroFull.setVisibility(View.VISIBLE);
      mBindingView.tvIntroExpand.setVisibility(View.GONE);
    }

  }

  /**
   * Goes back to the short text and shows the expand button. introCollapsed stays false here, so
   * layoutIntro leaves this state as it is.
   */
  private void collapseIntro(View v) {
    mBindingView.tvIntroShort.setVisibility(View.VISIBLE);
    mBindingView.tvIntroFull.setVisibility(View.GONE);
    mBindingView.tvIntroExpand.setVisibility(View.VISIBLE);
    mBindingView.tvIntroExpand.setText(getString(R.string.course_intro_expand));
  }

  /**
   * Toggles the follow state of the course owner behind a progress HUD. Both result callbacks
   * dismiss the HUD; on success the button is redrawn, and on failure the server error is shown as
   * a toast.
   */
  private void onFollowClick(View v) {
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击关注（老师小班课）");
    XCProgressHUD.show(this);
    FollowManager.getInstance().toggleFollow(this, course.getOwnerId(), new FollowManager.OnFollowResultListener() {
      @Override
      public void onActionFailure(long uid, boolean isFans, String error) {
        XCProgressHUD.dismiss(ClassCourseDetailActivity.this);
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(error);
      }

      @Override
      public void onActionSuccess(long uid, boolean isFans) {
        XCProgressHUD.dismiss(ClassCourseDetailActivity.this);
        // Goes through the static helper, because inside the anonymous listener this refers to the
        // listener rather than the activity.
        refreshFollowState(ClassCourseDetailActivity.this);
      }
    });
  }

  // Shows the short intro with an expand button only when the full text is at least one line taller.
  private boolean layoutIntro() {
    // Both text views were made visible by showIntro, so both have measured heights here before
    // the full view is hidden.
    if (introCollapsed) {
      int height = mBindingView.tvIntroFull.getMeasuredHeight();
      int height2 = mBindingView.tvIntroShort.getMeasuredHeight();
      mBindingView.tvIntroFull.setVisibility(View.GONE);
      mBindingView.tvIntroShort.setVisibility(View.VISIBLE);
      // Example: the full text measures 120 px, the short text 60 px and the text size is 42 px.
      // The difference of 60 is at least 42, so the expand button appears and hasMoreIntro becomes
      // true; with a 30 px difference it would stay hidden.
      if (height - height2 >= mBindingView.tvIntroShort.getTextSize()) {
        mBindingView.tvIntroExpand.setVisibility(View.VISIBLE);
        mBindingView.tvIntroExpand.setText(getString(R.string.course_intro_expand));
        hasMoreIntro = true;
      } else {
        mBindingView.tvIntroExpand.setVisibility(View.GONE);
        hasMoreIntro = false;
      }
    }
    // Returning true means drawing is never cancelled by this listener.
    return true;
  }

  /**
   * The profile service comes from the router and may be null, in which case the tap does nothing.
   */
  private void onTeacherAvatarClick(View v) {
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击老师头像（老师小班课）");
    ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
    if (profileService != null) {
      profileService.openProfile(this, servicerProfile);
    }
  }

  /**
   * Callback for the "class already started" confirm dialog; the purchase only goes ahead when the
   * user confirms.
   */
  private void onPurchaseConfirmed(boolean confirm) {
    if (confirm) {
      purchaseCourse();
    }
  }


  /**
   * Packs the extras that initData reads back: the course as a serializable under "Course", the
   * channel value, "group_buy_id" and "refer".
   */
  public static void start(Context context, Course course, CourseDetailOption option) {
    Intent intent = new Intent(context, ClassCourseDetailActivity.class);
    intent.putExtra("Course", course);
    intent.putExtra("has_purchased", option.showPrice);
    intent.putExtra("channel", option.channel.getValue());
    intent.putExtra("group_buy_id", option.startTime);
    intent.putExtra("refer", option.courseId);
    context.startActivity(intent);
  }

  /**
   * Last-watched chapter record. The photo row uses it to choose which courseware opens first.
   */
  private CourseWareRecord courseWareRecord;
  /**
   * Raw list of CourseWare items, or null when the server sent none.
   */
  private ArrayList courseWares;

  /**
   * Expects the response to have an "ent" object (info, category, buyinfo, score, price, collect,
   * teachercount, groupbuyinfo) and an "ext" object (users, recordinfo, coursewareinfos,
   * classinfo). If "ent", "ext" or ext.users is missing, a NullPointerException is thrown.
   */
  private void parseCourseDetail(Course course, JSONObject response) {
    JSONObject entObject = response.optJSONObject("ent");
    JSONObject extObject = response.optJSONObject("ext");
    JSONObject courseObject = entObject.optJSONObject("info");
    course.parse(courseObject);
    JSONArray usersArray = extObject.optJSONArray("users");
    // Indexes users by uid. When a uid appears twice, the first entry is kept.
    Map<Long, MemberInfo> memberInfoMap = new HashMap<>();
    for (int i = 0; i < usersArray.length(); i++) {
      MemberInfo memberInfo = new MemberInfo().parseJson(usersArray.optJSONObject(i));
      if (!memberInfoMap.containsKey(memberInfo.getUid())) {
        memberInfoMap.put(memberInfo.getUid(), memberInfo);
      }
    }
    // Uses the matching user as owner; if the owner id is 0 or not among the users, the first user
    // in the array becomes the owner.
    if (course.getOwnerId() != 0 && memberInfoMap.containsKey(course.getOwnerId())) {
      course.setOwner(memberInfoMap.get(course.getOwnerId()));
    } else {
      course.setOwner(new MemberInfo().parseJson(usersArray.optJSONObject(0)));
    }

    CourseCategoryManager.instance().addItem(new CourseCategory().parse(entObject.optJSONObject("category")));
    course.setPurchase(new CoursePurchase().parse(entObject.optJSONObject("buyinfo")));
    course.parseScore(entObject.optJSONObject("score"));
    // The integer "price" field of ent is wrapped as the course Duration.
    Course.Duration duration = new Course.Duration(entObject.optInt("price"));
    course.setDuration(duration);

    course.setCollected(entObject.optBoolean("collect", false));
    course.setTeacherCount(entObject.optInt("teachercount"));
    courseWareRecord = new CourseWareRecord().parse(extObject.optJSONObject("recordinfo"));
    JSONArray courseWareArray = extObject.optJSONArray("coursewareinfos");
    parseCourseWares(courseWareArray);

    // Replaced on every load. hasGroupBuy only turns on here and is never turned back off.
    groupBuyInfo = new GroupBuyInfo().parse(entObject.optJSONObject("groupbuyinfo"));
    if (groupBuyInfo.getId() != 0) {
      hasGroupBuy = true;
    }

    // courseClass is replaced only when "classinfo" exists. A class id of 0 clears it, so the page
    // then acts as if no class is selected.
    if (extObject.has("classinfo")) {
      courseClass = new CourseClass().parse(extObject.optJSONObject("classinfo"));
      if (courseClass.getClassId() == 0) {
        courseClass = null;
      } else {
        // The class teachers are built from the class's teacher ids, in that order, using the same
        // response.
        courseClass.setServicers(buildServicerProfiles(courseClass.getTeacherIds(), response));
        classId = courseClass.getClassId();
      }
    }

    // A second pass puts every user, duplicates included, into the shared member cache so other
    // screens can look them up.
    for (int i = 0; i < usersArray.length(); i++) {
      JSONObject user = usersArray.optJSONObject(i);
      MemberInfo memberInfo = new MemberInfo().parseJson(user);
      MemberInfoManager.getInstance().cacheMemberInfo(memberInfo);
    }
  }

  /**
   * Gives null for a missing or empty array. That null fails the photo row's size check, so the
   * plain photo viewer opens instead.
   */
  private void parseCourseWares(JSONArray array) {
    if (array == null || array.length() == 0) {
      courseWares = null;
    } else {
      courseWares = new ArrayList();
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.optJSONObject(i);
        CourseWare courseWare = new CourseWare().parseJson(object);
        courseWares.add(courseWare);
      }
    }
  }

  /**
   * The teacher profile is created from the course owner on the first load and kept on later
   * loads; only the status, score and duration are updated. It must run after parseCourseDetail,
   * which sets the owner.
   */
  private void parseServicerProfile(Course course, JSONObject response) {
    if (servicerProfile == null) {
      servicerProfile = new ServicerProfile(course.getOwner());
    }
    int status = response.optJSONObject("ent").optInt("status");
    servicerProfile.setStatus(status);
    JSONArray scoreArray = response.optJSONObject("ext").optJSONArray("userscore");
    // Takes only the first score entry whose uid matches the teacher.
    for (int i = 0; i < scoreArray.length(); i++) {
      JSONObject score = scoreArray.optJSONObject(i);
      long uid = score.optLong("uid");
      if (uid == servicerProfile.getUid()) {
        servicerProfile.setScore((float) score.optDouble("score"));
        servicerProfile.parseScores(score);
        break;
      }
    }

    // Keys durations by owner id; a later entry for the same owner replaces an earlier one.
    Map<Long, Course.Duration> durMap = new HashMap<>();
    JSONArray durArray = response.optJSONObject("ext").optJSONArray("durs");
    if (durArray != null && durArray.length() > 0) {
      for (int i = 0; i < durArray.length(); i++) {
        Course.Duration duration = new Course.Duration().parse(durArray.optJSONObject(i));
        durMap.put(duration.getOwnerId(), duration);
      }
    }

    Course.Duration duration = durMap.get(servicerProfile.getUid());
    if (duration != null) {
      servicerProfile.setDuration(duration.getValue());
    }

  }

  /**
   * Builds a profile, with score when one exists, for every user in ext.users, then returns them
   * in the order of the given uids, skipping ids with no user entry. Example: uids [7, 3, 9] with
   * users for 3 and 7 gives [profile 7, profile 3].
   */
  private ArrayList<ServicerProfile> buildServicerProfiles(ArrayList<Long> uids, JSONObject response) {
    ArrayList<ServicerProfile> servicerProfiles = new ArrayList<>();
    JSONArray scoreArray = response.optJSONObject("ext").optJSONArray("userscore");
    JSONArray memberArray = response.optJSONObject("ext").optJSONArray("users");
    Map<Long, JSONObject> scoreMap = new HashMap<>();
    Map<Long, ServicerProfile> profiles = new HashMap<>();
    for (int i = 0; i < scoreArray.length(); i++) {
      JSONObject score = scoreArray.optJSONObject(i);
      scoreMap.put(score.optLong("uid"), score);
    }

    for (int i = 0; i < memberArray.length(); i++) {
      MemberInfo memberInfo = new MemberInfo().parseJson(memberArray.optJSONObject(i));
      ServicerProfile tmpProfile = new ServicerProfile(memberInfo);
      // parseScores gets null when a user has no score entry; setScore below is called only when
      // an entry exists.
      tmpProfile.parseScores(scoreMap.get(tmpProfile.getUid()));
      JSONObject score = scoreMap.get(tmpProfile.getUid());
      if (score != null) {
        tmpProfile.setScore((float) score.optDouble("score"));
      }
      profiles.put(tmpProfile.getUid(), tmpProfile);
    }

    for (Long uid : uids) {
      ServicerProfile profile = profiles.get(uid);
      if (profile != null) {
        servicerProfiles.add(profile);
      }
    }
    return servicerProfiles;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no course the activity sets up nothing further: no follow listener and no detail
    // request.
    if (null == course) {
      return;
    }
    FollowManager.getInstance().addListener(this);
    loadCourseDetail();
  }

  /**
   * Sends the level of the currently selected class, or 0 when none is selected. The HUD can be
   * cancelled by the user.
   */
  private void loadCourseDetail() {
    XCProgressHUD.showCancelable(this, true);
    CourseOperation.getCourseDetail(this,0, channel, course.getCourseId(),
            null == courseClass ? 0 : courseClass.getLevelId(),
        (httpTask) -> onDetailLoaded(httpTask));
  }

  private void onDetailLoaded(HttpTask httpTask) {
    XCProgressHUD.dismiss(this);
    // Parsing order matters: parseServicerProfile reads the owner that parseCourseDetail has just
    // set.
    if (httpTask.result.success) {
      mBindingView.errorContainer.setVisibility(View.GONE);
      parseCourseDetail(course, httpTask.result.json);
      parseServicerProfile(course, httpTask.result.json);
      if (null != courseClass) {
        // Picks the course price whose id equals the class's price id. If none matches,
        // extendPrice keeps its earlier value, and refreshHeader falls back to the first price
        // when that value is null.
        for (ExtendPrice price : course.getPrices()) {
          if (price.getPriceId() == courseClass.getPriceId()) {
            extendPrice = price;
            break;
          }
        }
        // Only outside the parent build is the loaded class marked as selected in the list
        // adapter.
        if (!BaseApp.isParentBuild()) {
          courseClassAdapter.setSelectedClassId(courseClass.getClassId());
        }

        if (BaseApp.isParentBuild()) {
          isTeacher = true;
        }
      }

      // Seeds FollowManager with the server's follow state before refreshFollowButton reads it
      // back.
      FollowManager.getInstance().setFollowed(course.getOwnerId(), course.isOwnerFollowed());
      // refreshHeader settles extendPrice and draws the teacher block.
      refreshHeader();

      refreshRatingInfo();

      showIntro(course.getDescription());

      refreshPhotos();

      refreshBuyList();

      refreshFollowButton();

      // Must come after refreshRatingInfo and refreshBuyList, because it reads the visibility
      // those methods set; the combined section hides when both parts are gone.
      if (mBindingView.ratingContainer.getVisibility() == View.VISIBLE ||
          mBindingView.studentsContainer.getVisibility() == View.VISIBLE) {
        mBindingView.ratingStudentsContainer.setVisibility(View.VISIBLE);
      } else {
        mBindingView.ratingStudentsContainer.setVisibility(View.GONE);
      }
    } else {
      // Result code 2 replaces the page with an error view and removes the nav bar's right image;
      // any other failure only shows a toast.
      if (httpTask.result.code == 2) {
        mBindingView.navBar.setRightImageResource(0);
        mBindingView.errorContainer.setVisibility(View.VISIBLE);
        mBindingView.tvError.setText(httpTask.result.errorMessage());
      } else {
        mBindingView.errorContainer.setVisibility(View.GONE);
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(httpTask.result.errorMessage());
      }
    }
  }

  private void shareCourse() {
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "右上角点击分享");
    // Shares the course together with the current group buy, which may be null.
    ShareCourseUtil.share(getActivity(),  course, groupBuyInfo, null);
  }

  /**
   * Requires both courseClass and extendPrice to be non-null. The amount is the group-buy price
   * when positive, otherwise the normal price, divided by 100; for example 12900 becomes 129.0.
   * Recharge opens with request code 1001.
   */
  private void purchaseCourse() {
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击购买按钮（老师小班课）");
    CourseTrade.buyCourse(this, new BuCourseParams(course.getCourseId(), CourseType.kOrdinaryClass,
        new Level(courseClass.getLevelId()), (extendPrice.getGroupBuyPrice() > 0 ? extendPrice.getGroupBuyPrice() : extendPrice.getPrice()) / 100.0f,
        extendPrice, 0, referId, false), channel, null, courseClass, 
        (httpTask) -> onPurchaseResult(httpTask), new CourseTrade.OnBuyCourseRecharge() {
          @Override
          public void onRecharge(double shouldRecharge) {
            UMAnalyticsHelper.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "去充值按钮点击（老师小班课）");
            ARouter.getInstance().build("/pay/recharge/activity")
                    .withDouble("amount", shouldRecharge)
                    .navigation(ClassCourseDetailActivity.this, 1001);
          }

          @Override
          public void onCancelRecharge() {
            UMAnalyticsHelper.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "去充值情况下取消按钮点击（老师小班课）");
          }
        });
  }

  /**
   * On success the analytics event depends on whether a group-buy price exists. The detail is then
   * reloaded so the bought state and buttons refresh, and the user is asked to set an English name
   * if the account has none.
   */
  private void onPurchaseResult(HttpTask httpTask) {
    if (httpTask.result.success) {
      if (extendPrice.getGroupBuyPrice() > 0) {
        UMAnalyticsHelper.onEvent(this, "Mini_Class", "原价购买成功");
      } else {
        UMAnalyticsHelper.onEvent(this, "Mini_Class", "购买成功（老师小班课）");
      }
      loadCourseDetail();
      if (TextUtils.isEmpty(AccountImpl.getImpl().getEnglishName())) {
        SDAlertDlg.showConfirm(getString(R.string.english_name_tip), this, (confirm) -> onEnglishNameNeeded(confirm));
      }
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
    }
  }

  /**
   * Runs only after the delete confirm dialog returns true; the HUD stays up until
   * onDeleteCourseResult.
   */
  private void deleteCourse(boolean confirm) {
    if (confirm) {
      XCProgressHUD.showCancelable(this, true);
      CourseOperation.deleteCourse(this, course.getCourseId(),
          (httpTask) -> onDeleteCourseResult(httpTask));
    }
  }

  /**
   * Looks up the invited group buy by groupBuyId. An error clears the id and shows ordinary
   * prices. A null result clears the id and falls back to looking up the course's own group buy.
   */
  private void joinGroupBuy() {
    XCProgressHUD.show(this);
    CourseTrade.getGroupBuyInfo(this, groupBuyId, new CourseTrade.OnGetGroupBuyInfo() {
      @Override
      public void onError(String error) {
        XCProgressHUD.dismiss(ClassCourseDetailActivity.this);
        groupBuyId = 0;
        showOrdinaryPrice(ClassCourseDetailActivity.this);
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
      }

      @Override
      public void onSuccess(GroupBuyInfo groupBuyInfo) {
        XCProgressHUD.dismiss(ClassCourseDetailActivity.this);
        if (groupBuyInfo == null) {
          groupBuyId = 0;
          queryGroupBuyInfo(ClassCourseDetailActivity.this);
          UMAnalyticsHelper.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "无效邀请下的页面进入");
          return;
        }
        // Searches the class list for the class that the group buy belongs to; the first match
        // wins.
        for (int i = 0; i < getCourseClassList(ClassCourseDetailActivity.this).itemCount(); i ++) {
          CourseClass courseClass = getCourseClassList(ClassCourseDetailActivity.this).itemAt(i);
          if (courseClass.getClassId() == groupBuyInfo.getClassId()) {
            setGroupBuyInfo(ClassCourseDetailActivity.this, groupBuyInfo);
            setGroupBuyValid(ClassCourseDetailActivity.this, true);
            // Narrows the class list to that single class, so the buyer can only join the class
            // the invitation belongs to.
            getCourseClassList(ClassCourseDetailActivity.this).setSingleItem(courseClass);
            showGroupPrice(ClassCourseDetailActivity.this);
            UMAnalyticsHelper.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "有效邀请下的页面进入");
            return;
          }
        }
        // No listed class matched, so the invitation is treated as invalid and the course-level
        // lookup runs instead.
        UMAnalyticsHelper.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "无效邀请下的页面进入");
        groupBuyId = 0;
        queryGroupBuyInfo(ClassCourseDetailActivity.this);
      }
    });
  }

  /**
   * Asks for an open group buy for this course and the selected class, so courseClass must be
   * non-null. A result with a non-zero id is stored and priced; an error or an empty result falls
   * back to ordinary prices.
   */
  private void fetchGroupBuyInfo() {
    CourseTrade.getGroupBuyInfoByCourse(this, course.getCourseId(), courseClass.getClassId(),
            new CourseTrade.OnGetGroupBuyInfo() {
      @Override
      public void onError(String error) {
        showOrdinaryPrice(ClassCourseDetailActivity.this);
      }

      @Override
      public void onSuccess(GroupBuyInfo groupBuyInfo) {
        if (groupBuyInfo != null && groupBuyInfo.getId() != 0) {
          setGroupBuyId(ClassCourseDetailActivity.this, groupBuyInfo.getId());
          setGroupBuyInfo(ClassCourseDetailActivity.this, groupBuyInfo);
          showGroupPrice(ClassCourseDetailActivity.this);
        } else {
          showOrdinaryPrice(ClassCourseDetailActivity.this);
        }
      }
    });
  }

  /**
   * Buys or joins group buy groupBuyId using extendPrice's price divided by 100, its price id and
   * its lesson count, plus the selected class id. Recharge uses request code 1004, and
   * onActivityResult retries this purchase when that returns RESULT_OK.
   */
  private void purchaseGroupBuy(long groupBuyId) {
    if (null == courseClass) {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.class_select_tip);
      return;
    }
    if (groupBuyId > 0) {
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "有效邀请下的参团点击");
    }
    CourseTrade.buyGroupBuy(this, groupBuyId, course.getCourseId(), extendPrice.getPrice() / 100.0f, null,
            extendPrice.getPriceId(), extendPrice.getLessonCount(), 0,
            null == courseClass ? 0 : courseClass.getClassId(), (httpTask) -> onGroupJoinResult(httpTask), new CourseTrade.OnBuyCourseRecharge() {
      @Override
      public void onRecharge(double shouldRecharge) {
        ARouter.getInstance().build("/pay/recharge/activity")
                .withDouble("amount", shouldRecharge)
                .navigation(ClassCourseDetailActivity.this, 1004);
      }

      @Override
      public void onCancelRecharge() {

      }
    });
  }

  /**
   * A class must be selected first. startTime is in seconds, so it is multiplied by 1000 before
   * comparing with the millisecond clock; a class that has already started needs an extra
   * confirmation.
   */
  private void onPurchaseClick() {
    if (null == courseClass) {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.class_select_tip);
      return;
    }
    if (courseClass.getStartTime() * 1000L < System.currentTimeMillis()) {
      SDAlertDlg.showConfirm(getString(R.string.class_started_confirm), this, (confirm) -> {
        onPurchaseConfirmed(confirm);
      });
    } else {
      purchaseCourse();
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_class_course_detail;
  }

  /**
   * -1 is MATCH_PARENT. The banner height is two thirds of the screen width, for example 1080 px
   * wide gives 720 px.
   */
  @Override
  protected void getViews() {
    mBindingView.imageBanner.setAutoPlay(true);
    mBindingView.imageBanner.setIntervalMillSeconds(8000);
    mBindingView.imageBanner.setLayoutParams(new FrameLayout.LayoutParams(-1, AndroidPlatformUtil.getScreenWidth(this) * 2 / 3));
    // 16: strike-through text
    mBindingView.tvStrikePrice.getPaint().setFlags(16);
    mBindingView.tvStrikePrice.getPaint().setAntiAlias(true);
  }

  @Override
  protected boolean initData() {
    // Returning false signals that the activity cannot run without a Course extra.
    Intent intent = getIntent();
    referId = intent.getLongExtra("refer", 0);
    channel = Channel.fromValue(intent.getIntExtra("channel", Channel.kUnKnown.getValue()));
    course = (Course) intent.getSerializableExtra("Course");
    if (null == course) {
      return false;
    }
    groupBuyId = getIntent().getLongExtra("group_buy_id", 0);

    // The class list queries that endpoint for this course id; its price id is set later by
    // refreshHeader.
    courseClassList = new CourseClassList("/ugc/curriculum/class/list", course.getCourseId(), 0, 0);
    courseClassList.setFilter(0);
    return true;
  }

  @Override
  protected void initViews() {
    // Seven columns match the seven-student limit set on buyOneList.
    mBindingView.gridStudents.setNumColumns(7);
    // INVISIBLE keeps the layout space while refreshBuyButtons decides which bar to show.
    mBindingView.buyContainer.setVisibility(View.INVISIBLE);
    mBindingView.groupBuyPanel.setVisibility(View.INVISIBLE);
    // This is the same test onNavBarRightViewClick uses, so a share icon always leads straight to
    // sharing, and the more icon leads to the action sheet.
    if (BaseApp.isParentBuild() && course.getOwnerId() != AccountImpl.getImpl().getUid()) {
      mBindingView.navBar.setRightImageResource(R.mipmap.icon_share, getString(R.string.share));
    } else {
      mBindingView.navBar.setRightImageResource(R.mipmap.icon_more, getString(R.string.action_more));
    }
    mBindingView.navBar.setOnRightImageClick(this::onRightNavClick);

    courseClassAdapter = new CourseClassAdapter(this, courseClassList);
    courseClassAdapter.setOnCourseClassSelectedListener(this);
    mBindingView.classListView.setAdapter(courseClassAdapter);
  }

  private void onRightNavClick(View view) {
    onNavBarRightViewClick();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1003 returns from the group-buy share page opened after joining, and triggers the
    // English-name prompt if none is set. 1002 returns from editing the course; it clears the
    // class and reloads. 1004 returns from recharge and retries the group purchase.
    if (requestCode == 1003) {
      if (TextUtils.isEmpty(AccountImpl.getImpl().getEnglishName())) {
        SDAlertDlg.showConfirm(getString(R.string.english_name_tip), this, (confirm) -> onEnglishNameResult(confirm));
      }
    } else if (requestCode == 1002 && RESULT_OK == resultCode) {
      courseClass = null;
      loadCourseDetail();
    } else if (requestCode == 1004 && RESULT_OK == resultCode) {
      purchaseGroupBuy(null == groupBuyInfo ? 0 : groupBuyInfo.getId());
    }
  }

  @Override
  protected boolean onBackNavigationRequested() {
    // Shows a confirm-exit dialog; returning true tells the base class the back press was handled.
    SDAlertDlg.confirmExit(this);
    return true;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Opens the full rating page with the course and teacher scores passed as route parameters.
    if (R.id.tvAllRatings == id || R.id.ratingHeader == id) {
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "查看全部评价点击");
      Param param = new Param();
      param.put("isofficial", course.getCourseType() == CourseType.kOfficial);
      param.put("ownerid", course.getOwner().getUid());
      param.put("courseid", course.getCourseId());
      param.put("commitcount", course.getRatingCount());
      param.put("coursescore", course.getScore());
      param.put("teacherscore", course.getTeacherScore());
      param.put("title", getString(R.string.rating_title));
      RouterConstants.INSTANCE.openUrl(null, "/rating/activity/detail/lesson", param);
    } else if (R.id.photoRow == id) {
      // Outside the parent build, course photos open only when a purchase exists with a non-zero
      // price.
      if (!BaseApp.isParentBuild() && (course.getPurchase() == null || course.getPurchase().getPrice() == 0)) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.course_not_purchased_tip));
        return;
      }
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击课程图片更多（老师小班课）");
      // The courseware picker is used only when a chapter was recorded and there is more than one
      // courseware. It starts at the first item, or at the later item whose lesson id equals the
      // recorded chapter.
      if (null != courseWareRecord && courseWareRecord.getChapterId() != 0
          && null != courseWares && courseWares.size() > 1) {
        CourseWare currentCourseWare = (CourseWare) courseWares.get(0);
        for (int i = 1; i < courseWares.size(); i++) {
          if (((CourseWare)courseWares.get(i)).getLessonId() == courseWareRecord.getChapterId()) {
            currentCourseWare = (CourseWare) courseWares.get(i);
            break;
          }
        }
        SelectCourseWareActivity.start(this, courseWares, currentCourseWare, 0, false, false);
      } else {
        CoursePhotoActivity.start(this, course.getPhotos());
      }
    } else if (R.id.studentsHeader == id) {
      CourseStudentActivity.start(this, course);
    } else if (R.id.teacherContainer == id) {
      if (servicerProfile != null) {
        ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (profileService != null) {
          profileService.openProfile(this, servicerProfile);
        }
      }
    } else if (R.id.buyContainer == id) {
      // Opens the classroom for a teacher or a student who can enter, as long as a class is
      // selected; otherwise the tap starts a purchase.
      if ((canEnterClassroom() || isTeacher) && null != courseClass){
        UMAnalyticsHelper.onEvent(this, "Mini_Class", "进入教室点击");
        Param param = new Param();
        param.put("lessonId", classId);
        param.put("courseType", course.getCourseType().getValue());
        RouterConstants.INSTANCE.openUrl(this,
            "/classroom/service/classroom/builder", param);
      } else {
        onPurchaseClick();
      }
    } else if (R.id.originalBuyButton == id) {
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "原价购买点击");
      onPurchaseClick();
    } else if (R.id.groupBuyButton == id) {
      // Buys when there is no group buy yet, or when an invitation id is still pending; otherwise
      // the tap shares the existing group buy with request code 0.
      if (null == groupBuyInfo || groupBuyInfo.getId() == 0 || groupBuyId != 0) {
        purchaseGroupBuy(null == groupBuyInfo ? 0 : groupBuyInfo.getId());
      } else {
        UMAnalyticsHelper.onEvent(this, "Mini_Class", "底部按钮点击分享");
        CourseGroupBuyShareActivity.start(this, course, groupBuyInfo, 0);
      }
    }
  }

  /**
   * Requires all three: the course is bought, no lessons remain, and the purchase price is
   * non-zero.
   */
  private boolean canEnterClassroom() {
    return course.getPurchase() != null && course.getPurchase().isBought()
        && course.getPurchase().getRemainCount() == 0
        && course.getPurchase().getPrice() != 0;
  }

  /**
   * The student adapter is created once with a limit of seven and then reused. With 12 students
   * the title reads the purchased-students label followed by "(12)", and the list is refreshed.
   */
  private void refreshBuyList() {
    if (null == buyOneList) {
      buyOneList = new CoursePurchaseBuyOneList(course.getCourseId());
      buyOneList.setLimit(7);
      mBindingView.gridStudents.setAdapter(new TalkedStudentAdapter(this, buyOneList));
    }

    if (course.getStudentCount() == 0) {
      mBindingView.studentsContainer.setVisibility(View.GONE);
    } else {
      mBindingView.studentsContainer.setVisibility(View.VISIBLE);
      mBindingView.tvStudentsTitle.setText(String.format(Locale.getDefault(), "%s(%d)",
          getString(R.string.purchased_students), course.getStudentCount()));
      buyOneList.refresh();
    }
  }

  /**
   * Follow state is read from FollowManager, which onDetailLoaded seeded from the server.
   */
  private void refreshFollowButton() {
    if (FollowManager.getInstance().isFollowed(course.getOwnerId())) {
      mBindingView.tvFollow.setText(getString(R.string.followed));
      mBindingView.tvFollow.setTextColor(getResources().getColor(R.color.text_followed));
      mBindingView.tvFollow.setBackgroundResource(R.drawable.bg_followed);
    } else {
      mBindingView.tvFollow.setText(getString(R.string.follow));
      mBindingView.tvFollow.setTextColor(getResources().getColor(R.color.text_follow));
      mBindingView.tvFollow.setBackgroundResource(R.drawable.bg_follow);
    }
  }

  /**
   * The count shows every photo, but at most three thumbnails are added; for example 5 photos give
   * the count "5" and thumbnails 0 to 2. removeAllViews prevents duplicate thumbnails after a
   * reload.
   */
  private void refreshPhotos() {
    if (!course.getPhotos().isEmpty()) {
      mBindingView.tvPhotoTitle.setText(getString(R.string.course_photos));
      mBindingView.photoRow.setVisibility(View.VISIBLE);
      mBindingView.tvPhotoCount.setText(String.format(Locale.getDefault(),
          "%d", course.getPhotos().size()));
      mBindingView.photoThumbContainer.removeAllViews();
      for (int i = 0; i < Math.min(course.getPhotos().size(), 3); i ++) {
        addPhotoThumb(course.getPhotos().get(i), i);
      }
    } else {
      mBindingView.photoRow.setVisibility(View.GONE);
    }
  }

  private void refreshRatingInfo() {
    if (course.getScore() > 0) {
      // The formatted score string gets a closing parenthesis appended.
      mBindingView.tvCourseScore.setText(String.format(Locale.getDefault(),
          "%s)", getString(R.string.course_score_format, Float.toString(course.getScore()))));
      mBindingView.tvCourseScore.setVisibility(View.VISIBLE);
    } else {
      mBindingView.tvCourseScore.setVisibility(View.GONE);
    }
    // With no ratings the section hides and no rating list is requested.
    if (course.getRatingCount() == 0) {
      mBindingView.ratingContainer.setVisibility(View.GONE);
    } else {
      mBindingView.ratingContainer.setVisibility(View.VISIBLE);
      mBindingView.tvAllRatings.setText(getString(R.string.view_all_ratings));
      loadRatingList();
    }
  }

  /**
   * Reads the list through the activity reference, so the anonymous group-buy callbacks can reach
   * the field.
   */
  private CourseClassList getCourseClassList(ClassCourseDetailActivity classCourseDetailActivity) {
    return classCourseDetailActivity.courseClassList;
  }

  private BaseListAdapter ratingAdapter = null;
  /**
   * Asks the rating service for an adapter limited to three ratings of this course;
   * refreshRatingView runs each time it reports data.
   */
  private void loadRatingList() {
    RatingListService ratingListService = (RatingListService) ARouter.getInstance().build("/rating/service/list/get").navigation();
    if (course == null || ratingListService == null) {
      return;
    }
    ratingAdapter =  ratingListService.getLimitedRatingAdapter(this,
        0, course.getCourseId(), 3,
        false, this::refreshRatingView);
    ratingAdapter.setUMAnalytics("Mini_Class", "评价详情点击");

  }

  /**
   * Rebuilds the rating rows from the adapter each time it reports, and toggles the empty view. It
   * returns null as the Kotlin Unit result.
   */
  private Unit refreshRatingView(Boolean refreshEnd, Boolean empty) {
    if (empty) {
      mBindingView.ratingEmptyView.setVisibility(View.VISIBLE);
    } else {
      mBindingView.ratingEmptyView.setVisibility(View.GONE);
    }
    mBindingView.ratingListContainer.removeAllViews();
    for (int i = 0; i < ratingAdapter.getCount(); i++) {
      mBindingView.ratingListContainer.addView(ratingAdapter.getView(i, null, null));
    }
    return null;
  }

  /**
   * Makes both views visible with the same text so each is measured; the next layoutIntro pass
   * hides one of them.
   */
  private void showIntro(String description) {
    introCollapsed = true;
    mBindingView.tvIntroShort.setVisibility(View.VISIBLE);
    mBindingView.tvIntroFull.setVisibility(View.VISIBLE);
    mBindingView.tvIntroFull.setText(description);
    mBindingView.tvIntroShort.setText(description);
  }

  private void refreshHeader() {
    mBindingView.tvTitle.setText(course.getTitle());
    ArrayList images = new ArrayList();
    // Shows the cover when there are no photos, so the banner has at least one page.
    if (course.getPhotos().isEmpty()) {
      images.add(course.getCover());
    } else {
      images.addAll(course.getPhotos());
    }
    ImagePageAdapter adapter = new ImagePageAdapter(this, images);
    mBindingView.imageBanner.setAdapter(adapter);
    mBindingView.imageBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (!images.isEmpty()) {
          // Positions count from 0, so the first page reads "1 / 5" for five images.
          mBindingView.tvPageIndicator.setText(String.format(Locale.getDefault(),
              "%d / %d", position + 1, images.size()));
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Defaults to the first price only when onDetailLoaded found no class price.
    if (extendPrice == null && !course.getPrices().isEmpty()) {
      extendPrice = course.getPrices().get(0);
      courseClassList.setPriceId(extendPrice.getPriceId());
    }

    if (extendPrice == null) {
      mBindingView.priceContainer.setVisibility(View.GONE);
    } else {
      mBindingView.priceContainer.setVisibility(View.VISIBLE);
      // The discount label shows whenever the tier has a group-buy price.
      if (extendPrice.getGroupBuyPrice() > 0) {
        mBindingView.discountLabel.setVisibility(View.VISIBLE);
      } else {
        mBindingView.discountLabel.setVisibility(View.GONE);
      }

      // When strike pricing is on, the struck-out text shows the group-buy price if one exists,
      // otherwise the tier's price text.
      if (extendPrice.isShowStrikePrice()) {
        if (extendPrice.getGroupBuyPrice() > 0) {
          mBindingView.tvStrikePrice.setText(String.format(Locale.getDefault(),
              "%s%s", getString(R.string.currency_symbol), FormatUtils.formatPrice(extendPrice.getGroupBuyPrice())));
        } else {
          mBindingView.tvStrikePrice.setText(String.format(Locale.getDefault(),
              "%s%s", getString(R.string.currency_symbol), extendPrice.getPriceText()));
        }
      } else {
        mBindingView.tvStrikePrice.setText("");
      }

      // Plural "es" suffix only for non-Chinese UI.
      mBindingView.tvLessonInfo.setText(getString(R.string.lesson_info_format, course.getLessons().length(),
          course.getLessonSeconds()/60,
         !AndroidPlatformUtil.isChineseLanguage() && course.getLessons().length() >= 2? "es" : ""));
      mBindingView.tvPrice.setText(String.format(Locale.getDefault(),
          "%s%s", getString(R.string.currency_symbol), FormatUtils.formatPrice(extendPrice.getPrice())));

      if (course.getStudentCount() > 0) {
        mBindingView.tvBuyCount.setVisibility(View.VISIBLE);
        mBindingView.tvBuyCount.setText(getString(R.string.buy_count_format, course.getStudentCount()));
      } else {
        mBindingView.tvBuyCount.setVisibility(View.GONE);
      }

      // Passes the chosen tier's price id on to the class list.
      courseClassList.setPriceId(extendPrice.getPriceId());
    }


    // Draws the teacher block; it returns early when no profile was parsed.
    refreshServicerInfo();
  }


  /**
   * The 1 px padding over the coloured background forms a border. Every thumbnail after the first
   * gets an 8 dp left gap, and the image is 60 dp square; -2 is WRAP_CONTENT.
   */
  private void addPhotoThumb(InnerPhoto photo, int position) {
    LinearLayout frame = new LinearLayout(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
    frame.setBackgroundResource(R.color.photo_border);
    frame.setPadding(1, 1, 1, 1);
    if (position == 0) {
      params.setMargins(0, 0, 0, 0);
    } else {
      params.setMargins(AndroidPlatformUtil.dpToPx(8, this), 0, 0, 0);
    }
    frame.setLayoutParams(params);
    ImageView picture = new ImageView(this);
    picture.setLayoutParams(new LinearLayout.LayoutParams(AndroidPlatformUtil.dpToPx(60, this), AndroidPlatformUtil.dpToPx(60, this)));
    ImageLoadUtil.INSTANCE.getInstance().displayImage(photo.thumbPath(), picture);
    // Captures the thumbnail index so the viewer opens on the same photo.
    picture.setOnClickListener((v) -> onPhotoClick(position, v));
    frame.addView(picture);
    mBindingView.photoThumbContainer.addView(frame);
  }

  /**
   * Passes only the first three photo URLs, matching the three thumbnails, so position 0 to 2
   * points at the right image.
   */
  private void onPhotoClick(int position, View view) {
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击课程图片（老师小班课）");
    ArrayList<String> photos = new ArrayList<>();
    for (int i = 0; i < Math.min(3, course.getPhotos().size()); i ++) {
      photos.add(course.getPhotos().get(i).getUrl());
    }
    ShowBigPictureActivity.Companion.open(this, photos, position);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // courseClassList can be null when initData found no course.
    if (null != courseClassList) {
      courseClassList.unregisterOnListUpdateListener(this);
    }
    FollowManager.getInstance().removeListener(this);
  }

  @Override
  public void onFollowChanged(long ownerId, boolean followed) {
    if (servicerProfile != null && ownerId == servicerProfile.getUid()) {
      refreshFollowButton();
    }
  }

  /**
   * Stores the chosen class. Unless the detail reported a group buy, the old group-buy info is
   * dropped, so refreshBuyButtons looks up one for the new class.
   */
  @Override
  public void onCourseClassSelected(CourseClass courseClass) {
    this.courseClass = courseClass;
    UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击选择班级（老师小班课）");
    if (!hasGroupBuy) {
      groupBuyInfo = null;
    }
    refreshBuyButtons();
  }

  /**
   * Decision order: a teacher or a student who can enter sees "enter classroom"; a parent build or
   * a full class sees no buy bar; a group-buy price shows the group panel; otherwise "buy now".
   * From the group-buy step on, extendPrice must be non-null.
   */
  private void refreshBuyButtons() {
    if (isTeacher || canEnterClassroom()) {
      mBindingView.buyContainer.setVisibility(View.VISIBLE);
      mBindingView.groupBuyPanel.setVisibility(View.INVISIBLE);
      mBindingView.tvBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_classroom, 0, 0, 0);
      mBindingView.tvBuy.setText(getString(R.string.enter_classroom));
      return;
    }

    if (BaseApp.isParentBuild()
        || (null != courseClass && courseClass.isFull())) {
      mBindingView.buyContainer.setVisibility(View.INVISIBLE);
      mBindingView.groupBuyPanel.setVisibility(View.INVISIBLE);
      return;
    }

    if (extendPrice.getGroupBuyPrice() > 0) {
      mBindingView.groupBuyPanel.setVisibility(View.VISIBLE);
      mBindingView.buyContainer.setVisibility(View.INVISIBLE);
      // A known group buy stops any pending join, hides the original-price button and locks class
      // selection, so the buyer stays on that group's class.
      if (null != groupBuyInfo && groupBuyInfo.getId() > 0) {
        groupBuyId = 0;
        mBindingView.originalBuyButton.setVisibility(View.GONE);
        courseClassAdapter.setSelectable(false);
        mBindingView.groupBuyButton.setBackgroundResource(R.drawable.bg_group_buy_full);
        mBindingView.tvOriginalBuyPrice.setVisibility(View.GONE);
        if (groupBuyInfo.getGroupSize() > 0) {
          mBindingView.tvGroupBuyHint.setText(getString(R.string.group_buy_need_format, groupBuyInfo.getGroupSize()));
        } else {
          mBindingView.tvGroupBuyHint.setText(getString(R.string.group_buy_need_default));
        }
      } else if (groupBuyId > 0) {
        joinGroupBuy();
      } else {
        fetchGroupBuyInfo();
      }
    } else {
      mBindingView.buyContainer.setVisibility(View.VISIBLE);
      mBindingView.groupBuyPanel.setVisibility(View.INVISIBLE);
      mBindingView.tvBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      mBindingView.tvBuy.setText(getString(R.string.buy_now));
    }
  }

  /**
   * The static helpers below let the anonymous callbacks reach instance members through an
   * explicit activity reference.
   */
  private static void queryGroupBuyInfo(ClassCourseDetailActivity classCourseDetailActivity) {
    classCourseDetailActivity.fetchGroupBuyInfo();
  }

  private static void refreshFollowState(ClassCourseDetailActivity classCourseDetailActivity) {
    classCourseDetailActivity.refreshFollowButton();
  }

  private static void showOrdinaryPrice(ClassCourseDetailActivity classCourseDetailActivity) {
    classCourseDetailActivity.refreshOrdinaryPrice();
  }

  private static void showGroupPrice(ClassCourseDetailActivity classCourseDetailActivity) {
    classCourseDetailActivity.refreshGroupPrice();
  }

  private static void setGroupBuyId(ClassCourseDetailActivity classCourseDetailActivity, long groupBuyId) {
    classCourseDetailActivity.groupBuyId = groupBuyId;
  }

  private static void setGroupBuyInfo(ClassCourseDetailActivity classCourseDetailActivity, GroupBuyInfo groupBuyInfo) {
    classCourseDetailActivity.groupBuyInfo = groupBuyInfo;
  }

  private static void setGroupBuyValid(ClassCourseDetailActivity classCourseDetailActivity, boolean groupBuyValid) {
    classCourseDetailActivity.groupBuyValid = groupBuyValid;
  }

  /**
   * Enlarges only the number inside the formatted price: the span starts where the formatted
   * number appears in the text and covers its length, at 18 sp. The same is done for the original
   * price.
   */
  private void refreshGroupPrice() {
    String priceText = getString(R.string.price_format,
        FormatUtils.formatPrice(groupBuyInfo.getGroupPrice()));
    mBindingView.tvGroupBuyPrice.setText(SpanUtils.setSizeSpan(priceText.indexOf(FormatUtils.formatPrice(groupBuyInfo.getGroupPrice())),
        FormatUtils.formatPrice(groupBuyInfo.getGroupPrice()).length(), priceText, AndroidPlatformUtil.spToPx(18, this)));
    String origPriceText = getString(R.string.price_format,
        FormatUtils.formatPrice(groupBuyInfo.getPrice()));
    mBindingView.tvOriginalBuyPrice.setText(SpanUtils.setSizeSpan(origPriceText.indexOf(FormatUtils.formatPrice(groupBuyInfo.getPrice())),
        FormatUtils.formatPrice(groupBuyInfo.getPrice()).length(), origPriceText, AndroidPlatformUtil.spToPx(18, this)));
    // Shows the group size when it is positive, otherwise the default wording.
    if (groupBuyInfo.getGroupSize() > 0) {
      mBindingView.tvGroupBuyHint.setText(getString(R.string.group_buy_count_format, groupBuyInfo.getGroupSize()));
    } else {
      mBindingView.tvGroupBuyHint.setText(getString(R.string.group_buy_count_default));
    }
  }

  /**
   * Same layout as refreshGroupPrice, but the numbers come from extendPrice because there is no
   * active group buy.
   */
  private void refreshOrdinaryPrice() {
    String priceText = getString(R.string.price_format, FormatUtils.formatPrice(extendPrice.getGroupBuyPrice()));
    mBindingView.tvGroupBuyPrice.setText(SpanUtils.setSizeSpan(priceText.indexOf(FormatUtils.formatPrice(extendPrice.getGroupBuyPrice())),
        FormatUtils.formatPrice(extendPrice.getGroupBuyPrice()).length(), priceText, AndroidPlatformUtil.spToPx(18, this)));
    String origPriceText = getString(R.string.price_format,
        FormatUtils.formatPrice(extendPrice.getPrice()));
    mBindingView.tvOriginalBuyPrice.setText(SpanUtils.setSizeSpan(origPriceText.indexOf(FormatUtils.formatPrice(extendPrice.getPrice())),
        FormatUtils.formatPrice(extendPrice.getPrice()).length(), origPriceText, AndroidPlatformUtil.spToPx(18, this)));

    if (extendPrice.getGroupSize() > 0) {
      mBindingView.tvGroupBuyHint.setText(getString(R.string.group_buy_count_format, extendPrice.getGroupSize()));
    } else {
      mBindingView.tvGroupBuyHint.setText(getString(R.string.group_buy_count_default));
    }
  }

  /**
   * On success, the group buy parsed from ent.info replaces the current one and the share page
   * opens with request code 1003. In both outcomes the pending id is cleared and the buy bar is
   * redrawn.
   */
  private void onGroupJoinResult(HttpTask httpTask) {
    if (httpTask.result.success) {
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "有效邀请下的参团成功");
      groupBuyInfo = new GroupBuyInfo().parse(httpTask.result.json.optJSONObject("ent").optJSONObject("info"));
      CourseGroupBuyShareActivity.start(this, course, groupBuyInfo, 1003);
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
    }
    groupBuyId = 0;
    refreshBuyButtons();
  }

  private void onEnglishNameResult(boolean confirm) {
    if (confirm) {
      RouterConstants.INSTANCE.openUrl(this, "/account/modify/englishname", new Param());
    }
  }

  private void onEnglishNameNeeded(boolean confirm) {
    if (confirm) {
      RouterConstants.INSTANCE.openUrl(this, "/account/modify/englishname", new Param());
    }
  }

  /**
   * On success only the local course flag changes, which flips the action sheet's sale title next
   * time it opens.
   */
  private void onSaleToggleResult(boolean isOnSale, HttpTask httpTask) {
    if (httpTask.result.success) {
      course.setOnSale(isOnSale);
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.operation_success);
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
    }
  }

  /**
   * On success the course is removed from the shared "my courses" list and the page closes.
   */
  private void onDeleteCourseResult(HttpTask httpTask) {
    XCProgressHUD.dismiss(this);
    if (httpTask.result.success) {
      MyCourseList.getInstance().removeItem(course.getCourseId());
      finish();
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_SHORT(httpTask.result.errorMessage());
    }
  }

  /**
   * With no classes the list hides and the title gets 15 dp of bottom padding; otherwise the
   * padding is removed.
   */
  @Override
  public void onListUpdate() {
    if (courseClassList.itemCount() == 0) {
      mBindingView.classListView.setVisibility(View.GONE);
      mBindingView.tvClassTitle.setText(getString(R.string.no_class));
      mBindingView.tvClassTitle.setPadding(0, 0, 0, AndroidPlatformUtil.dpToPx(15, this));
    } else {
      mBindingView.classListView.setVisibility(View.VISIBLE);
      mBindingView.tvClassTitle.setText(String.format(Locale.getDefault(), "%s%s",
          getString(R.string.select_class), getString(R.string.class_select_hint)));
      mBindingView.tvClassTitle.setPadding(0, 0, 0, 0);
    }
    // An invitation match lasts only until the next list update.
    if (groupBuyValid) {
      groupBuyValid = false;
    }
  }

  @Override
  protected void onNavBarRightViewClick() {
    // A parent-build visitor who does not own the course shares directly, with no menu.
    if (BaseApp.isParentBuild() && course.getOwnerId() != AccountImpl.getImpl().getUid()) {
      shareCourse();
      return;
    }

    String titleShare = getString(R.string.share);
    String titleSale = course.isOnSale() ? getString(R.string.sale_off) : getString(R.string.sale_on);
    String titleEdit = getString(R.string.edit);
    String titleDel = getString(R.string.delete);
    // Share is always listed. The parent build adds edit, set-top (only when the course is neither
    // under review nor banned) and delete; other builds add the sale toggle.
    ArrayList<String> actionSheetList = new ArrayList<>();
    actionSheetList.add(titleShare);
    if (BaseApp.isParentBuild()) {
      actionSheetList.add(titleEdit);
      if (!course.isReviewing() && !course.isBanned()) {
        actionSheetList.add(getString(R.string.set_top));
      }
      actionSheetList.add(titleDel);
    } else {
      actionSheetList.add(titleSale);
    }
    // The titles are captured at the moment the sheet opens, so the tapped item is matched by its
    // visible text.
    XCActionSheet.show(this, actionSheetList, (item) -> {
      onActionSheetItemClick(titleShare, titleSale, titleEdit, titleDel, item);
    }).setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
  }

  /**
   * Compares the tapped text with each title, so two titles with identical text would resolve to
   * the first branch.
   */
  private void onActionSheetItemClick(String titleShare, String titleSale, String titleEdit, String titleDel, String item) {
    if (item.equals(titleShare)) {
      shareCourse();
    } else if (item.equals(titleSale)) {
      // Requests the opposite of the current sale state; the result handler stores it only on
      // success.
      final boolean shouldOnSale = !course.isOnSale();
      CourseOperation.toggleSale(this,
          course.getCourseId(), shouldOnSale, referId, channel,
          (httpTask) -> onSaleToggleResult(shouldOnSale, httpTask));
    } else if (titleEdit.equals(item)) {
      CourseCreateActivity.launch(this, course, CreateType.kClassCourse, 1002);
    } else if (titleDel.equals(item)) {
      // Deletion goes ahead only after this confirmation.
      SDAlertDlg.showConfirm(getString(R.string.delete_course_confirm), this, (confirm) -> {
        deleteCourse(confirm);
      });
    } else if (item.equals(getString(R.string.set_top))) {
      CourseOperation.setTop(this, course, (httpTask) -> onSetTopResult(httpTask));
    } else if (item.equals(getString(R.string.stop_selling))) {
      CourseOperation.setSellingStopped(this, course.getCourseId(), true, (httpTask) -> onStopSaleResult(httpTask));
    } else if (item.equals(getString(R.string.start_selling))) {
      CourseOperation.setSellingStopped(this, course.getCourseId(), false, (httpTask) -> onStartSaleResult(httpTask));
    }
  }

  /**
   * On success the shared course list is refreshed so the new order is loaded.
   */
  private void onSetTopResult(HttpTask httpTask) {
    if (httpTask.result.success) {
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "点击_置顶");
      MyCourseList.getInstance().refresh();
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(BaseApp.getApplication().getString(R.string.set_top_success));
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
    }
  }

  /**
   * Updates the local course and replaces it in the shared list, so the list matches without a
   * reload.
   */
  private void onStopSaleResult(HttpTask httpTask) {
    if (httpTask.result.success) {
      course.setStopped(true);
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "暂停售卖");
      MyCourseList.getInstance().replaceItem(course);
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(
          AndroidPlatformUtil.isChineseLanguage()
              ? "已暂停售卖，学生不能购买" : "Stopped selling, students can‘t purchase anymore");
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
    }
  }

  /**
   * Mirrors onStopSaleResult with the stopped flag cleared.
   */
  private void onStartSaleResult(HttpTask httpTask) {
    if (httpTask.result.success) {
      course.setStopped(false);
      UMAnalyticsHelper.onEvent(this, "Mini_Class", "开始售卖");
      MyCourseList.getInstance().replaceItem(course);
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(
          AndroidPlatformUtil.isChineseLanguage()
              ? "已开始售卖，学生可以购买了" : "Started to sell, student can purchase now");
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMessage());
    }
  }


  /**
   * Fills the teacher block from servicerProfile and does nothing until a profile exists.
   */
  public void refreshServicerInfo() {
    if (null == servicerProfile) {
      return;
    }
    if (!TextUtils.isEmpty(servicerProfile.getSign())) {
      mBindingView.tvTeacherSign.setText(servicerProfile.getSign());
    } else {
      mBindingView.tvTeacherSign.setText("");
    }

    // Scores at or below 0.001 count as none. Shown value: score times 1000, rounded, divided by
    // 100, plus "%"; for example 0.956 gives 956, then 9.56, shown as "9.56%".
    if (servicerProfile.getScore() > 0.001) {
      mBindingView.teacherScoreContainer.setVisibility(View.VISIBLE);
      mBindingView.tvTeacherScore.setText(getString(R.string.teacher_rate_format, (Math.round(servicerProfile.getScore() * 1000) / 100.0f) + "%"));
      mBindingView.tvTeacherDuration.setText(getString(R.string.teacher_duration_format, servicerProfile.getDurationHoursText()));
    } else {
      mBindingView.teacherScoreContainer.setVisibility(View.GONE);
    }

    ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(servicerProfile.getAvatarUrl(), mBindingView.imgAvatar, R.mipmap.default_avatar);
    mBindingView.imgAvatar.setOnClickListener(this::onTeacherAvatarClick);
    // A pendant image appears only for fans, using the config's image URL built from the pendant
    // path.
    if (servicerProfile.isFans()) {
      mBindingView.imgPendant.setVisibility(View.VISIBLE);
      ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance().getImageUrl(1, servicerProfile.getPendantUrl()), mBindingView.imgPendant);
    } else {
      mBindingView.imgPendant.setVisibility(View.GONE);
    }

    // The flag appears only when the country code resolves to a country with a flag URL.
    if (!TextUtils.isEmpty(servicerProfile.getCountryCode())) {
      Country country = CountryDataManager.getInstance().getCountry(servicerProfile.getCountryCode());
      if (null != country) {
        if (!TextUtils.isEmpty(country.countryFlagUrl())) {
          mBindingView.imgFlag.setVisibility(View.VISIBLE);
          ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), mBindingView.imgFlag);
        }
      }
    }

    mBindingView.tvTeacherName.setText(servicerProfile.getName());
    // The verified badge follows the course owner's member info, not servicerProfile.
    if (course.getOwner().isVerified()) {
      mBindingView.tvTeacherName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_verified, 0, 0, 0);
    } else {
      mBindingView.tvTeacherName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    setServicerStatus(servicerProfile.getServicerStatus());
  }

  public void setServicerStatus(ServicerStatus status) {
    mBindingView.servicerStatusView.setData(status);
  }
}
