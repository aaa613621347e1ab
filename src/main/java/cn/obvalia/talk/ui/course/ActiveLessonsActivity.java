/*
 * Shows the signed-in owner's lessons and appointments, with a count beside each section title.
 * initData builds a lesson list and a reservation request for the owner id passed by start, and
 * asks UserInfoManager to refresh. The activity registers itself as that manager's listener, so
 * every data change rewrites both count labels; onDestroy removes the registration. onResume
 * reloads both lists, whose results go to LessonsListener and ReserveListener. A teacher returned
 * under request code 1000 updates the order's servicer and opens a reservation.
 */
package cn.obvalia.talk.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.account.DataChangeListener;
import cn.obvalia.talk.model.account.UserInfoManager;
import cn.obvalia.talk.model.course.BuyInfo;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.model.course.list.LessonList;
import cn.obvalia.talk.model.reserve.ReserveRequest;
import cn.obvalia.talk.model.servicer.ServicerProfile;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.action.CourseOrderHelper;
import cn.obvalia.talk.ui.utils.action.ReserveLauncher;

public class ActiveLessonsActivity extends BaseActivity implements DataChangeListener {
  TextView courseMoreText;
  ListView appointmentListView;
  ListView courseListView;
  LessonList lessonList;
  ReserveRequest reserveRequest;
  private long ownerId;
  private TextView courseCountText;
  private TextView appointmentCountText;

  BuyInfo purchaseInfo;
  private UserInfoManager userInfoManager;

  /**
   * Logs the page-entry event before launching, and passes the owner id under the "owner" key that
   * initData reads back.
   */
  public static void start(Context context, long ownerId) {
    EventTracker.onEvent(context, "course_appointment", "页面进入");
    Intent i = new Intent(context, ActiveLessonsActivity.class);
    i.putExtra("owner", ownerId);
    context.startActivity(i);
  }

  @Override
  public void onDataChanged() {
    updateCountTexts();
  }

  @Override
  protected int getLayoutResId() {
    return Layouts.activity_active_lessons;
  }

  @Override
  protected void getViews() {
    courseMoreText = (TextView) findViewById(Ids.tvCourseMore);
    courseCountText = (TextView) findViewById(Ids.tvCourseCount);
    appointmentCountText = (TextView) findViewById(Ids.tvAppointmentCount);
    courseListView = (ListView) findViewById(Ids.lisCourse);
    appointmentListView = (ListView) findViewById(Ids.lvAppointment);
  }

  @Override
  protected boolean initData() {
    // An intent without the extra yields owner id 0.
    ownerId = getIntent().getLongExtra("owner", 0);
    lessonList = new LessonList(ownerId, 2);
    lessonList.setLimit(3);
    reserveRequest = new ReserveRequest("/reserve/my");
    userInfoManager = AppInstance.getUserInfoManager();
    // The refreshed counts reach the labels through onDataChanged once registerListeners has
    // registered this activity.
    userInfoManager.refresh();
    return true;
  }

  @Override
  protected void initViews() {
    mNavBar.setLeftText("");
    updateCountTexts();
  }

  /**
   * Needs userInfoManager from initData. Each label is the localized title followed by the count
   * in parentheses, e.g. a title with 5 lessons becomes "title(5)".
   */
  final void updateCountTexts() {
    courseCountText
        .setText(getString(Strings.my_lessons) + "(" + userInfoManager.getLessonCount() + ")");
    appointmentCountText.setText(
        getString(Strings.my_appointment_title) + "(" + userInfoManager.getAppointmentCount() + ")");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The teacher branch runs only when a result intent and a purchase record are both present.
    if (Activity.RESULT_OK == resultCode && requestCode == 1000
        && null != data && null != purchaseInfo) {
      ServicerProfile teacher = (ServicerProfile) data.getSerializableExtra(
          "selected_teacher");

      if (purchaseInfo != null) {
        // Sends the chosen teacher, the order identifiers and the purchase level to the server;
        // LessonsRefreshCallback receives the response.
        CourseOrderHelper.updateServicer(purchaseInfo.getCourseId(), purchaseInfo.getOrderId(),
            purchaseInfo.getType(), purchaseInfo.getServiceType(),
            new CourseLevel(purchaseInfo.getLevel()), teacher, new LessonsRefreshCallback(this));
      }

      ReserveLauncher.open(this, teacher, 3, purchaseInfo);
    }

    // Any OK result for request 1000 refreshes the counts, even one that carried no data.
    if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
      userInfoManager.refresh();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloading both lists on each resume picks up changes made on screens opened from here.
    lessonList.refresh();
    reserveRequest.refresh();
  }

  @Override
  protected void registerListeners() {
    userInfoManager.registerListener(this);
    lessonList.setListener(new LessonsListener(this));
    reserveRequest.setListener(new ReserveListener(this));
    courseMoreText.setOnClickListener(new LessonsClickListener(this));
  }

  @Override
  protected void onDestroy() {
    // Guards against teardown when initData never assigned the manager.
    if (userInfoManager != null) {
      userInfoManager.unregisterListener(this);
    }
    super.onDestroy();
  }
}
