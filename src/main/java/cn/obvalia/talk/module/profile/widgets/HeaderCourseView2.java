/*
 * A header that shows two tappable entries, one for the user's courses and one for appointments,
 * and hides itself when the account has neither. Titles with counts and the visibility come from
 * the shared account in updateView, which runs once during setup and again on every profile
 * update. Two list models, each limited to one item, fill the subtitle lines: the first purchased
 * course gives an expiry text and the first appointment gives a start time. The constructor needs
 * its order: layout, then models and account, then views, then listeners, then the list refreshes.
 * The host should call onDetach to unregister from the account.
 */
package cn.obvalia.talk.module.profile.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.model.Appointment;
import cn.obvalia.talk.module.appointment.model.AppointmentListModel;
import cn.obvalia.talk.module.course.MyConcernedCourseActivity;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.list.PurchasedCourseData;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.profile.account.Account;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.utils.TimeUtil;

import lib.base.data.list.BaseList;
import lib.base.util.Order;
import lib.talk.app.DrawableRes2;
import lib.talk.app.IdRes;
import lib.talk.app.LayoutRes;
import lib.talk.app.StringRes;
import lib.talk.app.analytics.event.EventTracker;

import service.core.route.RouteManager;

/**
 * 我的课程，我的预约header
 */
public class HeaderCourseView2 extends FrameLayout implements View.OnClickListener, AccountListener.ProfileUpdateListener {

    /**
     * Only its first item is read, in the course callback, which is why initData limits it to one.
     */
    private PurchasedCourseData courseList;
    /**
     * Shared account instance; this view registers on it in initData and unregisters in onDetach.
     */
    private Account account;
    private View appointmentView, lessonView;
    private TextView lessonTitle, expiredTime, scheduleTitle, scheduleSetting;
    /**
     * Optional; updateView checks it for null, since updateView already runs during construction
     * before any caller can set it.
     */
    private VisibilityListener visibilityListener;
    private AppointmentListModel appointmentList;

