/*
 * Shows the signed-in user's reservations in a list backed by ReserveListData, whose endpoint
 * depends on whether the account is a teacher. The activity listens to that data: each onResume
 * reloads it, onDataLoaded switches between the empty prompt and the time-zone header and
 * refreshes the adapter, and onCountChanged keeps the count in the title. When the adapter asks
 * for a teacher or a level for a purchase, the order is held in pendingTeacherOrder while a picker
 * is opened for a result. onActivityResult then reserves the order and continues to booking. The
 * listener is removed in onDestroy.
 */
package cn.obvalia.talk.ui.appointment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.util.TimeZoneUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.course.BuyInfo;
import cn.obvalia.talk.model.course.ClassPurchaseParams;
import cn.obvalia.talk.model.reserve.ReserveListData;
import cn.obvalia.talk.model.user.Teacher;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.course.official.OfficialCourseLevelSelectActivity;
import cn.obvalia.talk.ui.course.official.OfficialCourseSelectTeacherActivity;
import cn.obvalia.talk.ui.course.purchase.CoursePurchaseItem;
import cn.obvalia.talk.ui.utils.Analytics;
import cn.obvalia.talk.ui.utils.TimeZonePromptView;
import cn.obvalia.talk.ui.utils.appointment.AppointmentHelper;
import cn.obvalia.talk.ui.utils.appointment.CourseBookingHelper;

public class AppointmentListActivity extends BaseActivity implements QueryList.OnQueryFinishedListener,
        AppointmentListAdapter.AppointmentChangeListener, CoursePurchaseItem.OnCourseActionListener {

    private ReserveListData reserveData;
    private AppointmentListAdapter adapter;
    private ListView listView;
    /**
     * Order waiting on a picker result, set by onSelectTeacher or onSelectLevel and read in
     * onActivityResult. It lives only in memory, so if the activity is recreated it is null and a
     * returning result is ignored.
     */
    private BuyInfo pendingTeacherOrder;
    private View emptyView;
    private View lessonPromptView;
    private View headerView;

    public static void start(Context context) {
        Analytics.logEvent(context, "my_reserve", "页面进入");
        Intent intent = new Intent(context, AppointmentListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        // Teachers read reservations from /reserve/detail and everyone else from /reserve/my; the
        // choice is fixed for the activity's lifetime.
        reserveData = new ReserveListData(Account.isTeacher()
                ? "/reserve/detail" : "/reserve/my");
        reserveData.addListener(this);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_appointment_list;
    }

    @Override
    protected void getViews() {
        emptyView = findViewById(R.id.vgPrompt);
        lessonPromptView = findViewById(R.id.vgLessonPrompt);
        listView = (ListView) findViewById(R.id.lvAppointment);

        // The header is added before setAdapter because ListView on older Android rejects headers
        // added afterwards. It stays hidden until a successful load finds at least one
        // reservation.
        headerView = TimeZonePromptView.create(this, getString(R.string.time_zone_prompt, TimeZoneUtil.getTimeZoneName()));
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        adapter = new AppointmentListAdapter(this, reserveData, this);
        adapter.setOnAppointmentChangeListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        // The title is rewritten by updateHeader and onCountChanged once data arrives.
        mNavBar.setLeftText(getString(R.string.my_appointment_title) + "(" + reserveData.getCount() + ")");
        if (Account.isTeacher()) {
            lessonPromptView.setVisibility(View.GONE);
        } else {
            mNavBar.setRightImageResource(0);
        }
    }

    private void updateHeader() {
        // Exactly one of the empty prompt and the header is visible: a count of 0 shows the
        // prompt, and any positive count shows the header.
        if (reserveData.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
        }
        mNavBar.setLeftText(getString(R.string.my_appointment_title) + "(" + reserveData.getCount() + ")");
    }

    @Override
    protected void onNavBarRightViewClick() {
        MyScheduleTableActivity.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 1000 only produces a toast and an analytics event; the list itself refreshes
            // through onResume. Any resultCode other than RESULT_OK skips all three codes.
            if (requestCode == 1000) {
                ToastUtil.show(getString(R.string.my_reserve_cancel_successfully));
                Analytics.logEvent(this, "cancel_reserve", "我的预约界面成功取消");
            }
            if (requestCode == 1001) {
                if (data != null) {
                    if (pendingTeacherOrder != null) {
                        Teacher teacher = (Teacher) data.getSerializableExtra("selected_teacher");
                        pendingTeacherOrder.setTeacher(teacher);
                        // Reserves with the chosen teacher and the order's class type before
                        // deciding whether a level still has to be picked.
                        AppointmentHelper.reserve(pendingTeacherOrder.getProductId(),
                                pendingTeacherOrder.getCourseId(),
                                pendingTeacherOrder.getCategoryId(),
                                pendingTeacherOrder.getCount(),
                                new ClassPurchaseParams(pendingTeacherOrder.getClassType()),
                                teacher, null);
                        // If a level is needed, the flow continues through request 1002, which
                        // reserves again with the level and then starts booking. Otherwise booking
                        // starts here.
                        if (pendingTeacherOrder.needsLevelSelection()) {
                            OfficialCourseLevelSelectActivity
                                    .startForResult(this, null, pendingTeacherOrder.getCourse().getLevelId(),1002);
                        } else {
                            CourseBookingHelper.startBooking(this, teacher, 3, pendingTeacherOrder);
                        }
                    }
                }
            } else if (requestCode == 1002) {
                if (data != null) {
                    if (pendingTeacherOrder != null) {
                        ClassPurchaseParams level = (ClassPurchaseParams) data.getSerializableExtra("selected_level");
                        pendingTeacherOrder.setLevelId(level.getLevelId());
                        // The teacher here is rebuilt from pendingTeacherOrder's teacher id rather
                        // than taken from this result.
                        AppointmentHelper.reserve(pendingTeacherOrder.getProductId(),
                                pendingTeacherOrder.getCourseId(),
                                pendingTeacherOrder.getCategoryId(),
                                pendingTeacherOrder.getCount(),
                                level,
                                new Teacher(pendingTeacherOrder.getTeacherId()), null);
                        CourseBookingHelper.startBooking(this, new Teacher(pendingTeacherOrder.getTeacherId()), 3, pendingTeacherOrder);
                    }
                }
            }
        }
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reserveData != null) {
            // Detaching stops reserveData from calling back into a destroyed activity.
            reserveData.removeListener(this);
        }
    }

    @Override
    public void onCountChanged(int reserveCount) {
        // Uses the count passed in rather than reading reserveData.getCount().
        mNavBar.setLeftText(getString(R.string.my_appointment_title) + "(" + reserveCount + ")");
    }

    @Override
    public void onSelectTeacher(BuyInfo order) {
        pendingTeacherOrder = order;
        // Request code 1001 routes the picked teacher back to onActivityResult.
        OfficialCourseSelectTeacherActivity.startForResult(this, null, order.getProductId(), 1001);

    }

    @Override
    public void onDataLoaded(boolean success, boolean needRefresh, String message) {
        // A failed load is ignored, leaving the previous list, header and title as they were; the
        // message is not shown.
        if (success) {
            updateHeader();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSelectLevel(BuyInfo order) {
        pendingTeacherOrder = order;
        // Request code 1002; the course's current level id is passed to the picker.
        OfficialCourseLevelSelectActivity.startForResult(this, null, order.getCourse().getLevelId(), 1002);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reserveData != null) {
            // Reloading on every resume refreshes the list after returning from the cancellation,
            // booking or picker screens.
            reserveData.loadData();
        }
    }
}
