/*
 * Shows an official course's detail page and drives its call, purchase, free-trial, schedule and
 * preview actions. onCreate fetches the course from the server, and refreshCourseInfo merges the
 * reply into the shared course, auditionType, recordInfo, coursewareList and prepareLesson fields;
 * updateCallStatusView then turns that state into visible buttons. The main button calls a teacher
 * when type-0 lessons remain; otherwise it runs a balance check, then buyLesson, with an optional
 * recharge that resumes through onActivityResult. Teacher choice happens in another screen and
 * comes back as an event, matched by startTime and course id and acted on according to
 * selectPurpose. Level, trial, appointment and recharge screens return through request codes 1000
 * to 1008. getViews reads courseSelection, which initData creates, so initData must run before it.
 */
package cn.obvalia.talk.module.course.detail.single.official;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.ScheduleOption;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.call.CallNewActivity;
import cn.obvalia.talk.module.classroom.call.ShowCoursePictureActivity;
import cn.obvalia.talk.module.classroom.call.session.CallSession;
import cn.obvalia.talk.module.classroom.call.trial.service.CallService;
import cn.obvalia.talk.module.classroom.call.trial.service.CallServiceCallback;
import cn.obvalia.talk.module.course.CoursePhotoActivity;
import cn.obvalia.talk.module.course.OfficialCourseFreeTrialActivity;
import cn.obvalia.talk.module.course.adapter.servicer.ServicerCourseAdapter;
import cn.obvalia.talk.module.course.courseware.CourseInfo;
import cn.obvalia.talk.module.course.detail.multiple.ordinary.SelectCourseWareActivity;
import cn.obvalia.talk.module.course.dialog.FreeTrialReserveDialog;
import cn.obvalia.talk.module.course.launch.LaunchInfo;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseEvent;
import cn.obvalia.talk.module.course.model.CourseEventKind;
import cn.obvalia.talk.module.course.model.CourseLevel2;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.CoursePictureRecord;
import cn.obvalia.talk.module.course.model.PrepareLesson;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.course.model.list.CourseRecord;
import cn.obvalia.talk.module.course.operation.CourseApi;
import cn.obvalia.talk.module.course.operation.CourseOrderHelper;
import cn.obvalia.talk.module.course.operation.CourseOrderRequest;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.message.model.ChatMessage;
import cn.obvalia.talk.utils.share.ShareUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.pay.pay.RechargeActivity;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.ConfirmDialog;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.utils.AndroidVersionHolder;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import app.chat.base.model.EventType;
import app.chat.base.model.ServerTime;
import app.course.select.ui.listener.CourseSelectCallback;
import app.talk.main.R;
import app.talk.main.common.contact.ContactList;
import app.talk.main.common.stat.EventTracker;
import app.talk.main.module.call.session.CallEventType;
import app.talk.main.module.call.session.CallState;
import app.talk.main.module.course.order.BalanceViewModel;
import app.talk.main.module.course.order.CourseLevelRequest;

