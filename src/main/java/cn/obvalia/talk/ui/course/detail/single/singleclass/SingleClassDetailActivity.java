/*
 * Shows the detail page of a single course, fills it from a server load and runs the actions that
 * depend on purchase state: schedule or chat, free trial, collecting, sharing and extending
 * validity. start packs the course and options into the intent. initData reads them and creates
 * the CourseDetailPresenter, which holds the header view and the chosen servicer profile. onCreate
 * then loads the course, merges the response into the same Course object through createCourse and
 * rebinds the presenter. Button visibility depends on hasPurchased, the server-supplied
 * auditionType and the servicer count, and refreshActionViews recomputes it after each load and
 * session event. Results from the teacher-selection screens arrive in onActivityResult, which
 * updates the presenter's profile and then pushes course info through updateCourseInfo.
 */
package cn.obvalia.talk.ui.course.detail.single.singleclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.account.member.MemberInfo;
import cn.cydevex.data.source.DataSource;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.RelativeLayoutFlingOut;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.util.ToastUtil;
import cn.weldalor.chat.message.ChatMessageType;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.module.AppConfig;
import cn.obvalia.talk.module.AppContext;
import cn.obvalia.talk.module.course.Course;
import cn.obvalia.talk.module.course.CourseBuyInfo;
import cn.obvalia.talk.module.course.CourseCategory;
import cn.obvalia.talk.module.course.CourseChannel;
import cn.obvalia.talk.module.course.CourseEvent;
import cn.obvalia.talk.module.course.category.CategoryManager;
import cn.obvalia.talk.module.course.query.CurriculumModel;
import cn.obvalia.talk.module.message.OfficialCourseMessage;
import cn.obvalia.talk.module.servicer.ServicerProfile;
import cn.obvalia.talk.module.servicer.UserManager;
import cn.obvalia.talk.module.session.SessionEvent;
import cn.obvalia.talk.ui.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.ui.appointment.ReserveParams;
import cn.obvalia.talk.ui.appointment.kt.AppointmentActivity;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.call.ShowCoursePictureActivity;
import cn.obvalia.talk.ui.course.OfficialCourseFreeTrialJuniorActivity;
import cn.obvalia.talk.ui.course.detail.CourseDetailParams;
import cn.obvalia.talk.ui.course.detail.single.official.OfficialCourseSelectTeacherActivity;
import cn.obvalia.talk.ui.course.list.adapter.RecommendAdapter;
import cn.obvalia.talk.ui.dialog.FreeTrialReserveDialog;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareDialog;
import cn.obvalia.talk.ui.utils.share.ShareContent;
import cn.obvalia.talk.ui.utils.share.ShareUtils;
import cn.obvalia.talk.ui.utils.task.CourseTaskHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleClassDetailActivity extends BaseActivity implements View.OnClickListener, DataSource.DataChangeListener {

  /**
   * Request codes for screens started for a result, matched in onActivityResult.
   * kRequestCodeFreeTrial has no branch there, so an OK result for it only reaches
   * updateCourseInfo.
   */
  private static final int kRequestCodeChangeTeacher = 1002;
  private static final int kRequestCodeChangeCour = 1003;
  public static final int kRequestCodeSelectTeacherOnly = 1004;
  private static final int kRequestCodeFreeTrial = 1005;
  private static final int kRequestCodeAppointment = 1007;
  private static final int kRequestCodeAppointmentFreeTrial = 1008;


  private Course course = null;
  /**
   * Sent with collect requests so the server can attribute the action. It is 0 when the intent has
   * no "refer" extra.
   */
  private long referId = 0;

  private CurriculumModel recommendQuery;

  private QueryListView recommendList;

  private TextView scheduleTextView;
  private View scheduleImageView;
  private View freeTrialView;

  private TextView promptView;

  private ShareDialog shareHelper;
  private CourseDetailPresenter detailPresenter;
  private boolean isCallFreeTrial = false;

  private CourseChannel channel;
  /**
   * Comes from the server's "auditiontype" in createCourse. It starts at 0, and 0 keeps the
   * free-trial button hidden.
   */
  private int auditionType = 0;

  public static void start(Context context, Course course, ServicerProfile servicer, CourseDetailParams params) {
    EventTracker.track(context, "official_lesson_detail", "页面进入");
    Intent intent = new Intent(context, SingleClassDetailActivity.class);
    intent.putExtra("Course", course);
    intent.putExtra("has_purchased", params.hasPurchased);
    // params.channel must be non-null because its int value is what travels in the intent.
    intent.putExtra("channel", params.channel.getValue());
    intent.putExtra("servicer_profile", servicer);
    intent.putExtra("is_call_free_trial", params.isCallFreeTrial);
    intent.putExtra("refer", params.refer);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both fields are set only by a successful initData, so the load is skipped when the intent
    // lacked a course.
    if (course != null && detailPresenter != null) {
      DialogUtil.showLoading(this, true);
      CourseTaskHelper.loadCourse(this, 0, channel, course.getCourseId(), 0, new HttpTask.Listener() {
        @Override
        public void onTaskFinish(HttpTask task) {
          DialogUtil.dismissLoading(SingleClassDetailActivity.this);
          if (task.result.success) {
            // Arguments are evaluated left to right, so createCourse has already replaced the buy
            // info before hasPurchased reads it.
            detailPresenter.bindCourse(createCourse(course, task.result.data), hasPurchased(), true);
            ServicerProfile servicerProfile = (ServicerProfile) getIntent().getSerializableExtra("servicer_profile");
            // A profile passed in by the caller takes priority and is pushed to the server at
            // once. Otherwise one is rebuilt from the response, which may be null.
            if (servicerProfile != null) {
              detailPresenter.setServicerProfile(servicerProfile);
              updateCourseInfo();
            } else {
              detailPresenter.setServicerProfile(createServicerProfile(course, task.result.data));
            }
            refreshActionViews();

            boolean neverFreeTrial = AppContext.getPreferences().getBoolean("never_free_trial", true);
            // Auto-opening the trial needs the button to be visible, the caller to ask for it, and
            // the stored "never_free_trial" preference to be false. Because that preference
            // defaults to true, a user who never stored it is not redirected.
            boolean isEdu = freeTrialView.getVisibility() == View.VISIBLE && neverFreeTrial;

            if (freeTrialView.getVisibility() == View.VISIBLE && isCallFreeTrial && !isEdu) {
              freeTrialView.performClick();
            }
          } else {
            // Error code 2 is shown inline in promptView and removes the nav bar button. Any other
            // error only shows a toast.
            if (task.result.errorCode == 2) {
              getMNavBar().setRightImageResource(0);
              promptView.setVisibility(View.VISIBLE);
              promptView.setText(task.result.errorMessage());
            } else {
              ToastUtil.show(task.result.errorMessage());
            }
          }
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Mirrors the registration in initData under the same condition, so the student app never
    // unregisters a listener it did not add.
    if (!AppConfig.isTeacherApp()) {
      UserManager.getInstance().unregister(this);
    }
  }

  @Override
  protected int getLayoutResId() {
    return AppResources.Layout.activity_single_class_detail;
  }

  @Override
  protected boolean initData() {
    Intent intent = getIntent();
    if (intent == null) {
      return false;
    }

    auditionType = 0;
    // An absent or unmatched extra falls back to CourseChannel.kUnKnown's value before conversion.
    channel = CourseChannel.fromValue(intent.getIntExtra("channel", CourseChannel.kUnKnown.getValue()));
    course = (Course) intent.getSerializableExtra("Course");
    isCallFreeTrial = intent.getBooleanExtra("is_call_free_trial", false);
    referId = intent.getLongExtra("refer", 0);

    if (null == course) {
      return false;
    }

    // The presenter is created here, before getViews and initViews need its header view.
    detailPresenter = new CourseDetailPresenter(this, course);
    if (!AppConfig.isTeacherApp()) {
      UserManager.getInstance().register(this);
    }

    return true;
  }

  @Override
  protected void getViews() {
    shareHelper = new ShareDialog(this);
    recommendList = (QueryListView) findViewById(AppResources.Id.qvRecommendLessons);
    freeTrialView = findViewById(AppResources.Id.vgFreeTrial);
    promptView = (TextView) findViewById(AppResources.Id.tvPrompt);
    scheduleTextView = (TextView) findViewById(AppResources.Id.tvSchedule);
    scheduleImageView = findViewById(AppResources.Id.imvSchedule);
  }

  @Override
  protected void initViews() {
    RelativeLayoutFlingOut root = (RelativeLayoutFlingOut) findViewById(AppResources.Id.rootView);
    root.setFlingOutEnable(false);
    if (AppConfig.isTeacherApp()) {
      getMNavBar().setRightImageResource(AppResources.Mipmap.img_navbar_share);
    } else {
      getMNavBar().setRightImageResource(AppResources.Mipmap.more);
    }

    promptView.setVisibility(View.GONE);

    recommendList.prepare();
    ListView listView = recommendList.getRefreshableView();
    // The presenter's header sits above the recommendation rows, so it scrolls with them.
    listView.addHeaderView(detailPresenter.getHeaderView());
    recommendQuery = new CurriculumModel("");
    // The query starts empty; parseRecommendCourses fills it once the course load returns.
    recommendList.bind(recommendQuery, new RecommendAdapter(this, recommendQuery, CourseChannel.kRelativeRecommend));
  }

  @Override
  protected void registerListeners() {
    scheduleImageView.setOnClickListener(this);
    freeTrialView.setOnClickListener(this);
    scheduleTextView.setOnClickListener(this);
    detailPresenter.setOnTeacherClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the tracking label differs. Both cases open teacher selection, passing the current
        // profile, which may be null.
        if (detailPresenter.getServicerProfile() == null) {
          EventTracker.track(SingleClassDetailActivity.this, "official_lesson_detail", "名师团队按钮点击");
        } else {
          EventTracker.track(SingleClassDetailActivity.this, "official_lesson_detail", "更换老师按钮点击");
        }

        OfficialCourseSelectTeacherActivity.start(SingleClassDetailActivity.this, detailPresenter.getServicerProfile(),
            course.getCourseId(), kRequestCodeSelectTeacherOnly);
      }
    });
  }

  /**
   * A profile is built only when the course's teacher is the one recorded in the buy info, for
   * example teacher id 42 and buy info teacher id 42. Any mismatch or missing part returns null,
   * which leaves the presenter without a servicer. The status is read from "ent", which must be
   * present in the response.
   */
  private ServicerProfile createServicerProfile(Course course, JSONObject jsonObject) {
    ServicerProfile profile = null;
    if (course.getTeacher() != null && course.getBuyInfo() != null && course.getTeacher().getId() ==
        course.getBuyInfo().getTeacherId()) {
      profile = new ServicerProfile(course.getTeacher());
      profile.setStatus(jsonObject.optJSONObject("ent").optInt("status"));
    }
    return profile;
  }

  private boolean hasPurchased() {
    // Purchased is not enough: a purchase whose available count is 0 counts as not purchased, so
    // the schedule text and chat switch back to the unpurchased layout.
    return course.getBuyInfo() != null && course.getBuyInfo().isPurchased() && course.getBuyInfo().getAvailableCount() != 0;
  }

  private boolean hasValidCourse() {
    if (hasPurchased()) {
      CourseBuyInfo buyInfo = course.getBuyInfo();
      // Validity can be extended only for a current purchase that has a non-zero expire time and a
      // status other than kExpired.
      return buyInfo.getExpireTime() != 0 && buyInfo.getStatus() != CourseBuyInfo.Status.kExpired;
    }
    return false;
  }

  private void refreshActionViews() {
    if (AppConfig.isTeacherApp()) {
      findViewById(AppResources.Id.vgButtons).setVisibility(View.GONE);
    } else {
      // The trial button shows only for an unpurchased course whose auditionType is non-zero.
      if (hasPurchased() || auditionType == 0) {
        freeTrialView.setVisibility(View.GONE);
      } else {
        freeTrialView.setVisibility(View.VISIBLE);
      }

      updateScheduleViews();
    }
  }

  @Override
  public void onDataChanged() {
    // Called as a DataSource.DataChangeListener. It re-runs updateScheduleViews because the
    // schedule image depends on UserManager's servicer count.
    updateScheduleViews();
  }

  private void updateScheduleViews() {
    if (hasPurchased()) {
      scheduleImageView.setVisibility(View.GONE);
      scheduleTextView.setVisibility(View.VISIBLE);
    } else {
      scheduleImageView.setVisibility(View.VISIBLE);
      scheduleTextView.setVisibility(View.GONE);
      // Without purchase, the image leads to a chat with the first servicer, so it is hidden when
      // there is no servicer.
      if (UserManager.getInstance().getServicerCount() > 0) {
        scheduleImageView.setBackgroundResource(AppResources.Drawable.rendavel_service);
      } else {
        scheduleImageView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onEventMainThread(EventMessage eventMessage) {
    super.onEventMainThread(eventMessage);
    if (SessionEvent.kSessionUpdate == eventMessage.getType()) {
      refreshActionViews();
    } else if (SessionEvent.kSessionCloseFinish == eventMessage.getType()) {
      DialogUtil.showLoading(this, true);
      // After a session closes, the course is reloaded with the kAppLogic channel rather than the
      // launch channel. Only the course and buttons are rebound; the servicer profile is left as
      // it is.
      CourseTaskHelper.loadCourse(this, 0, CourseChannel.kAppLogic, course.getCourseId(), 0, new HttpTask.Listener() {
        @Override
        public void onTaskFinish(HttpTask task) {
          DialogUtil.dismissLoading(SingleClassDetailActivity.this);
          if (task.result.success) {
            detailPresenter.bindCourse(createCourse(course, task.result.data), hasPurchased(), true);
            refreshActionViews();
          } else {
            if (task.result.errorCode == 2) {
              getMNavBar().setRightImageResource(0);
              promptView.setVisibility(View.VISIBLE);
              promptView.setText(task.result.errorMessage());
            } else {
              ToastUtil.show(task.result.errorMessage());
            }
          }
        }
      });
    } else if (CourseEvent.kEventStartPrepare == eventMessage.getType()) {
      finish();
    }
  }

  private void parseRecommendCourses(JSONArray orgCourse, JSONObject ext) {
    // With nothing to parse, the previous recommendation list is kept rather than cleared.
    if (null == ext || null == orgCourse || 0 == orgCourse.length()) {
      return;
    }
    HashMap<Long, MemberInfo> users = new HashMap<>();
    HashMap<Long, Course.CourseSpec> specs = new HashMap<>();
    ArrayList<Course> courses = new ArrayList<>();
    JSONArray jsonArray = ext.optJSONArray("users");

    if (null != jsonArray && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        MemberInfo user = new MemberInfo().parse(jsonArray.optJSONObject(i));
        // Users are keyed by id, and a later duplicate id overwrites an earlier one.
        users.put(user.getId(), user);
      }
    }

    jsonArray = ext.optJSONArray("durs");
    if (null != jsonArray && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        Course.CourseSpec spec = new Course.CourseSpec().parse(jsonArray.optJSONObject(i));
        // Specs are keyed by the owning user's id, so each teacher gets one spec.
        specs.put(spec.getUserId(), spec);
      }
    }

    for (int i = 0; i < orgCourse.length(); i++) {
      Course course = new Course().fromJson(orgCourse.optJSONObject(i));
      // A course whose user id matches no entry gets a null teacher and spec, because HashMap.get
      // returns null.
      course.setTeacher(users.get(course.getUserId()));
      course.setSpec(specs.get(course.getUserId()));
      courses.add(course);
    }
    recommendQuery.replaceItems(courses);
  }

  /**
   * Mutates and returns the Course passed in rather than building a new one. It expects "ent",
   * "ext", "ent.info" and "ext.users" to be present. Besides the course fields, it also updates
   * auditionType, the category registry, the recommendation list and the user cache, so callers
   * refresh the buttons only after calling it.
   */
  private Course createCourse(Course course, JSONObject jsonObject) {
    JSONObject ent = jsonObject.optJSONObject("ent");
    JSONObject ext = jsonObject.optJSONObject("ext");

    JSONObject info = ent.optJSONObject("info");
    course.parseInfo(info);

    JSONArray users = ext.optJSONArray("users");
    // The first user in "ext.users" becomes the course's teacher.
    course.setTeacher(new MemberInfo().parse(users.optJSONObject(0)));

    JSONObject categoryJson = ent.optJSONObject("category");
    CourseCategory category = new CourseCategory().parse(categoryJson);
    CategoryManager.getInstance().putCategory(category);

    JSONObject buyInfo = ent.optJSONObject("buyinfo");
    course.setBuyInfo(new CourseBuyInfo().parse(buyInfo));

    JSONObject score = ent.optJSONObject("score");
    course.setScore(score);

    int price = ent.optInt("price");
    course.setSpec(new Course.CourseSpec(price));

    boolean collect = ent.optBoolean("collect", false);
    course.setCollected(collect);

    int teacherCount = ent.optInt("teachercount");
    course.setTeacherCount(teacherCount);

    JSONArray recCourses = ent.optJSONArray("recinfo");
    parseRecommendCourses(recCourses, ext);

    auditionType = ent.optInt("auditiontype");

    // Every returned user is cached, not only the teacher, so the recommended courses' teachers
    // are cached as well.
    for (int i = 0; i < users.length(); i++) {
      MemberInfo user = new MemberInfo().parse(users.optJSONObject(i));
      AppContext.getUserCache().cacheUser(user);
    }

    return course;
  }

  @Override
  protected void onNavBarRightViewClick() {

    if (AppConfig.isTeacherApp()) {
      shareCourse();
    } else {
      // Each menu entry is matched back to its action by comparing titles, so the label strings
      // are captured here as finals for the listener.
      final String shareText = getString(AppResources.StringRes.my_course_share_course);
      String collect;
      if (course.isCollected()) {
        collect = getString(AppResources.StringRes.cancel_collect);
      } else {
        collect = getString(AppResources.StringRes.course_collect);
      }
      final String collectText = collect;
      String introduction = getString(AppResources.StringRes.official_course_introduction);
      final String validity = getString(AppResources.StringRes.my_lesson_title_extend_validity);
      ArrayList<String> menu = new ArrayList<>();
      menu.add(shareText);

      if(AppConfig.isTeacherApp()) {
        if (!course.getPictures().isEmpty()) {
          menu.add(introduction);
        }
      } else {
        menu.add(collectText);
        if (!course.getPictures().isEmpty()) {
          menu.add(introduction);
        }
        // Extend validity is offered only when hasValidCourse holds at the moment the menu opens.
        if (hasValidCourse()) {
          menu.add(validity);
        }
      }

      XCActionSheet.show(this, menu, new XCActionSheet.OnActionSelectedListener() {
        @Override
        public void onActionSelected(String title) {
          if (title.equals(shareText)) {
            shareCourse();
          } else if (title.equals(collectText)) {
            // The toggle reads the current state again on selection. The local flag changes only
            // after the server confirms, so the next menu shows the right label.
            final boolean collect = !course.isCollected();
            if (collect) {
              EventTracker.track(SingleClassDetailActivity.this, "official_lesson_detail", "点击收藏");
            }

            CourseTaskHelper.collectCourse(SingleClassDetailActivity.this, course.getCourseId(), collect, referId, channel, new HttpTask.Listener() {
              @Override
              public void onTaskFinish(HttpTask task) {
                if (task.result.success) {
                  course.setCollected(collect);
                  if (collect) {
                    ToastUtil.showMessage(AppResources.StringRes.course_collect_success);
                  }
                } else {
                  ToastUtil.showMessage(task.result.errorMessage());
                }
              }
            });
          } else if (validity.equals(title)) {
            // Reached only when hasValidCourse was true at menu time, so the buy info exists.
            long buyId = course.getBuyInfo().getBuyId();
            int classType = 5;
            CourseTaskHelper.extendValidity(SingleClassDetailActivity.this, buyId, classType, new CourseTaskHelper.CourseRequestCallback() {
              @Override
              public void onSuccess(CourseBuyInfo buyInfo) {
                course.setBuyInfo(buyInfo);
                // The returned buy info replaces the old one before rebinding, so hasPurchased
                // reflects the extension.
                detailPresenter.bindCourse(course, hasPurchased(), false);
                ToastUtil.showMessage(AppResources.StringRes.my_lesson_title_extend_validity_success);
              }

              @Override
              public void onFailure(String error) {
                ToastUtil.showMessage(error);
              }
            });

          } else if (introduction.equals(title)) {
            ShowCoursePictureActivity.start(SingleClassDetailActivity.this, course.getPictures(), null);
          }
        }
      });
    }
  }

  private void shareCourse() {
    EventTracker.track(SingleClassDetailActivity.this, "official_lesson_detail", "点击分享");
    ShareUtils.share(shareHelper, getString(AppResources.StringRes.my_course_share_course), course);
  }

  private void openFreeTrial() {
    EventTracker.track(this, "official_lesson_detail", "人工预约试听按钮点击");
    OfficialCourseFreeTrialJuniorActivity.start(this, kRequestCodeFreeTrial);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open FreeTrialReserveDialog. The screen closes only when no such dialog
    // is showing.
    if (!FreeTrialReserveDialog.dismissIfShowing(this)) {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (AppResources.Id.vgFreeTrial == viewId) {
      openFreeTrial();
    } else if (AppResources.Id.imvSchedule == viewId) {
      if (hasPurchased()) {
        // A purchased course with no servicer first goes to teacher selection. That result comes
        // back under kRequestCodeSelectTeacherOnly and re-enters this branch with a profile.
        if (detailPresenter.getServicerProfile() == null) {
          OfficialCourseSelectTeacherActivity.start(this, detailPresenter.getServicerProfile(),
              course.getCourseId(), kRequestCodeSelectTeacherOnly);
        } else {
          ReserveParams params = new ReserveParams(detailPresenter.getServicerProfile());
          params.servicerId = course.getServicerId();
          params.courseId = course.getCourseId();
          OtherScheduleTableActivity.start(this, params);
        }
      } else {
        OfficialCourseMessage officialMsg = course.getOfficialMessage();
        if (officialMsg != null) {
          // Without purchase, the user chats with the first servicer. If the course carries an
          // official message, it is offered for sharing in that chat.
          ChatActivity.startWithShareConfirm(this, AppContext.getChatManager().getChatInfo((MemberInfo) UserManager.getInstance().getUser(0)),
              new ShareContent(ChatMessageType.kShareOfficialCourse, officialMsg.getShareInfo().toString()), true);
        } else {
          ChatActivity.startWithMember(this, (MemberInfo) UserManager.getInstance().getUser(0));
        }
      }
    } else if (AppResources.Id.tvSchedule == viewId) {
      // The text and the image are alternative faces of the same action, so the text forwards its
      // click to the image's branch.
      scheduleImageView.performClick();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      onNavBarRightViewClick();
    }
    // The menu key opens the same menu as the nav bar button and is still passed on to super.
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results do nothing at all, including skipping updateCourseInfo.
    if (RESULT_OK != resultCode) {
      return;
    }

    // A completed appointment clears the appointment cache, opens the appointment list and closes
    // this page. It returns before updateCourseInfo.
    if ((kRequestCodeAppointment) == requestCode) {
      AppContext.getAppointmentManager().clearCache();
      AppointmentActivity.Companion.start(this, 0);
      finish();
      return;
    } else if (kRequestCodeAppointmentFreeTrial == requestCode) {
      return;
    } else if (kRequestCodeChangeTeacher == requestCode) {
      if (null != data && null != detailPresenter) {
        detailPresenter.setServicerProfile((ServicerProfile) data.getSerializableExtra("selected_teacher"));
        if (hasPurchased()) {
          a.a.a.c_2.a().d(new EventMessage(CourseEvent.kEventChangeTeacher));
        }
      }
    } else if (kRequestCodeChangeCour == requestCode) {
      if (null != data && null != detailPresenter) {
        // The selection screen may ask for a free trial instead of returning a teacher.
        if (data.getBooleanExtra("free_trial", false)) {
          openFreeTrial();
        } else {
          detailPresenter.setServicerProfile((ServicerProfile) data.getSerializableExtra("selected_teacher"));
          a.a.a.c_2.a().d(new EventMessage(CourseEvent.kEventChangeTeacher));
        }
      }
    } else if (kRequestCodeSelectTeacherOnly == requestCode) {
      if (null != data && null != detailPresenter) {
        if (data.getBooleanExtra("free_trial", false)) {
          openFreeTrial();
        } else {
          detailPresenter.setServicerProfile((ServicerProfile) data.getSerializableExtra("selected_teacher"));
          a.a.a.c_2.a().d(new EventMessage(CourseEvent.kEventChangeTeacher));
          // After a teacher is chosen, the schedule action runs again, now with a profile, so a
          // purchased course moves on to the schedule table.
          scheduleImageView.performClick();
        }
      }
    }
    // Runs for every OK result that did not return early, pushing the possibly changed servicer
    // profile.
    updateCourseInfo();
  }

  private void updateCourseInfo() {
    // Course info is sent only while the purchase still has available count. For example, a count
    // of 0 sends nothing.
    if(course.getBuyInfo() == null || course.getBuyInfo().getAvailableCount() == 0) {
      return;
    }

    CourseBuyInfo buyInfo = course.getBuyInfo();
    CourseTaskHelper.sendCourseInfo(course.getCourseId(), buyInfo.getBuyId(), buyInfo.getBuyType(),
        course.getServicerId(), null, detailPresenter.getServicerProfile(), null);
  }
}
