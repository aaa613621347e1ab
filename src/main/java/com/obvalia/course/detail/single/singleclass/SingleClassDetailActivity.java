/*
 * Shows the detail page for a single course: it fetches the course detail, fills a header holder
 * and a list of recommended courses, and switches the bottom buttons between contact, free-trial
 * and appointment according to the purchase state. The course arrives as an intent extra and is
 * checked in initData; onCreate then sends the detail request, and onDetailLoaded parses the reply
 * into that same course object. The parsed course and auditionType drive the header, the
 * visibility of the free-trial button and the nav-bar action sheet. Changes to the online servicer
 * list and teacher bindings reach the page through listeners that are registered at setup and
 * removed in onDestroy.
 */
package com.obvalia.course.detail.single.singleclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.LocalIdCreator;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.appointment.OtherScheduleTableOption;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.share.RendaVelCard;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.utils.FreeTrialUrlProvider;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.courseware.ShowCoursePictureActivity;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.databinding.ActivitySingleClassDetailBinding;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.list.OffPriceLessonList;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.course.utils.ShareCourseUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService;
import com.obvalia.talk.baseservice.service.TradeService;
import com.obvalia.talk.baseservice.util.OnLineServicerList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleClassDetailActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySingleClassDetailBinding>
    implements View.OnClickListener, BaseList.OnListUpdateListener {

  /**
   * Set from the intent extra and mutated in place by parseCourseDetail and by later callbacks, so
   * the header and this activity read the same object.
   */
  private com.obvalia.course.base.Course course;
  private SingleClassDetailHeaderHolder headerHolder;
  private Channel channel;
  /**
   * Read from the detail response's auditiontype; any nonzero value lets updateCallStatusView show
   * the free-trial button for an unpurchased course.
   */
  private int auditionType;
  /**
   * Generated once in onCreate and passed as skuId to the schedule page and as requestNumber to
   * teacher selection.
   */
  private long requestId;
  private long referSource = 0;
  private boolean callFreeTrial;
  private OffPriceLessonList lessonList;

  /**
   * True only when the course is purchased, has a nonzero expire time and its flag is not
   * kExpired; this decides whether the extend item appears in the action sheet.
   */
  private boolean isPurchaseValid() {
    if (isPurchased() && course.getPurchase().getExpireTime() != 0 &&
        course.getPurchase().getFlag() != CoursePurchase.Flag.kExpired) {
      return true;
    }
    return false;
  }

  /**
   * A course counts as purchased when it has purchase info, is bought, and its remaining count is
   * not zero, so a negative count also passes.
   */
  private boolean isPurchased() {
    return course.getPurchase() != null && course.getPurchase().isBought() &&
        course.getPurchase().getRemainCount() != 0;
  }



  private void updateBottomButtons() {
    if (isPurchased()) {
      mBindingView.contactButton.setVisibility(View.GONE);
      mBindingView.appointmentButton.setVisibility(View.VISIBLE);
    } else {
      mBindingView.contactButton.setVisibility(View.VISIBLE);
      mBindingView.appointmentButton.setVisibility(View.GONE);
      // For an unpurchased course the contact button stays visible only while at least one online
      // servicer is listed; with an empty list both bottom buttons are hidden.
      if (OnLineServicerList.instance().itemCount() > 0) {
        mBindingView.contactButton.setBackgroundResource(R.drawable.D);
      } else {
        mBindingView.contactButton.setVisibility(View.GONE);
      }
    }
  }

  private void onDetailLoaded(HttpTask task) {
    XCProgressHUD.dismiss(SingleClassDetailActivity.this);
    if (task.result.success) {
      // The reply is parsed into the existing course object, and the header is refreshed with the
      // purchase state that parsing just set.
      headerHolder.updateCourse(parseCourseDetail(course, task.result.data), isPurchased(), true);
      ServicerProfile servicerProfile = (ServicerProfile)getIntent().getSerializableExtra("servicer_profile");
      // A servicer profile passed in by start takes precedence over one built from the reply, and
      // only that path pushes the purchase update to the trade service.
      if (servicerProfile != null) {
        headerHolder.setServicerProfile(servicerProfile);
        updateCoursePurchase();
      } else {
        headerHolder.setServicerProfile(buildServicerProfile(course, task.result.data));
      }
      updateCallStatusView();
      boolean neverFreeTrial = AppKeyValueStore.getBoolean("never_free_trial", true);
      // autoClickFreeTrial is 1 when the button is visible and the stored flag is true, which is
      // also the default. Example: visible, callFreeTrial true, flag true gives 1, so no automatic
      // click; the same with the flag stored as false gives 0, and the button is clicked.
      int autoClickFreeTrial = mBindingView.freeTrialButton.getVisibility() == View.VISIBLE && neverFreeTrial ? 1 :
          0;
      if (mBindingView.freeTrialButton.getVisibility() == View.VISIBLE && callFreeTrial && autoClickFreeTrial == 0) {
        mBindingView.freeTrialButton.performClick();
      }
    } else {
      // Result code 2 clears the nav-bar image and shows the error text on the page; every other
      // failure shows only a short toast.
      if (task.result.code == 2) {
        mBindingView.navBar.setRightImageResource(0);
        mBindingView.errorText.setVisibility(View.VISIBLE);
        mBindingView.errorText.setText(task.result.errorMessage());
      } else {
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMessage());
      }
    }
  }

  private void onFavoriteResult(boolean isFavorite, HttpTask task) {
    if (task.result.success) {
      // The local favourite state changes only after the server confirms, so the next action sheet
      // shows the matching label.
      course.setCollected(isFavorite);
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.w0);
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
    }
  }

  private void onActionSheetItemClick(String shareLabel,
                                      String collectionLabel,
                                      String extendCourseText,
                                      String checkPictureText,
                                      String item) {
    // The chosen item is matched against the label strings built in onNavBarRightViewClick; if two
    // labels had the same text, the earlier branch would win.
    if (item.equals(shareLabel)) {
      shareCourse();
    } else if (item.equals(collectionLabel)) {
      boolean newFavorite = !course.isCollected();
      if (newFavorite) {
        UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击收藏");
      }
      CourseOperation.collectCourse(SingleClassDetailActivity.this, course.getCourseId(), newFavorite, referSource,
          channel, task -> onFavoriteResult(newFavorite, task));
    } else if (extendCourseText.equals(item)) {
      // Calls extendCourseValidity with the purchase id and the value 5; this item is only offered
      // when isPurchaseValid holds, so a purchase is present.
      CourseOperation.extendCourseValidity(this, course.getPurchase().getId(), 5, new CourseOperation.OnExtendCourseValidity() {
        @Override
        public void onFailure(String errMsg) {
          RendavelToastUtils.INSTANCE.showLENGTH_LONG(errMsg);
        }

        @Override
        public void onSuccess(CoursePurchase coursePurchase) {
          // On success the returned purchase replaces the old one and the header is refreshed with
          // false as its last argument, where the detail load passes true.
          course.setPurchase(coursePurchase);
          headerHolder.updateCourse(course, isPurchased(), false);
          RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.o2);
        }
      });
    } else if(checkPictureText.equals(item)) {
      ShowCoursePictureActivity.open(this, course.getPictures(), null);
    }
  }

  private void onRightImageClick(View view) {
    onNavBarRightViewClick();
  }

  private void onHeaderTeacherClick(View view) {
    if (headerHolder.getCurrentTeacher() == null) {
      UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "名师团队按钮点击");
    } else {
      UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "更换老师按钮点击");
    }
    openTeacherSelect();
  }

  /**
   * Reacts only to bindings for the course shown on this page and replaces the header's servicer
   * profile. It returns null because the Kotlin callback expects a Unit result.
   */
  private Unit onServicerBound(Long courseId, MemberInfo servicer, String bindId) {
    if (courseId == course.getCourseId() && headerHolder != null) {
      headerHolder.setServicerProfile(new ServicerProfile(servicer));
    }
    return null;
  }


  /**
   * Packs the course, servicer profile and option fields into extras. has_purchased carries
   * option.showPrice, is_call_free_trial carries option.isRecorded, and refer carries
   * option.courseId.
   */
  public static void start(Context context, com.obvalia.course.base.Course course,
                           ServicerProfile defaultServicerProfile, CourseDetailOption option) {
    UMAnalyticsHelper.onEvent(context, "official_lesson_detail", "页面进入");
    Intent intent = new Intent(context, SingleClassDetailActivity.class);
    intent.putExtra("Course", course);
    intent.putExtra("has_purchased", option.showPrice);
    intent.putExtra("channel", option.channel.value());
    intent.putExtra("servicer_profile", defaultServicerProfile);
    intent.putExtra("is_call_free_trial", option.isRecorded);
    intent.putExtra("refer", option.courseId);
    context.startActivity(intent);
  }

  /**
   * Reads ent and ext and the users array under ext without null checks, so the reply must contain
   * all three. The first user becomes the owner, and every user is cached in MemberInfoManager.
   */
  private Course parseCourseDetail(Course course, JSONObject ret) {
    JSONObject ent = ret.optJSONObject("ent");
    JSONObject ext = ret.optJSONObject("ext");
    course.parse(ent.optJSONObject("info"));
    JSONArray jsonArray = ext.optJSONArray("users");
    MemberInfo memberInfo = new MemberInfo();

    course.setOwner(memberInfo.parseJson(jsonArray.optJSONObject(0)));
    CourseCategoryManager.instance().addItem(new CourseCategory().parse(ent.optJSONObject("category")));
    course.setPurchase(new CoursePurchase().parse(ent.optJSONObject("buyinfo")));
    course.parseScore(ent.optJSONObject("score"));
    // The duration is built from the integer price field of ent.
    course.setDuration(new Course.Duration(ent.optInt("price")));
    course.setCollected(ent.optBoolean("collect", false));
    course.setTeacherCount(ent.optInt("teachercount"));
    // Recommended courses are resolved against the same ext users and durs arrays; this needs
    // lessonList, which initViews creates.
    parseOtherCourses(ent.optJSONArray("recinfo"), ext);

    auditionType = ent.optInt("auditiontype");

    for (int i = 0; i < jsonArray.length(); i++) {
      MemberInfoManager.getInstance().cacheMemberInfo(new MemberInfo().parseJson(jsonArray.optJSONObject(i)));
    }
    return course;
  }

  /**
   * Returns early when ext or recinfo is missing or recinfo is empty, so the list keeps whatever
   * items it already held.
   */
  private void parseOtherCourses(JSONArray recinfo, JSONObject ext) {
    if (ext == null || recinfo == null || recinfo.length() == 0) {
      return;
    }
    HashMap<Long, MemberInfo> servicers = new HashMap<>();
    HashMap<Long, Course.Duration> durations = new HashMap<>();
    ArrayList<Course> courses = new ArrayList<>();
    JSONArray usersJson = ext.optJSONArray("users");
    if (usersJson != null && usersJson.length() > 0) {
      for (int i = 0; i < usersJson.length(); i++) {
        MemberInfo servicer = new MemberInfo().parseJson(usersJson.optJSONObject(i));
        // Users and durations are keyed by id, so a duplicate id keeps the last entry; a
        // recommended course whose owner id is absent gets a null owner and duration.
        servicers.put(servicer.getId(), servicer);
      }
    }
    JSONArray durs = ext.optJSONArray("durs");
    if (durs != null && durs.length() > 0) {
      for (int i = 0; i < durs.length(); i++) {
        Course.Duration duration = new Course.Duration().parse(durs.optJSONObject(i));
        durations.put(duration.getOwnerId(), duration);
      }
    }
    for (int i = 0; i < recinfo.length(); i++) {
      Course course = new Course().parse(recinfo.optJSONObject(i));
      course.setOwner(servicers.get(course.getOwnerId()));
      course.setDuration(durations.get(course.getOwnerId()));
      courses.add(course);
    }
    lessonList.replaceItems(courses);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.F;
  }

  @Override
  protected boolean initData() {
    Intent intent = getIntent();
    if (intent == null) {
      return false;
    }
    auditionType = 0;
    // A missing channel extra falls back to Channel.kUnKnown before it is converted.
    channel = Channel.fromValue(intent.getIntExtra("channel", Channel.kUnKnown.value()));
    course = (com.obvalia.course.base.Course) intent.getSerializableExtra("Course");
    callFreeTrial = intent.getBooleanExtra("is_call_free_trial", false);
    referSource = intent.getLongExtra("refer", 0);
    if (course == null) {
      return false;
    }
    headerHolder = new SingleClassDetailHeaderHolder(this, course);
    if (!BaseApp.isParentBuild()) {
      OnLineServicerList.instance().registerOnListUpdateListener(this);
    }
    return true;
  }

  @Override
  protected void initViews() {
    if (BaseApp.isParentBuild()) {
      mBindingView.navBar.setRightImageResource(R.mipmap.h, getString(R.string.share));
    } else {
      mBindingView.navBar.setRightImageResource(R.mipmap.i, getString(R.string.action_more));
    }
    mBindingView.errorText.setVisibility(View.GONE);
    mBindingView.lessonListView.disablePullDownRefresh();
    // The header view is added to the list before the list is initialised with its adapter, so it
    // sits above the recommended lessons.
    mBindingView.lessonListView.getRefreshableView().addHeaderView(headerHolder.getView());
    lessonList = new OffPriceLessonList("");
    mBindingView.lessonListView.init(lessonList, new LessonAdapter(this, lessonList, Channel.kRelativeRecommend));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results that are not RESULT_OK and request code 1008 are ignored. 1007 resets the profile
    // service, opens the reserve list and closes this page. Any other OK result pushes the
    // purchase update.
    if (RESULT_OK != resultCode || requestCode == 1008) {
      return;
    }
    if (requestCode == 1007) {
      ProfileService profileService =
          (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
      if (profileService != null) {
        profileService.reset();
      }
      RouterConstants.INSTANCE.openUrl(this, "/reserve/list/0", new Param());
      finish();
      return;
    }
    updateCoursePurchase();
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (R.id.G3 == viewId) {
      openFreeTrial();
    } else if (R.id.W == viewId) {
      // For a purchased course this button opens teacher selection when the header has no current
      // teacher, and otherwise opens that teacher's schedule for this course.
      if (isPurchased()) {
        if (headerHolder.getCurrentTeacher() == null) {
          openTeacherSelect();
        } else {
          OtherScheduleTableOption option = new OtherScheduleTableOption(headerHolder.getCurrentTeacher());
          option.courseType = course.getCourseType();
          option.courseId = course.getCourseId();
          option.skuId = requestId;
          ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable")
              .withSerializable("option", option)
              .navigation();
        }
      } else {
        // For an unpurchased course it opens a chat with the first online servicer. A course with
        // a share card sends it for confirmation; without one the chat opens with its history.
        Param param = new Param();
        param.put("chat_info",
            ChatManager.instance().getChatInfoWithMember(OnLineServicerList.instance().itemAt(0)));
        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
        RendaVelCard rendaVelCard = course.getShareCard();
        if (rendaVelCard != null) {
          param.put("confirm", Boolean.TRUE);
          param.put("share_content", new RendaVelShareContent(ChatMessageType.kShareOfficialCourse,
              rendaVelCard.toJson().toString()));
        } else {
          param.put("show_history", Boolean.TRUE);
        }
        RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);
      }
    } else if (R.id.z2 == viewId) {
      // This id just forwards the click to the contact button, so it follows the same branch.
      mBindingView.contactButton.performClick();
    }
  }

  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // initData sets both fields; if either is still null, no detail request is sent.
    if (course == null  ||  headerHolder == null) {
      return;
    }
    requestId = LocalIdCreator.instance().generate();
    XCProgressHUD.show(SingleClassDetailActivity.this, true);
    // A progress HUD stays up until onDetailLoaded dismisses it, on success and on failure alike.
    CourseOperation.getCourseDetail(this, 0, channel, course.getCourseId(), 0, this::onDetailLoaded);
  }

  @Override
  protected void onDestroy() {
    // Removes the same list listener and teacher binder that initData and registerListeners added,
    // under the same build check.
    super.onDestroy();
    if (!BaseApp.isParentBuild()) {
      OnLineServicerList.instance().unregisterOnListUpdateListener(this);
    }
    AppointmentTeacherBindService teacherBindService =
        (AppointmentTeacherBindService) ARouter.getInstance().build("/junior_appointment/service/teacher/binder").navigation();
    if (teacherBindService != null) {
      teacherBindService.unRegisterBinder(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key opens the same menu as the nav-bar button, and the event is still passed on to
    // super.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      onNavBarRightViewClick();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onListUpdate() {
    updateBottomButtons();
  }

  @Override
  protected void onNavBarRightViewClick() {
    // The parent build shares straight away. Otherwise an action sheet lists share and the
    // favourite toggle, the picture item when the course has pictures, and the extend item when
    // the purchase is valid.
    if (BaseApp.isParentBuild()) {
      shareCourse();
    } else {
      String itemShare = getString(R.string.X1);
      // The favourite label depends on the current collected state, and the same string is later
      // matched in onActionSheetItemClick.
      String itemFavor = course.isCollected() ? getString(R.string.J) : getString(R.string.v0);
      String itemCheckPicture = getString(R.string.D2);
      String extendCourseText = getString(R.string.m2);
      ArrayList<String> items = new ArrayList<>();
      items.add(itemShare);
      if (BaseApp.isParentBuild()) {
        if (!course.getPictures().isEmpty()) {
          items.add(itemCheckPicture);
        }
      } else {
        items.add(itemFavor);
        if (!course.getPictures().isEmpty()) {
          items.add(itemCheckPicture);
        }
        if (isPurchaseValid()) {
          items.add(extendCourseText);
        }
      }
      XCActionSheet.show(this, items, item -> onActionSheetItemClick(itemShare, itemFavor, extendCourseText,
          itemCheckPicture, item))
          .setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }
  }

  @Override
  protected void registerListeners() {
    mBindingView.navBar.setOnRightImageClick(view -> onRightImageClick(view));
    mBindingView.contactButton.setOnClickListener(this);
    mBindingView.freeTrialButton.setOnClickListener(this);
    mBindingView.appointmentButton.setOnClickListener(this);
    // Uses headerHolder, so it must run after initData has created it.
    headerHolder.setOnTeacherClickListener(this::onHeaderTeacherClick);
    AppointmentTeacherBindService teacherBindService =
        (AppointmentTeacherBindService) ARouter.getInstance().build("/junior_appointment/service/teacher/binder").navigation();
    if (teacherBindService != null) {
      // The binder is registered with this activity as its key, and onDestroy unregisters it with
      // the same key.
      teacherBindService.registerBinder(this, (courseId, servicer, bindId) -> onServicerBound(courseId, servicer, bindId));
    }
  }

  /**
   * Returns a profile only when the owner is the teacher on the purchase, with the status taken
   * from ent; otherwise it returns null, and the header receives that null.
   */
  private ServicerProfile buildServicerProfile(Course course, JSONObject retRoot) {
    ServicerProfile servicerProfile = null;
    if (course.getOwner() != null && course.getPurchase() != null
        && course.getOwner().getId() == course.getPurchase().getTeacherId()) {
      servicerProfile = new ServicerProfile(course.getOwner());
      servicerProfile.setStatus(retRoot.optJSONObject("ent").optInt("status"));
    }
    return servicerProfile;
  }

  private void shareCourse() {
    UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击分享");
    ShareCourseUtil.share(getActivity(), course, null, null);
  }

  private void openFreeTrial() {
    UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "人工预约试听按钮点击");
    ARouter.getInstance().build("/webview/web/webview")
        .withString("url", FreeTrialUrlProvider.INSTANCE.getFreeTrialJuniorUrl(2))
        .navigation();
  }

  private void openTeacherSelect() {
    Param param = new Param();
    param.put("currentTeacher", headerHolder.getCurrentTeacher());
    param.put("courseId", course.getCourseId());
    param.put("requestNumber", requestId);
    // Reads the purchase id and service type, so the course must already carry purchase info; the
    // header's teacher link reaches this method whatever the purchase state.
    param.put("sid", course.getPurchase().getId());
    param.put("stype", course.getPurchase().getServiceType());
    param.put("ctype", course.getCourseType().value());
    RouterConstants.INSTANCE.openUrl(null, "/junior_appointment/select/single/teacher", param);
  }

  private void updateCoursePurchase() {
    // Only runs when the course has purchase info and a nonzero remaining count. It then calls
    // getId on the header's current teacher, which must therefore be set.
    if (course.getPurchase() != null && course.getPurchase().getRemainCount() != 0) {
      CoursePurchase purchasePair = course.getPurchase();
      TradeService tradeService =
          (TradeService) ARouter.getInstance().build("/course/service/update/purchase/info").navigation();
      if (tradeService != null) {
        tradeService.updateCoursePurchase(course.getCourseId(), purchasePair.getId(), purchasePair.getServiceType(),
            course.getCourseType().value(), 0, headerHolder.getCurrentTeacher().getId(), () -> null);
      }
    }
  }

  private void updateCallStatusView() {
    // The parent build hides the whole call-status area and returns without updating the bottom
    // buttons.
    if (BaseApp.isParentBuild()) {
      mBindingView.callStatusContainer.setVisibility(View.GONE);
      return;
    }
    // The free-trial button needs both an unpurchased course and a nonzero auditionType; for
    // example, auditionType 0 hides it even when the course is unpurchased.
    if (!isPurchased() && auditionType != 0) {
      mBindingView.freeTrialButton.setVisibility(View.VISIBLE);
    } else {
      mBindingView.freeTrialButton.setVisibility(View.GONE);
    }
    updateBottomButtons();
  }
}