import lib.kit.net.HttpTask;
import lib.kit.param.Param;
import lib.kit.profile.MemberInfo;
import lib.kit.router.RouteManager;
import lib.kit.talk.model.servicer.RatingOwner;
import lib.kit.talk.model.servicer.ServicerStatus;
import lib.kit.talk.service.route.UrlOpener;
import lib.kit.talk.service.share.ShareContent;
import lib.kit.talk.service.share.ShareDialog;
import lib.kit.talk.service.viewmodel.BroadcastingPresenter;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/talk/course/detail/official")
public class OfficialCourseDetailActivity extends BaseActivity implements View.OnClickListener,
    CourseSelectCallback, ListUpdateListener {

  /**
   * Records why the teacher-selection screen was opened, so the selection event handled in
   * onEventMainThread knows what follows. kSelectToCall continues into startCall,
   * kSelectToSchedule re-clicks the schedule icon, and kSelectOnly or kNone just stores the
   * teacher.
   */
  private enum SelectPurpose {
    kNone,
    kSelectOnly,
    kSelectToCall,
    kSelectToSchedule,
  }

  /**
   * Read from the "refer" intent extra, or 0 if absent, and forwarded unchanged to the purchase
   * order, the collect request and the manual free-trial screen.
   */
  private long refer = 0;
  private View leftButtons;
  private View callStatusView;
  private TextView callStatusTextView;
  private Button pickLessonButton;
  private TextView buyerCountView;
  private View promptView;
  private TextView promptTextView;
  private TextView freeTrialTextView;
  private TextView freeTrialPromptView;
  private TextView scheduleTextView;
  private View scheduleView;
  private View freeTrialView;
  private View prepareView;
  private View prepareArrowView;
  private View preparePromptView;

  /**
   * Created in initData from the intent's course. Holds the chosen level, teacher, option and
   * price, and also supplies the list header, the pick-lesson button and the buyer-count view.
   */
  CourseSelection courseSelection;
  /**
   * refreshCourseInfo mutates this same instance and returns it, so the reassignments after each
   * fetch keep the object that courseSelection was given.
   */
  CourseModel course;
  /**
   * Parsed from the reply's ext.recordinfo; its courseware id picks which courseware
   * onShowCoursePhotos opens first.
   */
  private CoursePictureRecord recordInfo;
  /**
   * Null when the server sends no coursewares, so callers check for null before checking the size.
   */
  private ArrayList<CourseInfo> coursewareList;
  private PrepareLesson prepareLesson;
  private CourseChannel channel;
  private ShareDialog shareHelper;
  private QueryListView recommendLessonsView;

  /**
   * Starts from the "is_call_free_trial" extra and is overwritten by each callOrBuy that reaches
   * the purchase branch. After a successful purchase, buyLesson reads it to decide whether to
   * start a call at once; startCall reads it to choose between the free-trial call and the paid
   * call.
   */
  private boolean isCallFreeTrial = false;
  /**
   * Comes from the server's "auditiontype". 1 routes the free-trial button to reserveFreeTrial, 2
   * routes it to bookManualTrial, and any other value hides the button. initData resets it to 0,
   * so the button stays hidden until the first reply arrives.
   */
  private int auditionType = 0;
  private boolean canUploadPhoto = false;
  // Remembered so the purchase can be retried after a recharge
  private boolean isAgainPurchase = false;

  /**
   * Set just before the teacher screen opens; never reset.
   */
  private SelectPurpose selectPurpose = SelectPurpose.kNone;
  /**
   * Server time taken in onCreate and passed to the teacher-selection screen. Selection events
   * that carry a different start time belong to another instance of this page and are ignored.
   */
  private long startTime = 0;

  private boolean canUploadPhotoFlag() {
    return canUploadPhoto;
  }

  /**
   * With type-0 lessons left, calling needs no purchase. Without them, an ongoing call session
   * takes priority and its screen is reopened, so no second purchase can start mid-call. Only the
   * last branch stores the free-trial flag that buyLesson and startCall read later.
   */
  private void callOrBuy(boolean callFreeTrial) {
    if (hasRemainingLessons()) {
      EventTracker.track(this, "official_lesson_detail", "点击呼叫");
      startCall();
    } else {
      if (AppInstances.getCallManager().getCurrentSession() != null) {
        CallNewActivity.open(this);
      } else {
        isCallFreeTrial = callFreeTrial;

        if (!callFreeTrial) {
          EventTracker.track(this, "official_lesson_detail", "点击购买课程");
        }
        checkBalanceThenBuy(callFreeTrial, false);
      }
    }
  }

  /**
   * Builds a fresh BalanceViewModel on every call and stores it in mViewModel, then checks the
   * balance against the course owner's id. On success it buys at once. On failure it shows the
   * server message in a confirm dialog whose ContinueBuyListener carries the same two flags, so
   * buying from the dialog keeps the call and buy-again intent. The second callback also goes
   * straight to buyLesson.
   */
  private void checkBalanceThenBuy(final boolean isCall, final boolean isAgainPurchase) {
    mViewModel = BroadcastingPresenter.Companion.create(getActivity().getApplication(),
        OfficialCourseDetailActivity.this, BalanceViewModel.class);
    final BalanceViewModel vm = (BalanceViewModel) mViewModel;
    vm.checkBalance(course.getOwner().getId(), new Function2<String, Boolean, Unit>() {
      @Override
      public Unit invoke(String message, Boolean success) {
        if (success) {
          buyLesson(isCall, isAgainPurchase);
        } else {
          final String msg = message;
          ConfirmDialog.Builder b = new ConfirmDialog.Builder(getActivity());
          b.setMessage(msg);
          b.setConfirmText(getString(R.string.continue_buy));
          b.setCancelText(getString(R.string.cancel));
          b.setConfirmColor(R.color.main_green);
          b.setListener(new ContinueBuyListener(OfficialCourseDetailActivity.this,
              isCall, isAgainPurchase));
          b.show();
        }
        // Java code implementing Kotlin function types that return Unit returns null here.
        return null;
      }
    }, new Function0<Unit>() {
      @Override
      public Unit invoke() {
        buyLesson(isCall, isAgainPurchase);
        return null;
      }
    });
  }

  /**
   * With no teacher chosen, opens the teacher screen and resumes here from onEventMainThread once
   * a teacher is picked. In free-trial mode it calls that teacher directly; a busy or offline
   * reply lets the user pick again, and the next selection re-enters this method. In paid mode, a
   * course whose buy info needs a level, with none chosen yet, first opens level selection with
   * request code 1001. That result sets the level and calls startCall again.
   */
  private void startCall() {
    if (courseSelection.getServicer() == null) {
      selectPurpose = SelectPurpose.kSelectToCall;
      OfficialCourseSelectTeacherActivity.open(this, courseSelection.getServicer(),
          course.getId(), startTime);
    } else {
      if (isCallFreeTrial) {
        LoadingDialogUtil.show(this, true);
        CallService.callFreeTrial(this, courseSelection.getServicer(), 3, course.getBuyInfo(),
            new CallServiceCallback() {
              @Override
              public void onServicerUnavailable(@NotNull ServicerStatus servicerStatus) {
                LoadingDialogUtil.dismiss(OfficialCourseDetailActivity.this);
                String prompt = servicerStatus == ServicerStatus.kBusy ?
                    getString(R.string.official_course_free_trial_busy) :
                    getString(R.string.official_course_free_trial_offline);

                // The busy and offline prompts differ only in text; both offer the same
                // reselect-or-cancel choice.
                AlertDialogUtil.showConfirm(prompt, OfficialCourseDetailActivity.this, confirmed -> {
                  if (confirmed) {
                    EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail",
                        "确认重新选择按钮点击");

                    selectPurpose = SelectPurpose.kSelectToCall;
                    OfficialCourseSelectTeacherActivity.open(OfficialCourseDetailActivity.this,
                        courseSelection.getServicer(), course.getId(), startTime);
                  } else {
                    EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail",
                        "取消重新选择按钮点击");
                  }
                });
              }

              @Override
              public void onFailed(String httpErrorMessage) {
                LoadingDialogUtil.dismiss(OfficialCourseDetailActivity.this);
                ToastUtil.show(httpErrorMessage);
              }
            });
      } else {
        // The level check applies only to paid calls; free-trial calls above go out without one.
        if (course.getBuyInfo().needsLevel() && courseSelection.getLevel() == null) {
          OfficialCourseLevelSelectActivity.open(this, courseSelection.getLevel(),
              course.getLevels(), 1001);
        } else {
          CallService.call(this, courseSelection.getServicer(), 3, course.getBuyInfo());
        }
      }
    }
  }

  /**
   * True only for type-0 lessons with remaining count, a nonzero valid time and a status other
   * than expired. It decides whether the menu offers to extend validity.
   */
  private boolean hasValidLesson() {
    boolean has = false;
    if (hasRemainingLessons()) {
      CourseBuyInfo courseBuyInfo = course.getBuyInfo();
      if (courseBuyInfo.getValidTime() != 0 && courseBuyInfo.getStatus() != CourseBuyInfo.Status.kExpired) {
        has = true;
      }
    }
    return has;
  }

  /**
   * The pick-lesson button appears only when isTrialCourse holds, which needs remaining type-0
   * lessons on a course that is neither disabled nor expired; in that case the buyer count is
   * hidden. Otherwise a count of, say, 12 is shown through the formatted string, and a count of 0
   * hides the view.
   */
  private void updatePickLessonView() {
    if (isTrialCourse()) {
      pickLessonButton.setVisibility(View.VISIBLE);
      buyerCountView.setVisibility(View.GONE);
    } else {
      pickLessonButton.setVisibility(View.GONE);

      if (course.getBuyerCount() > 0) {
        buyerCountView.setVisibility(View.VISIBLE);
        buyerCountView.setText(getString(R.string.hand_pick_lesson_buyer_count, course.getBuyerCount()));
      } else {
        buyerCountView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A successful reservation opens the reservation list on tab 0. A refusal shows the reserve
   * dialog with the server's hint and url, which become path segments of the appointment route. A
   * network error falls back to callOrBuy(true). Only onResult checks whether the page is already
   * destroyed.
   */
  private void reserveFreeTrial() {
    LoadingDialogUtil.showDefault(this);
    CourseApi.reserveFreeTrial(course.getId(), new CourseApi.Callback() {
      @Override
      public void onResult(boolean success, String hint, String url) {
        if (isDestroy()) {
          return;
        }
        LoadingDialogUtil.dismiss(OfficialCourseDetailActivity.this);
        if (success) {
          EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "点击跳转我的预约页面");
          Param jr = new Param();
          jr.put("tableindex", 0);
          UrlOpener.instance.open(OfficialCourseDetailActivity.this, "/reserve/list/:tableindex", jr);
        } else {
          showFreeTrialReserveDialog(hint, url);
        }
      }

      @Override
      public void onError(String httpErrorMessage) {
        LoadingDialogUtil.dismiss(OfficialCourseDetailActivity.this);
        callOrBuy(true);
      }
    });
  }

  /**
   * Stores isAgainPurchase in the field so a recharge result (request code 1008) can repeat the
   * same kind of purchase. The price index comes from indexOf, which gives -1 if the selected
   * price object is not in the course's price list.
   */
  final void buyLesson(final boolean isCall, final boolean isAgainPurchase) {
    this.isAgainPurchase = isAgainPurchase;
    CourseLevelRequest.buy(
        OfficialCourseDetailActivity.this,
        new CourseOrderRequest(
            course.getId(),
            CourseCategory.kOfficial,
            courseSelection.getLevel(),
            courseSelection.getSelectedOption(),
            courseSelection.getSelectedPrice(),
            course.getPrices().indexOf(courseSelection.getSelectedPrice()),
            refer,
            isCall
        ), channel, courseSelection.getServicer(), null,
        task -> {
          // On success, the reply's ent.info replaces the buy info, and courseSelection is rebound
          // with the new remaining-lessons state before any follow-up call. Without that,
          // startCall and the status view would still see the course as unpurchased.
          if (task.result.success) {
            j.a.a.c.b().i(new EventMessage(CourseEvent.kEventBuyLesson));
            course.setBuyInfo(new CourseBuyInfo().parse(
                task.result.data.optJSONObject("ent")
                    .optJSONObject("info")
            ));
            courseSelection.setCourse(course, hasRemainingLessons(), false);
            // A purchase made for a free trial goes straight into the call instead of refreshing
            // the button and showing a toast.
            if (isCallFreeTrial) {
              startCall();
            } else {
              EventTracker.track(this, "official_lesson_detail", "确认购买课程");
              updateCallStatusView();
              if (isAgainPurchase) {
                ToastUtil.show(
                    getString(R.string.my_lesson_title_purchase_tip));
              } else if (isCallFreeTrial) {
                ToastUtil.show(getString(R.string.buy_course_success_prompt));
              }
            }
          } else {
            ToastUtil.show(task.result.errorMessage());
          }
        }, new CourseLevelRequest.PurchaseCallback() {
          @Override
          public void onCancelRecharge() {
            EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "去充值情况下取消按钮点击");
          }

          @Override
          public void onRecharge(double price) {
            EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "去充值按钮点击");
            // Request code 1008 brings the user back through onActivityResult, which re-runs the
            // balance check with the stored isAgainPurchase.
            RechargeActivity.open(OfficialCourseDetailActivity.this, price, 1008);
          }
        });
  }

  /**
   * Refetches the course for a newly chosen level; a null level does nothing. The order id is sent
   * only when type-0 lessons remain, otherwise 0. The reply goes through refreshCourseInfo, and
   * then courseSelection.updateCourse gets the recomputed remaining-lessons flag.
   */
  private void refreshCourseLevel(CourseLevel2 level) {
    if (level == null) {
      return;
    }

    long courseOderId = hasRemainingLessons() ? course.getBuyInfo().getOrderId() : 0;
    CourseApi.getCourseDetail(OfficialCourseDetailActivity.this, courseOderId,
        channel, course.getId(), level.getId(), task -> {
          course = refreshCourseInfo(course, task.result.data);
          courseSelection.updateCourse(course, hasRemainingLessons());
        });
  }

  /**
   * Hides free trial once the course is bought as type 0, or bought as type 1 with fewer than one
   * lesson left. For example, type 1 with 0 left hides it, type 1 with 2 left keeps it, and an
   * unpurchased course keeps it.
   */
  private boolean shouldHideFreeTrial() {
    CourseBuyInfo courseBuyInfo = course.getBuyInfo();
    return courseBuyInfo != null && courseBuyInfo.isPurchased()
        && (courseBuyInfo.getType() == 0
        || courseBuyInfo.getType() == 1 && courseBuyInfo.getRemainingCount() < 1);
  }

  /**
   * Only type-0 purchases count, and any nonzero remaining count passes. Type 0 with 3 left gives
   * true; type 1 with 3 left gives false; missing buy info gives false.
   */
  final boolean hasRemainingLessons() {
    if (course.getBuyInfo() != null && course.getBuyInfo().isPurchased()
        && course.getBuyInfo().getRemainingCount() != 0
        && course.getBuyInfo().getType() == 0) {
      return true;
    }

    return false;
  }

  /**
   * With lessons left, the text entry replaces the icon. Without them, the icon appears only while
   * the contact list has at least one entry, because its click opens a chat with the first
   * contact. onListUpdated re-runs this when contacts change.
   */
  private void updateScheduleView() {
    if (hasRemainingLessons()) {
      scheduleView.setVisibility(View.GONE);
      scheduleTextView.setVisibility(View.VISIBLE);
    } else {
      scheduleView.setVisibility(View.VISIBLE);
      scheduleTextView.setVisibility(View.GONE);
      if (ContactList.getInstance().itemCount() > 0) {
        scheduleView.setBackgroundResource(R.drawable.rendavel_service);
      } else {
        scheduleView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The extra keys must match the ones initData reads, plus "servicer_profile", which onCreate
   * reads after the first fetch.
   */
  public static void launchPage(Context context, CourseModel course,
                                RatingOwner servicerProfile, LaunchInfo info) {
    Intent intent = new Intent(context, OfficialCourseDetailActivity.class);
    intent.putExtra("Course", course);
    intent.putExtra("has_purchased", info.hasPurchased);
    intent.putExtra("channel", info.channel.getValue());
    intent.putExtra("servicer_profile", servicerProfile);
    intent.putExtra("can_upload_photo", info.canUploadPhoto);
    intent.putExtra("is_call_free_trial", info.callFreeTrial);
    intent.putExtra("refer", info.refer);
    context.startActivity(intent);
  }

  /**
   * The reply holds an "ent" object (info, category, buyinfo, score, price, collect, teachercount,
   * auditiontype, plus status for buildServicerProfile) and an "ext" object (users, recordinfo,
   * coursewareinfos, preparelesson). The first user becomes the course owner, and every user is
   * added to the user cache. Besides mutating and returning the passed course, it overwrites the
   * auditionType, recordInfo, coursewareList and prepareLesson fields.
   */
  private CourseModel refreshCourseInfo(CourseModel course, JSONObject ext) {
    JSONObject courseObject = ext.optJSONObject("ent");
    JSONObject extObj = ext.optJSONObject("ext");
    course.parse(courseObject.optJSONObject("info"));
    JSONArray users = extObj.optJSONArray("users");
    MemberInfo servicer = new MemberInfo();
    servicer.parse(users.optJSONObject(0));
    course.setOwner(servicer);
    CourseCache categoryCache = CourseCache.getInstance();
    CategoryParser categoryParser = new CategoryParser();
    categoryParser.parse(courseObject.optJSONObject("category"));
    // The category is put into the shared CourseCache, not onto the course.
    categoryCache.add(categoryParser);
    course.setBuyInfo(new CourseBuyInfo().parse(courseObject.optJSONObject("buyinfo")));
    course.parseScore(courseObject.optJSONObject("score"));
    course.setPrice(new CourseModel.PriceInfo(courseObject.optInt("price")));
    course.setCollected(courseObject.optBoolean("collect", false));
    course.setTeacherCount(courseObject.optInt("teachercount"));
    auditionType = courseObject.optInt("auditiontype");
    recordInfo = new CoursePictureRecord().parse(extObj.optJSONObject("recordinfo"));
    setCoursewares(extObj.optJSONArray("coursewareinfos"));
    for (int i = 0; i < users.length(); i++) {
      MemberInfo member = new MemberInfo();
      member.parse(users.optJSONObject(i));
      AppInstances.getUserCache().add(member);
    }

    PrepareLesson prepareLesson = new PrepareLesson();
    prepareLesson.parse(extObj.optJSONObject("preparelesson"));
    this.prepareLesson = prepareLesson;

    return course;
  }

  /**
   * A missing or empty array yields a null list rather than an empty one.
   */
  private void setCoursewares(JSONArray array) {
    if (array == null || array.length() == 0) {
      coursewareList = null;
    } else {
      coursewareList = new ArrayList<>();
      for (int i = 0; i < array.length(); ++i) {
        CourseInfo courseware = new CourseInfo();
        courseware.parse(array.optJSONObject(i));
        coursewareList.add(courseware);
      }
    }
  }

  /**
   * A teacher profile is built only when the course owner is the teacher recorded in the buy info,
   * and it takes its online status from ent.status. Otherwise it returns null, and courseSelection
   * keeps no teacher until one is chosen.
   */
  private RatingOwner buildServicerProfile(CourseModel course, JSONObject ext) {
    if (course.getOwner() != null && course.getBuyInfo() != null
        && course.getOwner().getId() == course.getBuyInfo().getTeacherId()) {
      RatingOwner servicerProfile = new RatingOwner(course.getOwner());
      servicerProfile.setStatus(ext.optJSONObject("ent").optInt("status"));
      return servicerProfile;
    }
    return null;
  }

  private void shareCourse() {
    EventTracker.track(this, "official_lesson_detail", "点击分享");
    ShareUtil.shareCourse(shareHelper,
        getString(R.string.my_course_share_course), course);
  }

  private boolean isTrialCourse() {
    return course != null && !course.isDisabled() && !course.isExpired() && hasRemainingLessons();
  }

  /**
   * Only a valid dialog result acts. "Now" starts a free-trial call through callOrBuy(true). The
   * other choice opens the appointment route, built from the course id, the category id and the
   * two strings from reserveFreeTrial, with requestcode 1007; onActivityResult handles that code.
   */
  private void showFreeTrialReserveDialog(final String keyCourse, final String typeCourse) {
    FreeTrialReserveDialog.show(OfficialCourseDetailActivity.this, (valid, freeTrialNow) -> {
      if (!valid) {
        return;
      }
      if (freeTrialNow) {
        callOrBuy(true);
        EventTracker.track(this, "official_lesson_detail", "现在开始上课点击");
      } else {
        EventTracker.track(this, "official_lesson_detail", "自主预约试听时间按钮点击");
        RouteManager.getInstance().openUrl(OfficialCourseDetailActivity.this, "/reserve/appointment/1/freetrial/" + course.getId() + "/" + course.getCategoryId() + "/" + keyCourse + "/" + typeCourse + "?requestcode=1007");
      }
    });
  }

  /**
   * Request code 1005 returns to onActivityResult, which continues with callOrBuy(true).
   */
  private void bookManualTrial() {
    EventTracker.track(this, "official_lesson_detail", "人工预约试听按钮点击");
    OfficialCourseFreeTrialActivity.open(this, 1005,
        course.getId(), channel.getValue(), refer);
  }

  /**
   * Does nothing without buy info or when the remaining count is exactly 0. Otherwise it sends the
   * chosen level and teacher for the existing order. The level id is copied into the local buy
   * info right after the request is sent, without waiting for the listener.
   */
  private void createCallOrder(HttpTask.Listener listener) {
    if (course.getBuyInfo() != null) {
      if (course.getBuyInfo().getRemainingCount() == 0) {
        return;
      }
      CourseBuyInfo courseBuyInfo = course.getBuyInfo();
      CourseLevelRequest.updateCallOrder(course.getId(),
          courseBuyInfo.getOrderId(),
          courseBuyInfo.getType(), course.getType(),
          courseSelection.getLevel(), courseSelection.getServicer(), listener);

      if (courseSelection.getLevel() != null) {
        courseBuyInfo.setLevelId(courseSelection.getLevel().getId());
      }
    }
  }

  /**
   * Servicer accounts never see the action bar. Free trial shows only for auditionType 1 or 2
   * while shouldHideFreeTrial is false. The left group is hidden when both of its children,
   * prepare and free trial, are gone.
   */
  private void updateCallStatusView() {
    if (BaseApp.isServicer()) {
      findViewById(R.id.vgButtons).setVisibility(View.GONE);
      return;
    }

    callStatusView.setVisibility(View.VISIBLE);
    if (!shouldHideFreeTrial() && auditionType != 0) {
      freeTrialView.setVisibility(View.VISIBLE);
      if (auditionType == 2) {
        freeTrialTextView.setText(getString(R.string.official_course_free_trial_title2));
      } else if (auditionType == 1) {
        freeTrialTextView.setText(getString(R.string.official_course_free_trail));
      } else {
        freeTrialView.setVisibility(View.GONE);
      }
    } else {
      freeTrialView.setVisibility(View.GONE);
    }

    if (prepareLesson != null && prepareLesson.isAvailable()) {
      prepareView.setVisibility(View.VISIBLE);
      preparePromptView.setVisibility(View.VISIBLE);
      prepareArrowView.setVisibility(View.VISIBLE);
    } else {
      prepareView.setVisibility(View.GONE);
      preparePromptView.setVisibility(View.GONE);
      prepareArrowView.setVisibility(View.GONE);
    }

    if (prepareView.getVisibility() == View.GONE && freeTrialView.getVisibility() == View.GONE) {
      leftButtons.setVisibility(View.GONE);
    } else {
      leftButtons.setVisibility(View.VISIBLE);
    }

    // An active call session replaces the call or purchase label with calling or in-call text and
    // hides both schedule entries. With no session, the label shows the remaining count, such as
    // 3, or the purchase text.
    CallSession session = AppInstances.getCallManager().getCurrentSession();
    if (session == null) {
      if (hasRemainingLessons()) {
        callStatusTextView.setCompoundDrawablesWithIntrinsicBounds(
            getResources().getDrawable(R.mipmap.icon_start_call), null, null, null);
        callStatusTextView.setText(getString(R.string.course_detail_call, course.getBuyInfo().getRemainingCount()));
      } else {
        callStatusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        callStatusTextView.setText(getString(R.string.servicer_profile_activity_purchase2));
      }

      updateScheduleView();
    } else {
      scheduleView.setVisibility(View.GONE);
      scheduleTextView.setVisibility(View.GONE);
      if (CallState.kSendingCall == session.getState() || CallState.kWaitingCallAnswer == session.getState()) {
        callStatusTextView.setText(getString(R.string.call_session_status_calling));
      } else {
        callStatusTextView.setText(getString(R.string.call_session_status_in_call));
      }
    }
  }

  /**
   * Users without remaining lessons who do not own the course only get a prompt. If the record
   * names a courseware and there are at least two coursewares, the selection screen opens on the
   * matching one and falls back to the first. For example, ids [10, 20, 30] with record 20 open
   * 20, and record 99 opens 10. Otherwise the course photos open.
   */
  @Override
  public void onShowCoursePhotos() {
    if (!hasRemainingLessons()) {
      if (course == null || !course.isOwnedBy(AppInstances.getAccount().getUserId())) {
        ToastUtil.show(getString(R.string.buy_course_prompt));
        return;
      }
    }

    CoursePictureRecord record = recordInfo;
    if (record != null && record.getCoursewareId() != 0
        && coursewareList != null && coursewareList.size() > 1) {
      CourseInfo target = coursewareList.get(0);
      // The scan starts at index 1 because index 0 is already the default.
      for (int i = 1; i < coursewareList.size(); i++) {
        if (coursewareList.get(i).getId() == recordInfo.getCoursewareId()) {
          target = coursewareList.get(i);
          break;
        }
      }
      SelectCourseWareActivity.open(this, coursewareList, target, 0, false, false);
      return;
    }
    CoursePhotoActivity.open(this, course.getPhotos());
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_official_course_detail;
  }

  /**
   * The pick-lesson button and buyer count belong to courseSelection's header, so courseSelection
   * must exist before this runs.
   */
  @Override
  protected void getViews() {
    shareHelper = new ShareDialog(this);
    recommendLessonsView = (QueryListView) findViewById(R.id.qvRecommendLessons);
    promptView = findViewById(R.id.vgPrompt);
    leftButtons = findViewById(R.id.vgLeftButtons);
    callStatusView = findViewById(R.id.vgCallStatus);
    freeTrialView = findViewById(R.id.vgFreeTrial);
    prepareView = findViewById(R.id.vgPrepare);
    prepareArrowView = findViewById(R.id.imvPrepareArrow);
    preparePromptView = findViewById(R.id.imvPreparePrompt);
    freeTrialTextView = (TextView) findViewById(R.id.tvFreeTrial);
    freeTrialPromptView = (TextView) findViewById(R.id.tvFreeTrialPrompt);
    callStatusTextView = (TextView) findViewById(R.id.tvCallStatus);
    promptTextView = (TextView) findViewById(R.id.tvPrompt);
    scheduleTextView = (TextView) findViewById(R.id.tvSchedule);
    scheduleView = findViewById(R.id.imvSchedule);
    pickLessonButton = courseSelection.getPickLessonButton();
    buyerCountView = courseSelection.getBuyerCountView();
  }

  /**
   * Returns false when there is no intent or no course. In that case courseSelection stays null,
   * and onCreate returns before any fetch. Contact updates are registered only for non-servicer
   * accounts, and onDestroy unregisters under the same condition.
   */
  @Override
  protected boolean initData() {
    Intent intent = getIntent();
    if (intent == null) {
      return false;
    }
    channel = CourseChannel.fromValue(
        intent.getIntExtra("channel", CourseChannel.kUnKnown.getValue()));
    course = (CourseModel) getIntent().getSerializableExtra("Course");
    canUploadPhoto = intent.getBooleanExtra("can_upload_photo", false);
    isCallFreeTrial = intent.getBooleanExtra("is_call_free_trial", false);
    refer = intent.getLongExtra("refer", 0);
    auditionType = 0;
    if (course == null) {
      return false;
    }
    courseSelection = new CourseSelection(this, course);
    courseSelection.setCallback(this);
    if (!BaseApp.isServicer()) {
      ContactList.getInstance().registerOnListUpdateListener(this);
    }
    return true;
  }

  /**
   * Servicers without upload rights get a share icon, which onNavBarRightViewClick turns into a
   * direct share; everyone else gets a "more" icon that opens an action sheet. courseSelection's
   * header view is added above the recommended-lessons list.
   */
  @Override
  protected void initViews() {
    if (getMNavBar() != null) {
      if (BaseApp.isServicer() && !canUploadPhotoFlag()) {
        getMNavBar().setRightImageResource(R.mipmap.img_navbar_share);
      } else {
        getMNavBar().setRightImageResource(R.mipmap.more);
      }
    }

    promptTextView.setVisibility(View.GONE);
    recommendLessonsView.prepare();
    ((ListView) recommendLessonsView.getRefreshableView())
        .addHeaderView(courseSelection.getHeaderView());
    CourseRecord dataList = new CourseRecord("");
    recommendLessonsView.setLoaderAdapter(dataList, new ServicerCourseAdapter(this, dataList,
        CourseChannel.kRelativeRecommend));

    updatePickLessonView();
  }

  /**
   * Results other than RESULT_OK are ignored. Codes 1008, 1007 and 1005 return early. Codes 1000,
   * 1001 and 1006, and any other code, end in createCallOrder(null), so the existing order picks
   * up a new level or teacher.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (Activity.RESULT_OK != resultCode) {
      return;
    }

    if (requestCode == 1008) {
      checkBalanceThenBuy(false, isAgainPurchase);
      return;
    }

    // After an appointment is booked, the reservation data is refreshed, the list opens on tab 0,
    // and this page closes.
    if (requestCode == 1007) {
      AppInstances.getReserveManager().refresh();

      Param jr = new Param();
      jr.put("tableindex", 0);
      UrlOpener.instance.open(OfficialCourseDetailActivity.this, "/reserve/list/:tableindex", jr);
      finish();
      return;
    }

    if (requestCode == 1005) {
      callOrBuy(true);
      return;
    }

    // While lessons remain, switching away from an already chosen level needs confirmation before
    // the selection changes. Choosing the same level returns early and also skips createCallOrder.
    if (requestCode == 1000) {
      if (data != null && courseSelection != null) {
        CourseLevel2 level = (CourseLevel2) data
            .getSerializableExtra("selected_level");
        if (hasRemainingLessons() && courseSelection.getLevel() != null
            && courseSelection.getLevel().getId() != level.getId()) {
          AlertDialogUtil.showConfirm(getString(R.string.official_course_change_level_prompt,
              courseSelection.getLevel().getName(),
              level.getName(), AndroidVersionHolder.isOverseasVersion() ? level.getName() : ""),
              this, confirmed -> {
                if (confirmed) {
                  courseSelection.setLevel((CourseLevel2)
                      data.getSerializableExtra("selected_level"));
                  refreshCourseLevel(courseSelection.getLevel());
                }
              });
        } else {
          if (courseSelection.getLevel() != null && courseSelection.getLevel().getId() == level.getId()) {
            return;
          }
          courseSelection.setLevel(level);
          refreshCourseLevel(courseSelection.getLevel());
        }
      }
    } else if (requestCode == 1001) {
      if (data != null && courseSelection != null) {
        courseSelection.setLevel((CourseLevel2)
            data.getSerializableExtra("selected_level"));
        refreshCourseLevel(courseSelection.getLevel());
        startCall();
      }
    } else if (requestCode == 1006) {
      if (data != null && courseSelection != null) {
        courseSelection.setLevel((CourseLevel2)
            data.getSerializableExtra("selected_level"));
        prepareView.performClick();
      }
    }

    createCallOrder(null);
  }


  /**
   * If the free-trial reserve dialog is showing, back closes only the dialog.
   */
  @Override
  public void onBackPressed() {
    if (!FreeTrialReserveDialog.dismissCurrent(this)) {
      super.onBackPressed();
    }
  }

  /**
   * Routes clicks by view id for the views registered in registerListeners.
   */
  @Override
  @AutoClick
  public void onClick(View v) {
    ClickTracker.track(v);
    int id = v.getId();
    if (R.id.vgCallStatus == id) {
      callOrBuy(false);
    } else if (R.id.vgFreeTrial == id) {
      if (auditionType == 2) {
        bookManualTrial();
      } else if (auditionType == 1) {
        reserveFreeTrial();
      }
    } else if (R.id.tvFreeTrialPrompt == id) {
      promptView.performClick();

      if (auditionType == 2) {
        bookManualTrial();
      } else if (auditionType == 1) {
        reserveFreeTrial();
      }
    } else if (R.id.vgPrompt == id) {
      promptView.setVisibility(View.GONE);
      AppInstances.getPreferences().edit().putBoolean(
          "never_free_trial", false).apply();
    } else if (R.id.imvSchedule == id) {
      if (hasRemainingLessons()) {
        if (courseSelection.getServicer() == null) {
          selectPurpose = SelectPurpose.kSelectToSchedule;
          OfficialCourseSelectTeacherActivity.open(this, courseSelection.getServicer(),
              course.getId(), startTime);
        } else {
          ScheduleOption option =
              new ScheduleOption(courseSelection.getServicer());
          option.courseType = course.getType();
          option.courseId = course.getId();
          option.startTime = startTime;
          OtherScheduleTableActivity.open(this, option);
        }
      } else {
        ChatMessage msg = course.getShareMessage();
        if (msg != null) {
          ChatActivity.openWithMessage(this, AppInstances.getChatManager().getChatInfo(
              ContactList.getInstance().itemAt(0)),
              new ShareContent(EventType.kShareOfficialCourse,
                  msg.toJson().toString()), true);
        } else {
          ChatActivity.open(this, ContactList.getInstance().itemAt(0));
        }
      }
    } else if (R.id.vgPrepare == id) {
      if (prepareLesson != null) {
        EventTracker.track(this, "official_lesson_detail", "预习按钮点击");
        if (!course.getLevels().isEmpty() && courseSelection.getLevel() == null) {
          ToastUtil.showResource(R.string.official_course_select_level);
          OfficialCourseLevelSelectActivity.open(
              OfficialCourseDetailActivity.this, courseSelection.getLevel(),
              course.getLevels(), 1006);
        } else {
          checkBalanceThenBuy(true, false);
          CourseOrderHelper.recordPreview(course.getId(), courseSelection.getLevel() == null ? 0 : courseSelection.getLevel().getId(), CourseCategory.kOfficial.getValue());
          ChatActivity.openPreview(this, prepareLesson.getRoomId(), prepareLesson.getTitle(), false);
          EventTracker.track(this, "PreviewPage", "页面进入");
        }
      }
    } else if (R.id.btnBuyAgain == id) {
      EventTracker.track(this, "official_lesson_detail", "再次购买点击");
      checkBalanceThenBuy(false, true);
    } else if (R.id.tvSchedule == id) {
      scheduleView.performClick();
    }
  }

  /**
   * Leaves early when initData found no course. startTime is fixed here, before any teacher
   * selection can be opened. The first fetch sends order id 0 and the current level, or 0 when
   * none is chosen.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (course == null || courseSelection == null) {
      return;
    }

    EventTracker.track(getActivity(), "official_lesson_detail", "页面进入");

    startTime = ServerTime.getInstance().currentTime();

    LoadingDialogUtil.show(this, true);
    CourseApi.getCourseDetail(OfficialCourseDetailActivity.this, 0,
        channel, course.getId(), courseSelection.getLevel() == null ? 0 :
            courseSelection.getLevel().getId(), task -> {
          LoadingDialogUtil.dismiss(OfficialCourseDetailActivity.this);
          if (task.result.success) {
            course = refreshCourseInfo(course, task.result.data);
            courseSelection.setCourse(course, hasRemainingLessons(), true);

            // A teacher passed in the intent wins, and only then is the call order updated.
            // Otherwise the teacher is derived from the reply and may be null.
            RatingOwner servicerProfile =
                (RatingOwner) getIntent()
                    .getSerializableExtra("servicer_profile");
            if (servicerProfile != null) {
              courseSelection.setServicer(servicerProfile);
              createCallOrder(null);
            } else {
              courseSelection.setServicer(buildServicerProfile(course, task.result.data));
            }

            updateCallStatusView();

            // The prompt shows only when free trial is visible and the user has never dismissed
            // it. Launching with is_call_free_trial then starts the trial automatically, but only
            // when the prompt is not covering it.
            boolean neverFreeTrial = AppInstances.getPreferences().getBoolean("never_free_trial", true);
            boolean needShow = freeTrialView.getVisibility() == View.VISIBLE
                && neverFreeTrial;
            if (needShow) {
              promptView.setVisibility(View.VISIBLE);
            } else {
              promptView.setVisibility(View.GONE);
            }

            if (freeTrialView.getVisibility() == View.VISIBLE
                && isCallFreeTrial && !needShow) {
              freeTrialView.performClick();
            }

            updatePickLessonView();
          } else {
            // Error code 2 removes the menu icon and shows the message inline; every other error
            // shows a long toast.
            if (task.result.errorCode == 2) {
              if (getMNavBar() != null) {
                getMNavBar().setRightImageResource(0);
              }

              promptTextView.setVisibility(View.VISIBLE);
              promptTextView.setText(task.result.errorMessage());
            } else {
              ToastUtil.showLong(task.result.errorMessage());
            }
          }
        });
  }

  /**
   * A prompt still visible on exit is clicked, which hides it and stores the flag. So after the
   * first visit where it appears, it is not shown again.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (!BaseApp.isServicer()) {
      ContactList.getInstance().unregisterOnListUpdateListener(this);
      if (promptView != null && promptView.getVisibility() == View.VISIBLE) {
        promptView.performClick();
      }
    }
  }

  /**
   * Session updates only relabel the buttons. A finished call refetches the course with the
   * kAppLogic channel, because the remaining count may have changed. The start of a preview closes
   * this page, and kBookDemo opens the manual free-trial screen.
   */
  @Override
  public void onEventMainThread(@NotNull EventMessage event) {
    super.onEventMainThread(event);
    if (CallEventType.kSessionUpdate == event.getType()) {
      updateCallStatusView();
    } else if (CallEventType.kSessionCloseFinish == event.getType()) {
      LoadingDialogUtil.show(this, true);
      CourseApi.getCourseDetail(OfficialCourseDetailActivity.this, 0,
          CourseChannel.kAppLogic, course.getId(), courseSelection.getLevel() == null ? 0 :
              courseSelection.getLevel().getId(), task -> {
            LoadingDialogUtil.dismiss(OfficialCourseDetailActivity.this);
            if (task.result.success) {
              course = refreshCourseInfo(course, task.result.data);
              courseSelection.setCourse(course, hasRemainingLessons(), true);
              updateCallStatusView();
            } else {

              if (task.result.errorCode == 2) {
                if (getMNavBar() != null) {
                  getMNavBar().setRightImageResource(0);
                }

                promptTextView.setVisibility(View.VISIBLE);
                promptTextView.setText(task.result.errorMessage());
              } else {
                ToastUtil.showLong(task.result.errorMessage());
              }
            }
          });
    } else if (CourseEvent.kEventStartPrepare == event.getType()) {
      finish();
    } else if (CourseEventKind.kEventSelectTeacher == event.getType()) {
      // Selections from other pages are dropped by type and start time. A teacher for this course
      // is stored and sent to the order; a change-teacher event is posted only if that request
      // succeeds. The follow-up action depends on why the teacher screen was opened.
      if (event.getData() == null || !(event.getData() instanceof TeacherSelection)) {
        return;
      }

      TeacherSelection teacherSelection = (TeacherSelection) event.getData();
      if (teacherSelection.getStartTime() != startTime) {
        return;
      }
      if (teacherSelection.getCourseId() == course.getId()) {
        courseSelection.setServicer(teacherSelection.getServicer());
        createCallOrder(task -> {
          if (task.result.success) {
            j.a.a.c.b().i(new EventMessage(CourseEventKind.kEventChangeTeacher));
          }
        });
      }
      if (selectPurpose == SelectPurpose.kSelectToCall && courseSelection != null) {
        startCall();
      } else if (selectPurpose == SelectPurpose.kSelectToSchedule
          && courseSelection != null) {
        scheduleView.performClick();
      }
    } else if (CourseEventKind.kBookDemo == event.getType()) {
      bookManualTrial();
    }
  }

  /**
   * The menu key opens the same action as the nav bar's right icon, then still passes to the
   * default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      onNavBarRightViewClick();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The action sheet reports the chosen text, so each branch matches by string equality against
   * the labels built here. Servicers get share, upload photo and, if present, introduction. Other
   * users get share, collect or uncollect and introduction, plus extend validity while
   * hasValidLesson holds.
   */
  @Override
  protected void onNavBarRightViewClick() {
    if (BaseApp.isServicer() && !canUploadPhotoFlag()) {
      shareCourse();
    } else {
      final String shareMessage = getString(R.string.my_course_share_course);
      final String collectMessage =
          course.isCollected() ? getString(R.string.cancel_collect) :
              getString(R.string.course_collect);
      final String introduce = getString(R.string.official_course_introduction);
      final String extendMessage = getString(R.string.my_lesson_title_extend_validity);
      final String uploadPhoto = getString(R.string.official_course_upload_photo);
      ArrayList<String> items = new ArrayList<>();
      items.add(shareMessage);

      if (BaseApp.isServicer()) {
        items.add(uploadPhoto);
        if (!course.getIntroductionPictures().isEmpty()) {
          items.add(introduce);
        }
      } else {
        items.add(collectMessage);
        if (!course.getIntroductionPictures().isEmpty()) {
          items.add(introduce);
        }
        if (hasValidLesson()) {
          items.add(extendMessage);
        }
      }
      XCActionSheet.show(this, items, item -> {
        if (item.equals(shareMessage)) {
          shareCourse();
        } else if (item.equals(collectMessage)) {
          // Toggles from the current state. The local flag changes only after the server confirms,
          // so a failed request leaves the label as it was.
          final boolean isFollow = !course.isCollected();
          if (isFollow) {
            EventTracker.track(this, "official_lesson_detail", "点击收藏");
          }
          CourseApi.setCollect(OfficialCourseDetailActivity.this,
              course.getId(), isFollow, refer, channel, task -> {
                if (task.result.success) {
                  course.setCollected(isFollow);
                  ToastUtil.showResource(R.string.course_collect_success);
                } else {
                  ToastUtil.show(task.result.errorMessage());
                }
              });
        } else if (extendMessage.equals(item)) {
          CourseApi.extendValidity(OfficialCourseDetailActivity.this, course.getBuyInfo().getOrderId(),
              5, new FreeTrialListener(OfficialCourseDetailActivity.this));
        } else if (uploadPhoto.equals(item)) {
          OfficialCourseUploadPhotoActivity.open(OfficialCourseDetailActivity.this,
              course.getId(), course.getLevels());
        } else if (introduce.equals(item)) {
          ShowCoursePictureActivity.launch(OfficialCourseDetailActivity.this,
              course.getIntroductionPictures(), null);
        }
      }).setSupportImmersion(FeatureFlags.DeviceInfo.supportsImmersion());
    }
  }

  /**
   * Level clicks open level selection with code 1000, whose result may need confirmation. Teacher
   * clicks set kSelectOnly, so the chosen teacher is stored and the call order updated, with no
   * call or schedule following.
   */
  @Override
  protected void registerListeners() {
    promptView.setOnClickListener(this);
    scheduleView.setOnClickListener(this);
    freeTrialView.setOnClickListener(this);
    freeTrialPromptView.setOnClickListener(this);
    prepareView.setOnClickListener(this);
    callStatusView.setOnClickListener(this);
    scheduleTextView.setOnClickListener(this);
    courseSelection.setOnLevelClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (courseSelection.getLevel() == null) {
          EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "点击选择级别");
        } else {
          EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "点击更换级别");
        }
        OfficialCourseLevelSelectActivity.open(OfficialCourseDetailActivity.this,
            courseSelection.getLevel(), course.getLevels(), 1000);
      }
    });

    courseSelection.setOnTeacherClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (courseSelection.getServicer() == null) {
          EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "名师团队按钮点击");
        } else {
          EventTracker.track(OfficialCourseDetailActivity.this, "official_lesson_detail", "更换老师按钮点击");
        }

        selectPurpose = SelectPurpose.kSelectOnly;
        OfficialCourseSelectTeacherActivity.open(OfficialCourseDetailActivity.this,
            courseSelection.getServicer(), course.getId(), startTime);
      }
    });
    pickLessonButton.setOnClickListener(this);
  }

  /**
   * Called by ContactList, which initData registers this page with for non-servicer accounts.
   * Contacts appearing or disappearing toggle the schedule icon.
   */
  @Override
  public void onListUpdated() {
    updateScheduleView();
  }
}