    public HeaderCourseView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderCourseView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout's children to this view; the findViewById calls in getViews depend
        // on this step.
        LayoutInflater.from(context).inflate(LayoutRes.view_header_course2, this);
        // initData must come before initViews, which registers callbacks on the two models it
        // creates.
        initData();
        // Views must be looked up before initViews and updateView write to them.
        getViews();
        initViews();
        // Runs after initViews has registered the update callbacks, so the first result of each
        // refresh reaches them.
        courseList.refresh();
        appointmentList.refresh();
    }

    private void getViews() {
        appointmentView = findViewById(IdRes.vgAppointment);
        lessonView = findViewById(IdRes.vgLesson);
        lessonTitle = (TextView) findViewById(IdRes.tvLessonTitle);
        expiredTime = (TextView) findViewById(IdRes.tvExpiredTime);
        scheduleTitle = (TextView) findViewById(IdRes.tvScheduleTitle);
        scheduleSetting = (TextView) findViewById(IdRes.tvScheduleSetting);
    }

    private void updateView() {
        // With no account, or when course and reserve counts sum to zero or less (for example 0
        // and 0), the header is hidden and the titles fall back to plain text without a count.
        if (null == account || (account.getCourseCount() + account.getReserveCount()) <= 0) {
            setVisibility(GONE);
            lessonTitle.setText(getContext().getString(StringRes.my_course));
            scheduleTitle.setText(getContext().getString(StringRes.my_reserve));
        } else {
            setVisibility(VISIBLE);
            if (account.getCourseCount() > 0) {
                // For a course count of 3 this gives the my_course text followed by "(3)"; the
                // inner test always holds inside this branch.
                lessonTitle.setText(getContext().getString(StringRes.my_course) + (account.getCourseCount() > 0 ? "(" + account.getCourseCount() + ")" : ""));
            } else {
                lessonTitle.setText(getContext().getString(StringRes.my_course));
            }
            if (account.getReserveCount() > 0) {
                scheduleTitle.setText(getContext().getString(StringRes.my_reserve) +
                        (account.getReserveCount() > 0 ? "(" + account.getReserveCount() + ")" : ""));
            } else {
                scheduleTitle.setText(getContext().getString(StringRes.my_reserve));
            }
        }

        // Fires on every call, in both branches, whether or not the visibility actually changed.
        if (null != visibilityListener) {
            visibilityListener.onChanged();
        }
    }

    private void initData() {
        courseList = new PurchasedCourseData(AppInstances.getCurrentUser().getUserId(), 3);
        // One item is enough, since only itemAt(0) is ever shown.
        courseList.setLimit(1);
        courseList.setIncludeAll(true);
        appointmentList = new AppointmentListModel("/reserve/my");
        appointmentList.setLimit(1);

        account = AppInstances.getAccount();
        // Registered before the refresh is requested, so the refreshed profile can reach
        // onProfileUpdate and then updateView.
        account.registerProfileUpdateListener(this);
        account.refresh();
    }

    /**
     * Picks one of three texts: zero means nothing bought and gives the buy prompt; less than one
     * whole day away gives hours as a float, so 90 minutes shows as 1.5; otherwise it gives the
     * whole number of days.
     */
    private static String formatExpiredTime(long expiredTime) {
        long now = System.currentTimeMillis();
        Context context = BaseApp.getApplication();
        if (expiredTime == 0) {
            return context.getString(StringRes.course_go_to_buy_course);
        } else if (TimeUtil.daysBetween(now, expiredTime) < 1) {
            float hours = TimeUtil.minutesBetween(now, expiredTime) / 60.0f;
            return context.getString(StringRes.buy_course_expired_in_hours3, hours);
        } else {
            int days = TimeUtil.daysBetween(now, expiredTime);
            return context.getString(StringRes.buy_course_expired_in_days3, days);
        }
    }

    private void initViews() {
        // Starts hidden; updateView at the end of this method decides the real visibility from the
        // account counts.
        setVisibility(GONE);
        lessonView.setOnClickListener(this);
        appointmentView.setOnClickListener(this);

        courseList.registerOnListUpdateListener(new BaseList.CourseSelectCallback() {
            @Override
            public void onListUpdate() {
                // An empty course list still separates two cases: the account reports courses,
                // giving the call prompt, or it has none, giving the buy prompt.
                if (courseList.itemCount() == 0) {
                    //我的课程
                    lessonTitle.setText(getContext().getString(StringRes.my_course));
                    if (account.getCourseCount() > 0) {
                        expiredTime.setText(getContext().getString(StringRes.course_go_to_call));
                    } else {
                        expiredTime.setText(getContext().getString(StringRes.course_go_to_buy_course));
                    }
                } else {
                    //我的课程
                    if (account.getCourseCount() > 0) {
                        lessonTitle.setText(getContext().getString(StringRes.my_course) +
                                (account.getCourseCount() > 0 ? "(" + account.getCourseCount() + ")" : ""));
                    } else {
                        lessonTitle.setText(getContext().getString(StringRes.my_course));
                    }
                    // The subtitle uses the expiry time of the first course only.
                    CourseBuyInfo buyInfo = courseList.itemAt(0).getBuyInfo();
                    expiredTime.setText(formatExpiredTime(buyInfo.getExpireTime()));
                }

            }
        });

        appointmentList.registerOnListUpdateListener(new BaseList.CourseSelectCallback() {
            @Override
            public void onListUpdate() {
                // No appointments: the subtitle becomes the prompt and the title drops any count.
                if (appointmentList.itemCount() == 0) {
                    //我的预约
                    scheduleSetting.setText(getContext().getString(StringRes.appointment_go_to_app));
                    scheduleTitle.setText(getContext().getString(StringRes.my_reserve));
                } else {
                    if (account.getReserveCount() > 0) {
                        scheduleTitle.setText(getContext().getString(StringRes.my_reserve) +
                                (account.getReserveCount() > 0 ? "(" + account.getReserveCount() + ")" : ""));
                    } else {
                        scheduleTitle.setText(getContext().getString(StringRes.my_reserve));
                    }
                    Appointment appointment = appointmentList.itemAt(0);
                    // the appointment time is in seconds
                    scheduleSetting.setText(Order.formatTime(getContext(), appointment.getStartTime() * 1000L));
                }
            }
        });

        // Sets the first visibility and titles once the views and callbacks are ready.
        updateView();

        // Swaps both entry icons for the junior app's drawables; other builds keep the layout's
        // icons.
        if (BaseApp.isJuniorApp()) {
            ImageView imv = (ImageView) findViewById(IdRes.imvLessonIcon);
            imv.setImageResource(DrawableRes2.home_page_lesson_junior);
            imv = (ImageView) findViewById(IdRes.imvAppointmentIcon);
            imv.setImageResource(DrawableRes2.home_page_appointment_junior);
        }
    }

    /**
     * Must be called by the host when this view goes away; nothing in this class calls it.
     */
    public void onDetach() {
        if (null != account) {
            account.unregisterProfileUpdateListener(this);
        }
    }

    /**
     * Refreshes only the two lists; account counts and visibility change only through
     * onProfileUpdate.
     */
    public void refreshLists(){
        courseList.refresh();
        appointmentList.refresh();
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        // Each branch sends an event whose label tells whether the account had items at tap time,
        // then opens the matching screen.
        if (IdRes.vgLesson == id) {
            if (account.getCourseCount() > 0) {
                EventTracker.onEvent(getContext(), "teacher_tab", "有课程时我的课程按钮点击");
            } else {
                EventTracker.onEvent(getContext(), "teacher_tab", "无课程时我的课程按钮点击");
            }
            MyConcernedCourseActivity.open(getContext(), "");
        } else if (IdRes.vgAppointment == id) {
            if (account.getReserveCount() > 0) {
                EventTracker.onEvent(getContext(), "teacher_tab", "有预约时我的预约按钮点击");
            } else {
                EventTracker.onEvent(getContext(), "teacher_tab", "无预约时我的预约按钮点击");
            }
            // Routing needs an Activity, so with any other context the tap is tracked but opens
            // nothing.
            if (getContext() != null && getContext() instanceof Activity) {
                RouteManager.getInstance().route((Activity) getContext(), "/reserve/list/0");
            }
        }
    }

    @Override
    public void onProfileUpdate() {
        // Every profile change recomputes titles and visibility and then notifies
        // visibilityListener.
        updateView();
    }

    public void setOnVisibilityChanged(VisibilityListener listener) {
        // Holds a single listener; a later call replaces the earlier one, and null stops
        // notifications.
        visibilityListener = listener;
    }

    public interface VisibilityListener {
        void onChanged();
    }

}
