/*
 * Shows an official course and drives the call, purchase, free-trial, schedule and sharing actions
 * for it. start puts the course, channel and purchase flag in the intent and stores the teacher id
 * in a static field. initData rebuilds the course and a CourseDetailHelper from the intent; the
 * detail is then loaded from the server and parsed by updateCourseDetail. Button state comes from
 * the course's BuyInfo through canCallNow and isPurchaseValid. Child screens report back through
 * request codes 1000 to 1005, which update the helper's level and teacher and push them to the
 * server. Call-session events either redraw the call button or reload the detail.
 */
package cn.obvalia.talk.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.SessionEvent;
import cn.cydevex.data.list.DataRefreshListener;
import cn.cydevex.ui.widget.LoadingView;
import cn.cydevex.ui.widget.RelativeLayoutFlingOut;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.Drawables;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Images;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.call.CallEventType;
import cn.obvalia.talk.model.call.CallSession;
import cn.obvalia.talk.model.call.CallStatus;
import cn.obvalia.talk.model.course.BuyInfo;
import cn.obvalia.talk.model.course.BuyStatus;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.course.CourseCategory;
import cn.obvalia.talk.model.course.CourseChannel;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.model.course.CoursePrice;
import cn.obvalia.talk.model.course.CourseType;
import cn.obvalia.talk.model.course.category.CategoryManager;
import cn.obvalia.talk.model.course.list.RecommendQuery;
import cn.obvalia.talk.model.message.MessageType;
import cn.obvalia.talk.model.servicer.ServicerProfile;
import cn.obvalia.talk.model.servicer.TeacherManager;
import cn.obvalia.talk.model.share.CourseInfo;
import cn.obvalia.talk.model.user.User;
import cn.obvalia.talk.ui.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.ui.call.CallNewActivity;
import cn.obvalia.talk.ui.course.adapter.RecommendAdapter;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.utils.action.CourseOrderHelper;
import cn.obvalia.talk.ui.utils.action.ReserveLauncher;
import cn.obvalia.talk.ui.utils.share.ShareLauncher;
import cn.obvalia.talk.ui.utils.share.ShareMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialCourseDetailActivity extends BaseActivity
    implements View.OnClickListener, DataRefreshListener {
  /**
   * Static, so all instances share it and the most recent start call decides the teacher id used
   * for orders and trials.
   */
  static long teacherId = 0;
  Course course;
  CourseDetailHelper courseHelper;
  CourseChannel channel;
  TextView promptText;
  View callStatusView;
  private View freeTrialView;
  private TextView freeTrialText;
  private TextView callStatusText;
  /**
   * Holds the needLogin flag of the last purchase attempt. It picks the branch in startCallFlow
   * and is replayed after a level is chosen under request 1001.
   */
  boolean purchaseRequested = false;
  View scheduleView;
  private ShareHelper shareMenu;
  private QueryListView recommendList;
  private RecommendQuery recommendQuery;
  /**
   * Set by updateCourseDetail when the server reports audition type 2; it changes the free-trial
   * label and what tapping that area does.
   */
  private boolean auditionOnly = false;

  /*
  * 通过json构建老师详情信息
   */
  private ServicerProfile buildServicerProfile(Course course, JSONObject json) {
    // Returns null unless the course owner is also the servicer named in the buy info. The status
    // is read from the json's "ent" object, so callers must pass a result containing one.
    ServicerProfile teacher = null;
    if (course.getOwner() != null && course.getBuyInfo() != null) {
      if (course.getOwner().getId() == course.getBuyInfo().getServicerId()) {
        teacher = new ServicerProfile(course.getOwner());
        teacher.setStatus(json.optJSONObject("ent").optInt("status"));
      }
    }
    return teacher;
  }

  public static void start(Context context, Course course, CourseChannel channel,
                           boolean hasPurchased, long teacherId) {
    start(context, course, channel, hasPurchased, teacherId, null);
  }

  public static void start(Context context, Course course, CourseChannel channel,
                           boolean hasPurchased, long teacherId, ServicerProfile profile) {
    EventTracker.onEvent(context, "official_lesson_detail", "页面进入");
    OfficialCourseDetailActivity.teacherId = teacherId;
    Intent i = new Intent(context, OfficialCourseDetailActivity.class);
    i.putExtra("Course", course);
    i.putExtra("has_purchased", hasPurchased);
    i.putExtra("channel", channel.getValue());
    i.putExtra("servicer_profile", profile);

    context.startActivity(i);
  }

  private void loadRecommendCourses(JSONArray coursesJson, JSONObject extJson) {
    // Returns without work when either input is null or the course array is empty.
    if (null != extJson && null != coursesJson && 0 != coursesJson.length()) {
      HashMap<Long, User> users = new HashMap<>();
      HashMap<Long, CoursePrice> prices = new HashMap<>();
      ArrayList<Course> courses = new ArrayList<>();

      JSONArray array = extJson.optJSONArray("users");
      if (null != array && array.length() > 0) {
        User student;
        for (int i = 0; i < array.length(); ++i) {
          student = new User().parse(array.optJSONObject(i));
          // Users are keyed by id, so a repeated id keeps the last entry.
          users.put(student.getId(), student);
        }
      }

      array = extJson.optJSONArray("durs");
      if (null != array && array.length() > 0) {
        CoursePrice price;
        for (int i = 0; i < array.length(); ++i) {
          price = new CoursePrice().parse(array.optJSONObject(i));
          // Prices are keyed by owner id rather than course id, so every course of one owner gets
          // the same price.
          prices.put(price.getOwnerId(), price);
        }
      }

      for (int i = 0; i < coursesJson.length(); ++i) {
        Course c = new Course().parse(coursesJson.optJSONObject(i));
        // HashMap.get gives null for an owner missing from ext, leaving that course without owner
        // or price.
        c.setOwner(users.get(c.getOwnerId()));
        c.setPrice(prices.get(c.getOwnerId()));
        courses.add(c);
      }
    }
  }

  private void startCallOrPurchase(boolean needLogin) {
    // Priority order: place the call when the purchase allows it, otherwise start an order when no
    // session exists, otherwise return to the call in progress.
    if (canCallNow()) {
      EventTracker.onEvent(this, "official_lesson_detail", "点击呼叫");
      startCallFlow();
    } else {
      if (AppInstance.getCallManager().getCurrentSession() == null) {
        // Recorded before ordering so the later teacher and level results know whether this
        // attempt came from the free-trial path.
        purchaseRequested = needLogin;
        if (!purchaseRequested) {
          EventTracker.onEvent(this, "official_lesson_detail", "点击购买课程");
        }
        createOrder(needLogin, false);
      } else {
        CallNewActivity.open(this);
      }
    }
  }

  private void createOrder(boolean needLogin, boolean call) {
    // The level and teacher come from the helper's current selection, and the shared static
    // teacherId is sent as well; the call flag goes to PurchaseCallback.
    CourseOrderHelper.purchase(this, channel, CourseType.kOfficial, needLogin,
        courseHelper.getLevel(), courseHelper.getTeacher(), course.getId(), teacherId,
        course.getPurchaseExtra(), new PurchaseCallback(this, call)
    );
  }

  final Course updateCourseDetail(Course course, JSONObject result) {
    // Expects both "ent" and "ext" objects, with at least one user in ext's "users" array; that
    // first user becomes the owner.
    JSONObject ent = result.optJSONObject("ent");
    JSONObject ext = result.optJSONObject("ext");

    course.parseInfo(ent.optJSONObject("info"));
    course.setOwner(new User().parse(ext.optJSONArray("users").optJSONObject(0)));
    // The category is added to the shared CategoryManager as well as attached to the course.
    CategoryManager.getInstance().add(new CourseCategory().parse(ent.optJSONObject("category")));
    course.setBuyInfo(new BuyInfo().parse(ent.optJSONObject("buyinfo")));
    course.parseScore(ent.optJSONObject("score"));
    course.setPrice(new CoursePrice(ent.optInt("price")));
    course.setCollected(ent.optBoolean("collect", false));
    course.setTeacherCount(ent.optInt("teachercount"));

    loadRecommendCourses(ent.optJSONArray("recinfo"), ext);
    auditionOnly = (ent.optInt("auditiontype") == 2);

    return course;
  }

  private boolean canCallNow() {
    // True only for a valid type-0 purchase with a non-zero remaining count. Example: type 0 with
    // 3 left gives true, with 0 left gives false, and any type-1 purchase gives false.
    return course.getBuyInfo() != null && course.getBuyInfo().isValid()
        && course.getBuyInfo().getRemainingCount() != 0 && course.getBuyInfo().getType() == 0;
  }

  private boolean isPurchaseValid() {
    BuyInfo buyInfo = course.getBuyInfo();
    // The && binds tighter than ||, so the test is valid && (type 0 || (type 1 && remaining < 1)).
    // Example: a valid type-1 purchase with 0 left passes, with 2 left fails.
    return (buyInfo != null)
        && (buyInfo.isValid())
        && (buyInfo.getType() == 0
        || buyInfo.getType() == 1 && buyInfo.getRemainingCount() < 1);
  }

  private boolean canPurchaseAgain() {
    // Re-buying is offered only for a course that is callable, not off the shelf and not limited.
    return null != course && !course.isOffShelf() && !course.isLimited() && canCallNow();
  }

  private boolean canExtendValidity() {
    // Offered only for callable courses that have a non-zero expire time and are not in the
    // expired status.
    if (canCallNow()) {
      BuyInfo buyInfo = course.getBuyInfo();
      return !(0 == buyInfo.getExpireTime() || BuyStatus.kExpired == buyInfo.getStatus());
    }
    return false;
  }

  final void refreshCallStatus() {
    // The free-trial area is hidden in the servicer app or once a purchase is valid; otherwise its
    // label depends on auditionOnly.
    if (AppConfig.isServicerApp() || (isPurchaseValid())) {
      freeTrialView.setVisibility(View.GONE);
    } else {
      freeTrialView.setVisibility(View.VISIBLE);
      if (auditionOnly) {
        freeTrialText.setText(this.getString(Strings.official_course_free_trial_title2));
      } else {
        freeTrialText.setText(this.getString(Strings.official_course_free_trail));
      }
    }

    if (!AppConfig.isServicerApp()) {
      CallSession callSession = AppInstance.getCallManager().getCurrentSession();
      // The call button is always shown in the client app; its text tells whether a call can start
      // or is already running.
      callStatusView.setVisibility(View.VISIBLE);
      if (null == callSession) {
        if (canCallNow()) {
            Drawable drawable = getResources().getDrawable(Images.icon_start_call);
            callStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // The remaining count is formatted into the call label.
            callStatusText.setText(getString(Strings.course_detail_call,
                course.getBuyInfo().getRemainingCount()));
        } else {
          // Clears the call icon, since the purchase label has none.
          callStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          callStatusText.setText(getString(Strings.servicer_profile_activity_purchase2));
        }
        refreshScheduleView();
      } else {
        // The schedule entry is hidden for the whole length of an active session.
        scheduleView.setVisibility(View.GONE);
        // Sending or waiting for an answer reads as calling; every other session status reads as
        // in call.
        if (CallStatus.kSendingCall == callSession.getStatus()
            || CallStatus.kWaitingCallAnswer == callSession.getStatus()) {
            callStatusText.setText(getString(Strings.call_session_status_calling));
        } else {
          callStatusText.setText(getString(Strings.call_session_status_in_call));
        }
      }
    }
  }

  private void refreshScheduleView() {
    // A callable course shows the appointment entry. Otherwise the service entry appears only when
    // TeacherManager holds at least one teacher, and is hidden when the count is 0.
    scheduleView.setVisibility(View.VISIBLE);
    if (canCallNow()) {
      scheduleView.setBackgroundResource(Drawables.bg_appointment);
    } else {
      int teacherCount = TeacherManager.getInstance().getCount();
      if (teacherCount > 0) {
        scheduleView.setBackgroundResource(Drawables.rendavel_service);
      } else {
        scheduleView.setVisibility(View.GONE);
      }
    }
  }

  final void toggleCollect() {
    CourseOrderHelper.toggleCollect(this, channel, course.getId(), new CollectCallback(this));
  }

  final void shareCourse() {
    EventTracker.onEvent(this, "official_lesson_detail", "点击分享");
    ShareLauncher.share(shareMenu, this.getString(Strings.my_course_share_course), course);
  }

  private void openFreeTrial() {
    EventTracker.onEvent(this, "official_lesson_detail", "预约试听按钮点击");
    // Uses request code 1005; an OK result continues into startCallOrPurchase(true).
    OfficialCourseFreeTrialActivity.startForResult(this, 1005, course.getId(),
        channel.getValue(), teacherId);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (Ids.vgCallStatus == id) {
      // needLogin false marks a plain purchase rather than the free-trial path.
      startCallOrPurchase(false);
    } else if (Ids.vgFreeTrial == id) {
      // Audition-only courses open the trial booking screen; other courses go through purchase
      // with the free-trial flag set.
      if (auditionOnly) {
        openFreeTrial();
      } else {
        EventTracker.onEvent(this, "official_lesson_detail", "免费试听按钮点击");
        startCallOrPurchase(true);
      }
    } else if (Ids.imvSchedule == id) {
      if (canCallNow()) {
        // Without a teacher, the picker returns under 1004, and that result sets the teacher and
        // clicks this view again to open the schedule.
        if (courseHelper.getTeacher() == null) {
          OfficialCourseSelectTeacherActivity.startForResult(this, courseHelper.getTeacher(),
              course.getId(), 1004);
        } else {
          OtherScheduleTableActivity.open(this, courseHelper.getTeacher());
        }
      } else {
        // In the non-callable state this view is shown only when TeacherManager reported at least
        // one teacher, so the chat uses the first teacher, carrying the share card when the course
        // has share info.
        CourseInfo courseInfo = course.getShareInfo();
        if (null != courseInfo) {
          ChatActivity.openWithShare(this,
              AppInstance.getChatManager().getChat((User) TeacherManager.getInstance().itemAt(0)),
              new ShareMessage(MessageType.kShareOfficialCourse,
                  courseInfo.getContent().toString()),
              true);
        } else {
          ChatActivity.open(this, (User) TeacherManager.getInstance().itemAt(0));
        }
      }
    }
  }

  @Override
  protected int getLayoutResId() {
    return Layouts.activity_official_course_detail;
  }

  @Override
  protected void getViews() {
    // Creates the share menu here so shareCourse can use it from any later tap.
    shareMenu = new ShareHelper(this);
    recommendList = (QueryListView) findViewById(Ids.qvRecommendLessons);
    callStatusView = findViewById(Ids.vgCallStatus);
    freeTrialView = findViewById(Ids.vgFreeTrial);
    freeTrialText = (TextView) findViewById(Ids.tvFreeTrial);
    callStatusText = (TextView) findViewById(Ids.tvCallStatus);
    promptText = (TextView) findViewById(Ids.tvPrompt);
    scheduleView = findViewById(Ids.imvSchedule);
  }

  @Override
  protected boolean initData() {
    // A missing channel extra maps to kUnKnown.
    channel = CourseChannel.fromValue(
        getIntent().getIntExtra("channel", CourseChannel.kUnKnown.getValue()));
    course = (Course) getIntent().getSerializableExtra("Course");
    auditionOnly = false;
    if (null == course) {
      // Returning false when the intent carries no course stops setup, since every later step
      // reads course.
      return false;
    }

    courseHelper = new CourseDetailHelper(this, course,
        getIntent().getBooleanExtra("has_purchased", false)
    );

    if (!AppConfig.isServicerApp()) {
      // Registered only in the client app; onDestroy unregisters under the same condition, so the
      // two checks must stay matched.
      TeacherManager.getInstance().registerListener(this);
    }
    return true;
  }

  @Override
  protected void initViews() {
    ((RelativeLayoutFlingOut) findViewById(Ids.rootView)).setFlingOutEnable(false);
    // The servicer app gets a direct share icon, the client app a more-menu icon, matching the two
    // paths in onNavBarRightViewClick.
    if (AppConfig.isServicerApp()) {
      mNavBar.setRightImageResource(Images.img_navbar_share);
    } else {
      mNavBar.setRightImageResource(Images.more);
    }

    promptText.setVisibility(View.GONE);
    recommendList.prepare();

    ListView listView = (ListView) recommendList.getRefreshableView();
    // The course header sits above the recommendation rows and is added before the query adapter
    // is attached.
    listView.addHeaderView(courseHelper.getHeaderView());

    recommendQuery = new RecommendQuery("");
    recommendList.setQueryAdapter(
        recommendQuery,
        new RecommendAdapter(this, recommendQuery, CourseChannel.kRelativeRecommend).getAdapter()
    );

    // The loading overlay covers the screen while the detail loads; the result goes to
    // CourseLoadCallback.
    LoadingView.show(this, true);
    CourseOrderHelper.loadCourseDetail(
        this, channel, course.getId(), new CourseLoadCallback(this)
    );
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only OK results are handled. Every code except 1005 ends in refreshServicerInfo, so the
    // server gets the latest level and teacher.
    if (Activity.RESULT_OK == resultCode) {
      if (requestCode == 1005) {
        // Returning from trial booking resumes the purchase with needLogin true.
        startCallOrPurchase(true);
      } else {
        if (requestCode == 1000) {
          if (data != null && courseHelper != null) {
            CourseLevel selectedLevel =
                (CourseLevel) data.getSerializableExtra("selected_level");
            courseHelper.setLevel(selectedLevel);
          }
        } else if (requestCode == 1001) {
          if (data != null && courseHelper != null) {
            CourseLevel selectedLevel =
                (CourseLevel) data.getSerializableExtra("selected_level");
            courseHelper.setLevel(selectedLevel);
            // After a level is picked, the interrupted purchase resumes with the same
            // purchaseRequested value it started with.
            startCallOrPurchase(purchaseRequested);
          }
        } else if (requestCode == 1002) {
          if (data != null && courseHelper != null) {
            ServicerProfile teacher =
                (ServicerProfile) data.getSerializableExtra("selected_teacher");
            courseHelper.setTeacher(teacher);
          }
        } else if (requestCode == 1003) {
          if (data != null && courseHelper != null) {
            // The teacher picker can offer a free trial instead; that choice opens trial booking
            // rather than the call flow.
            if (data.getBooleanExtra("free_trial", false)) {
              openFreeTrial();
            } else {
              ServicerProfile teacher = (ServicerProfile)
                  data.getSerializableExtra("selected_teacher");
              courseHelper.setTeacher(teacher);
              startCallFlow();
            }
          }
        } else if (requestCode == 1004) {
          if (data != null && courseHelper != null) {
            if (data.getBooleanExtra("free_trial", false)) {
              openFreeTrial();
            } else {
              ServicerProfile teacher = (ServicerProfile)
                  data.getSerializableExtra("selected_teacher");
              courseHelper.setTeacher(teacher);
              // Replays the schedule tap now that a teacher is set, so the schedule table opens.
              scheduleView.performClick();
            }
          }
        }

        refreshServicerInfo();
      }
    }
  }

  final void startCallFlow() {
    // Three cases. With no teacher on a plain call, the picker returns under 1003 and this method
    // runs again. With purchaseRequested, a missing teacher opens the trial picker, and a chosen
    // teacher opens a reservation with TeacherSelectCallback. Otherwise the reservation opens
    // directly.
    if (courseHelper.getTeacher() == null && !purchaseRequested) {
      OfficialCourseSelectTeacherActivity.startForResult(this,
          courseHelper.getTeacher(), course.getId(), 1003);
    } else if (purchaseRequested) {
      if (courseHelper.getTeacher() == null) {
        OfficialCourseSelectTeacherActivity.startForTrialResult(
            this, courseHelper.getTeacher(), course.getId(),
            1003, true);
      } else {
        LoadingView.show(this, true);
        ReserveLauncher.openWithCallback(this, courseHelper.getTeacher(),
            3, course.getBuyInfo(), new TeacherSelectCallback(this));
      }
    } else {
      ReserveLauncher.open(this, courseHelper.getTeacher(), 3, course.getBuyInfo());
    }
  }

  final void refreshServicerInfo() {
    // Sent only when a buy info exists and its remaining count is non-zero. The null callback
    // means no response is handled here.
    if (course.getBuyInfo() != null && course.getBuyInfo().getRemainingCount() != 0) {
      BuyInfo buyInfo = course.getBuyInfo();
      CourseOrderHelper.updateServicer(course.getId(),
          buyInfo.getOrderId(), buyInfo.getType(),
          course.getServiceType(),
          courseHelper.getLevel(),
          courseHelper.getTeacher(),
          null);
    }
  }

  @Override
  public void onRefresh() {
    // Called by TeacherManager when its data changes; a non-zero teacher count can reveal the
    // schedule entry.
    refreshScheduleView();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (!AppConfig.isServicerApp()) {
      TeacherManager.getInstance().unregisterListener(this);
    }
  }

  @Override
  public void onEventMainThread(SessionEvent event) {
    super.onEventMainThread(event);
    // Status updates only redraw the button. When a session finishes closing, the detail is
    // reloaded under kAppLogic so the remaining count and buy info are current.
    if (CallEventType.kSessionUpdate == event.getType()) {
      refreshCallStatus();
    } else if (CallEventType.kSessionCloseFinish == event.getType()) {
      LoadingView.show(this, true);
      CourseOrderHelper.loadCourseDetail(
          this, CourseChannel.kAppLogic, course.getId(), new SessionCloseCallback(this));
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware menu key opens the same menu as the nav bar's right button; the event still
    // goes on to super.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      onNavBarRightViewClick();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNavBarRightViewClick() {
    if (AppConfig.isServicerApp()) {
      shareCourse();
    } else {
      String shareCourseString = this.getString(Strings.my_course_share_course);
      // The collect entry's text shows the opposite of the current collected state.
      String collectString = (course.isCollected())
          ? this.getString(Strings.cancel_collect)
          : this.getString(Strings.course_collect);
      String purchaseAgainString = this.getString(Strings.my_lesson_title_purchase_again);
      String extendValidityString = this.getString(Strings.my_lesson_title_extend_validity);

      ArrayList<String> menuList = new ArrayList<>();
      menuList.add(shareCourseString);
      menuList.add(collectString);
      if (canPurchaseAgain()) {
        menuList.add(purchaseAgainString);
      }
      if (canExtendValidity()) {
        menuList.add(extendValidityString);
      }
      // The callback receives all four labels, including ones not added to this menu.
      XCActionSheet
          .show(this, menuList,
              new ActionSheetCallback(
                  this,
                  shareCourseString,
                  collectString,
                  purchaseAgainString,
                  extendValidityString
              ));
    }
  }

  @Override
  protected void registerListeners() {
    scheduleView.setOnClickListener(this);
    freeTrialView.setOnClickListener(this);
    // The helper reports course events and course changes through these two listeners.
    courseHelper.setCourseListener(new CourseListener(this));
    courseHelper.setCourseChangeListener(new CourseChangeListener(this));
  }
}
