/*
 * Shows one course with a header built by the Order presenter, a list of recommended courses, and
 * buttons for a free trial, scheduling or chatting. launch() puts the course and its options into
 * the intent, and initData reads them back. onCreate then requests the course detail, merges the
 * JSON into the course through fillCourse, sets the teacher profile and updates the buttons. Later
 * changes arrive through onEventMainThread, the session list listener and onActivityResult, and
 * each of these refreshes the status or the views. The buy info stored on the course decides most
 * branches, through hasPurchased and hasValidLesson.
 */
package cn.obvalia.talk.module.course.detail.single.singleclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.ScheduleOption;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.call.ShowCoursePictureActivity;
import cn.obvalia.talk.module.course.api.CourseApi;
import cn.obvalia.talk.module.course.api.FreeTrialHelper;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseSelectTeacherActivity;
import cn.obvalia.talk.module.course.detail.single.official.TeacherSelection;
import cn.obvalia.talk.module.course.dialog.FreeTrialReserveDialog;
import cn.obvalia.talk.module.course.list.adapter.ServicerCourseAdapter;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseEvent;
import cn.obvalia.talk.module.course.model.CourseEventType;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.course.model.list.CourseRecord;
import cn.obvalia.talk.module.course.option.LaunchOptions;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.message.model.ChatMessage;
import cn.obvalia.talk.utils.share.ShareHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import talk.app.core.R;
import talk.app.core.module.course.api.CourseLevelRequest;
import talk.app.core.module.message.session.SessionEventType;
import talk.app.core.service.session.CallSessionManager;
import talk.app.core.service.stat.EventTracker;
import talk.common.base.data.EventType;
import talk.common.base.data.TimeManager;
import talk.common.base.data.UserManager;
import talk.data.list.base.listener.CourseSelectCallback;

import shared.talk.account.MemberInfo;
import shared.talk.network.DownloadCallback;
import shared.talk.router.RouteManager;
import shared.talk.module.social.share.ShareContent;
import shared.talk.module.social.share.ShareDialog;
import shared.talk.module.user.profile.RatingOwner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/talk/course/detail/single")
public class SingleClassDetailActivity extends BaseActivity
        implements View.OnClickListener, CourseSelectCallback {
    /**
     * Presenter that supplies the list header and holds the course and the currently chosen
     * teacher profile. It is created in initData only when a course was passed.
     */
    Order detailPresenter;
    CourseModel course;
    /**
     * Referral value from the launch options, sent along when the course is collected or
     * uncollected.
     */
    private long refer = 0;
    /**
     * When true, the free trial view may be clicked automatically once the detail loads, subject
     * to the preference check in onCreate.
     */
    private boolean isCallFreeTrial = false;
    /**
     * Set from the detail response's auditiontype. Any non-zero value shows the free trial button
     * to users who have not purchased.
     */
    private int auditionType = 0;
    private ShareDialog shareHelper;
    private QueryListView recommendListView;
    private CourseRecord recommendAdapter;
    private View freeTrialView;
    private TextView promptView;
    private TextView scheduleTextView;
    private CourseChannel channel;
    // Identifies teacher selections started from this page
    private long startTime = 0;

    /**
     * A lesson counts as valid when the course is purchased, lessons remain and the order is not
     * expired. A remaining count of 0 or an expired status gives false. The result decides whether
     * the extend-validity menu entry appears.
     */
    private boolean hasValidLesson() {
        if (hasPurchased()) {
            CourseBuyInfo info = course.getBuyInfo();
            if (info.getRemainingCount() != 0 && info.getStatus() != CourseBuyInfo.Status.kExpired) {
                return true;
            }
        }
        return false;
    }

    /**
     * Purchased means the buy info exists, is marked bought and has a non-zero lesson count. A
     * bought order with 0 lessons therefore counts as not purchased.
     */
    final boolean hasPurchased() {
        return (course.getBuyInfo() != null && course.getBuyInfo().isBought() && course.getBuyInfo().getLessonCount() != 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_class_detail;
    }

    @Override
    protected void getViews() {
        shareHelper = new ShareDialog(this);
        recommendListView = (QueryListView) findViewById(R.id.qvRecommendLessons);
        freeTrialView = findViewById(R.id.vgFreeTrial);
        promptView = (TextView) findViewById(R.id.tvPrompt);
        scheduleTextView = (TextView) findViewById(R.id.tvSchedule);
        scheduleIconView = findViewById(R.id.imvSchedule);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (null == intent) {
            return false;
        }

        // Reset before the detail request. fillCourse sets the real value, so the trial button
        // stays hidden until the response arrives.
        auditionType = 0;

        // A missing channel extra falls back to the value of kUnKnown.
        channel = CourseChannel.fromValue(intent.getIntExtra("channel", CourseChannel.kUnKnown.value()));
        course = (CourseModel) intent.getSerializableExtra("Course");
        isCallFreeTrial = intent.getBooleanExtra("is_call_free_trial", false);
        refer = intent.getLongExtra("refer", 0);

        // Without a course nothing can load. Returning false here also leaves detailPresenter
        // unset, which onCreate checks.
        if (null == course) {
            return false;
        }

        detailPresenter = new Order(this, course);

        // Only non-servicer users follow the call session list. onDestroy unregisters under the
        // same condition, so registration and removal stay paired.
        if (!BaseApp.isServicer()) {
            CallSessionManager.instance().registerOnListUpdateListener(this);
        }

        return true;
    }


    /**
     * Bought courses show the schedule text. Otherwise the schedule icon appears only while the
     * session manager has at least one item, because the icon's click opens a chat with item 0.
     */
    private void updateScheduleView() {
        if (hasPurchased()) {
            scheduleIconView.setVisibility(View.GONE);
            scheduleTextView.setVisibility(View.VISIBLE);
        } else {
            scheduleIconView.setVisibility(View.VISIBLE);
            scheduleTextView.setVisibility(View.GONE);
            if (CallSessionManager.instance().itemCount() > 0) {
                scheduleIconView.setBackgroundResource(R.drawable.rendavel_service);
            } else {
                scheduleIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initViews() {
        // Servicers get a share icon and others a more icon. onNavBarRightViewClick branches on
        // the same flag.
        if (BaseApp.isServicer()) {
            getMNavBar().setRightImageResource(R.mipmap.img_navbar_share);
        } else {
            getMNavBar().setRightImageResource(R.mipmap.more);
        }

        promptView.setVisibility(View.GONE);

        recommendListView.prepare();
        QueryListView listView = recommendListView;
        ((ListView) listView.getRefreshableView()).addHeaderView(detailPresenter.getHeaderView());
        // Starts empty. parseRecommendCourses fills it after the detail request returns.
        recommendAdapter = new CourseRecord("");
        recommendListView.init(recommendAdapter,
                new ServicerCourseAdapter(this, recommendAdapter, CourseChannel.kRelativeRecommend));
    }

    /**
     * Each option is written as an extra. initData reads back channel, course, is_call_free_trial
     * and refer, and onCreate reads servicer_profile.
     */
    public static void launch(Context context, CourseModel course,
                              RatingOwner servicerProfile,
                              LaunchOptions options) {
        EventTracker.onEvent(context,"official_lesson_detail","页面进入");
        Intent intent = new Intent(context, SingleClassDetailActivity.class);
        intent.putExtra("Course", course);
        intent.putExtra("has_purchased", options.hasPurchased);
        intent.putExtra("channel", options.channel.value());
        intent.putExtra("servicer_profile", servicerProfile);
        intent.putExtra("is_call_free_trial", options.isCallFreeTrial);
        intent.putExtra("refer", options.refer);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. Request 1008 does nothing. Request 1007 refreshes
        // reservations, opens the reservation list and closes this page. Any other code, such as
        // 1005 from the free trial booking, re-queries the call status.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1008) {
                return ;
            } else if (requestCode == 1007) {
                AppInstances.reserveManager().refresh();
                RouteManager.instance().navigate(this, "/reserve/list/0");
                finish();
                return;
            }
            requestCallStatus(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (!FreeTrialReserveDialog.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Merges the detail response into the passed course and returns the same object. The first
     * entry of ext.users becomes the teacher, and the category goes into the shared course cache.
     * Buy info, score, price, collect flag and teacher count are all replaced.
     */
    private CourseModel fillCourse(CourseModel course, JSONObject jsonObject) {
        JSONObject ent = jsonObject.optJSONObject("ent");
        JSONObject ext = jsonObject.optJSONObject("ext");


        course.parseInfo(ent.optJSONObject("info"));

        JSONArray users = ext.optJSONArray("users");

        MemberInfo memberInfo = new MemberInfo();
        memberInfo.parse(users.optJSONObject(0));
        course.setTeacher(memberInfo);
        CourseCache cache = CourseCache.instance();
        CategoryParser parser = new CategoryParser();
        parser.parse(ent.optJSONObject("category"));
        cache.addCategory(parser);


        course.setBuyInfo(new CourseBuyInfo().parse(ent.optJSONObject("buyinfo")));

        course.parseScore(ent.optJSONObject("score"));
        course.setPrice(new CourseModel.CoursePrice(ent.optInt("price")));
        course.setCollected(ent.optBoolean("collect", false));
        course.setTeacherCount(ent.optInt("teachercount"));


        // Recommendations are resolved against the same ext block, whose users and durs lists
        // supply their teachers and prices.
        parseRecommendCourses(ent.optJSONArray("recinfo"), ext);
        // Stored as a field because updateCallStatusView reads it to show or hide the free trial
        // button, so it must be set before that call.
        auditionType = ent.optInt("auditiontype");

        // Every user in the response, including the teacher, is also saved to the user manager.
        for (int i = 0; i < users.length(); ++i) {
            UserManager managerImpl = AppInstances.userManager();
            MemberInfo memberInfo1 = new MemberInfo();
            memberInfo1.parse(users.optJSONObject(i));
            managerImpl.saveMember(memberInfo1);
        }

        return course;
    }

    /**
     * Builds one map keyed by user id and one keyed by price key, then pairs each record with the
     * entries whose key equals its owner id. A record whose owner is missing from a map gets a
     * null teacher or price. For example, records owned by 7 and 9 with only user 7 in ext.users
     * give one course with a teacher and one without. Empty or missing input leaves the current
     * adapter items unchanged.
     */
    private void parseRecommendCourses(JSONArray records, JSONObject extMain) {
        if (extMain == null || records == null || records.length() == 0) {
            return;
        }
        HashMap<Long, MemberInfo> userMap = new HashMap<>();
        HashMap<Long, CourseModel.CoursePrice> chargeMap = new HashMap<>();
        ArrayList<CourseModel> courseRecords = new ArrayList<>();

        JSONArray extendUsers = extMain.optJSONArray("users");
        if (extendUsers != null && extendUsers.length() > 0) {
            for (int i = 0; i < extendUsers.length(); ++i) {
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.parse(extendUsers.optJSONObject(i));
                userMap.put(memberInfo.getId(), memberInfo);
            }
        }

        JSONArray charges = extMain.optJSONArray("durs");
        if (charges != null && charges.length() > 0) {
            for (int i = 0; i < charges.length(); ++i) {
                CourseModel.CoursePrice charge = new CourseModel.CoursePrice();
                charge.parse(charges.optJSONObject(i));
                chargeMap.put(charge.getKey(), charge);
            }
        }


        for (int i = 0; i < records.length(); i++) {
            CourseModel recordMain = new CourseModel();
            JSONObject ent = records.optJSONObject(i);
            recordMain.parse(ent);

            MemberInfo memberInfo = userMap.get(recordMain.getOwnerId());
            recordMain.setTeacher(memberInfo);
            CourseModel.CoursePrice price = chargeMap.get(recordMain.getOwnerId());
            recordMain.setPrice(price);
            courseRecords.add(recordMain);
        }
        // Items are replaced rather than appended, so reloading the detail does not duplicate
        // recommendations.
        recommendAdapter.replaceItems(courseRecords);
    }

    /**
     * Returns a profile only when the course teacher is the one the buy info was ordered with, and
     * takes its status from ent.status. No teacher, no buy info or a different teacher id gives
     * null.
     */
    private RatingOwner buildServicerProfile(CourseModel course, JSONObject jsonObject) {
        JSONObject ent = jsonObject.optJSONObject("ent");
        MemberInfo servicerProfile = course.getTeacher();
        if (servicerProfile == null) {
            return null;
        }

        if (course.getBuyInfo() != null &&
                servicerProfile.getId() == course.getBuyInfo().getTeacherId()) {
            RatingOwner orderServicerProfileSchedule = new RatingOwner(servicerProfile);
            orderServicerProfileSchedule.setStatus(ent.optInt("status"));
            return orderServicerProfileSchedule;
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // course and detailPresenter are set only when initData succeeded, so a null here means
        // there is nothing to load.
        if (null == course || null == detailPresenter) {
            return;
        }

        // Recorded once per page. Teacher selections started here carry this value, and
        // onEventMainThread drops selections that carry a different one.
        startTime = TimeManager.instance().now();
        LoadingDialogUtil.show(this, true);
        CourseApi.getCourseDetail(this, 0, channel, course.getCourseId(), 0,
           task -> {
                LoadingDialogUtil.dismiss(SingleClassDetailActivity.this);
                if (task.result.success) {
                    // hasPurchased is evaluated after fillCourse has replaced the buy info, so it
                    // reflects the fresh response.
                    detailPresenter.setCourse(fillCourse(course, task.result.data), hasPurchased(), true);

                    // A profile passed by the caller takes precedence over one derived from the
                    // response, and only in that case is the call status queried at once.
                    RatingOwner orderServicerProfileSchedule = (RatingOwner) getIntent().getSerializableExtra("servicer_profile");
                    if (orderServicerProfileSchedule != null) {
                        detailPresenter.setServicerProfile(orderServicerProfileSchedule);
                        requestCallStatus(null);
                    } else {
                        detailPresenter.setServicerProfile(buildServicerProfile(course, task.result.data));
                    }
                    // Must run after fillCourse, because it reads auditionType and the new buy
                    // info.
                    updateCallStatusView();

                    // The preference defaults to true when it has never been written.
                    boolean isNeverFreeTrial =
                            AppInstances.preferences().getBoolean("never_free_trial",
                                    true);

                    boolean fromNotifyForFreeTrial =
                            (freeTrialView.getVisibility() == View.VISIBLE && isNeverFreeTrial);

                    // fromNotifyForFreeTrial already requires the view to be visible, so this
                    // reduces to: view visible, isCallFreeTrial set, and never_free_trial stored
                    // as false. With the default of true, the automatic click does not happen.
                    if (freeTrialView.getVisibility() == View.VISIBLE &&
                            isCallFreeTrial && !fromNotifyForFreeTrial) {
                        freeTrialView.performClick();
                    }
                } else {
                    // Error code 2 is shown inline on the page and clears the nav bar image. Other
                    // errors are only shown as a toast.
                    if (task.result.errorCode == 2) {
                        getMNavBar().setRightImageResource(0);
                        promptView.setVisibility(View.VISIBLE);
                        promptView.setText(task.result.errorMessage());
                    } else {
                        ToastUtil.show(task.result.errorMessage());
                    }
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!BaseApp.isServicer()) {
            CallSessionManager.instance().unregisterOnListUpdateListener(this);
        }
    }

    /**
     * Skipped when there is no buy info or the lesson count is 0, and the listener is then never
     * called. Otherwise it sends the order and lesson ids together with the presenter's current
     * teacher profile.
     */
    private void requestCallStatus(DownloadCallback.OnTaskFinishListener listener) {
        if (null != course.getBuyInfo() &&
                course.getBuyInfo().getLessonCount() != 0) {
            CourseBuyInfo buyInfo = course.getBuyInfo();
            CourseLevelRequest.queryStatus(
                course.getCourseId(), buyInfo.getOrderId(), buyInfo.getLessonId(),
                    course.getType(), null, detailPresenter.getServicerProfile(), listener);
        }
    }

    /**
     * Servicers never see the action buttons. Other users see the free trial button only when the
     * course is not purchased and auditionType is non-zero.
     */
    private void updateCallStatusView() {
        if (BaseApp.isServicer()) {
            findViewById(R.id.vgButtons).setVisibility(View.GONE);
            return;
        }
        if (!hasPurchased() && auditionType != 0) {
            freeTrialView.setVisibility(View.VISIBLE);
        } else {
            freeTrialView.setVisibility(View.GONE);
        }
        updateScheduleView();
    }


    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);

        // A session update only redraws the buttons. A finished session close reloads the detail
        // with the kAppLogic channel and refreshes the buy info, header and buttons.
        if (SessionEventType.kSessionUpdate == event.getType()) {
            updateCallStatusView();
        } else if (SessionEventType.kSessionCloseFinish == event.getType()) {
            LoadingDialogUtil.show(this, true);
            CourseApi.getCourseDetail(this, 0, CourseChannel.kAppLogic, course.getCourseId(), 0,
              task -> {
                    LoadingDialogUtil.dismiss(SingleClassDetailActivity.this);
                    if (task.result.success) {
                        detailPresenter.setCourse(fillCourse(course, task.result.data), hasPurchased(), true);
                        updateCallStatusView();
                    } else {
                        if (task.result.errorCode == 2) {
                            getMNavBar().setRightImageResource(0);
                            promptView.setVisibility(View.VISIBLE);
                            promptView.setText(task.result.errorMessage());
                        } else {
                            ToastUtil.show(task.result.errorMessage());
                        }
                    }
                });
        } else if(CourseEvent.kEventStartPrepare == event.getType()) {
            finish();
        } else if (CourseEventType.kEventSelectTeacher == event.getType()) {
            // Selections from another page carry a different request time and are ignored.
            if (event.getData() == null || !(event.getData() instanceof TeacherSelection)) {
                return;
            }
            TeacherSelection selection = (TeacherSelection) event.getData();
            if (selection.getRequestTime() != startTime) {
                return;
            }
            // The profile is replaced only for this course. In both cases the schedule icon is
            // clicked next, which for a purchased course with a profile opens the schedule table.
            if (selection.getCourseId() == course.getCourseId()) {
                detailPresenter.setServicerProfile(selection.getServicerProfile());
                // The listener runs only when requestCallStatus actually sends a query.
                requestCallStatus(downloadCallback -> {
                    if (downloadCallback.result.success) {
                        j.a.a.c.b().i(new EventMessage(CourseEventType.kEventChangeTeacher));
                    }
                });
            }
            scheduleIconView.performClick();
        } else if (CourseEventType.kBookDemo == event.getType()) {
            reserveFreeTrial();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the same action sheet or share as the nav bar button, and the key
        // event is still passed on.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onNavBarRightViewClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (BaseApp.isServicer()) {
            share();
            return;
        }

        // Labels are read before the sheet opens, and the chosen item is matched by string
        // equality. kStrCollect therefore compares against the same text that was shown.
        final String kStrShareCourse = getString(R.string.my_course_share_course);
        final String kStrCollect = course.isCollected() ? getString(R.string.cancel_collect) : getString(R.string.course_collect);
        final String strCourseIntro = getString(R.string.official_course_introduction);
        final String kStrExtendValidity = getString(R.string.my_lesson_title_extend_validity);

        // Share always comes first. The intro entry needs at least one picture, and extend
        // validity needs hasValidLesson.
        ArrayList<String> options = new ArrayList<>();
        options.add(kStrShareCourse);
        if (BaseApp.isServicer()) {
            if (!course.getPictures().isEmpty()) {
                options.add(strCourseIntro);
            }
        } else {
            options.add(kStrCollect);
            if (!course.getPictures().isEmpty()) {
                options.add(strCourseIntro);
            }
            if (hasValidLesson()) {
                options.add(kStrExtendValidity);
            }
        }

        XCActionSheet.show(this, options, s -> {
            if (s.equals(kStrShareCourse)) {
                share();
            } else if (s.equals(kStrCollect)) {
                // Toggles the current state. The local flag changes only after the server reports
                // success, so a failure leaves the menu label unchanged.
                boolean collect = !course.isCollected();
                if (collect) {
                    EventTracker.onEvent(SingleClassDetailActivity.this,"official_lesson_detail","点击收藏");
                }
                CourseApi.setCollect(this, course.getCourseId(), collect, refer,
                        channel, downloadCallback -> {
                            if (downloadCallback.result.success) {
                                SingleClassDetailActivity.this.course.setCollected(collect);
                                ToastUtil.showRes(R.string.course_collect_success);
                            } else {
                                ToastUtil.showMessage(downloadCallback.result.errorMessage());
                            }
                        });
            } else if (kStrExtendValidity.equals(s)) {
                CourseApi.extendValidity(this, course.getBuyInfo().getOrderId(), 5, new ExtendValidityCallback(this));
            } else if (strCourseIntro.equals(s)) {
                ShowCoursePictureActivity.launch(this, course.getPictures(), null);
            }
        }).setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());
    }

    private void share() {
        EventTracker.onEvent(this,"official_lesson_detail","点击分享");
        ShareHelper.shareCourse(shareHelper,
                getString(R.string.my_course_share_course), course);
    }

    private void reserveFreeTrial() {
        EventTracker.onEvent(this,"official_lesson_detail","人工预约试听按钮点击");
        FreeTrialHelper.bookDemo(this, 1005);
    }

    @Override
    protected void registerListeners() {
        scheduleIconView.setOnClickListener(this);
        freeTrialView.setOnClickListener(this);
        scheduleTextView.setOnClickListener(this);
        // Opening teacher selection passes startTime, so the resulting kEventSelectTeacher event
        // can be matched to this page.
        detailPresenter.setOnTeacherClickListener(v -> {
            if (detailPresenter.getServicerProfile() == null) {
                EventTracker.onEvent(SingleClassDetailActivity.this,"official_lesson_detail","名师团队按钮点击");
            } else {
                EventTracker.onEvent(SingleClassDetailActivity.this,"official_lesson_detail","更换老师按钮点击");
            }
            OfficialCourseSelectTeacherActivity.start(this, detailPresenter.getServicerProfile(), course.getCourseId(), startTime);
        });
    }

    private View scheduleIconView;

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (R.id.vgFreeTrial == id) {
            reserveFreeTrial();
        } else if (R.id.imvSchedule == id) {
            // A purchased course without a teacher first asks for one. With a teacher, it opens
            // the schedule table carrying the course type, the id and startTime.
            if (hasPurchased()) {
                if (detailPresenter.getServicerProfile() == null) {
                    OfficialCourseSelectTeacherActivity.start(this,
                            detailPresenter.getServicerProfile(), course.getCourseId(), startTime);
                } else {
                    ScheduleOption option = new ScheduleOption(detailPresenter.getServicerProfile());
                    option.type = course.getType();
                    option.courseId = course.getCourseId();
                    option.requestTime = startTime;
                    OtherScheduleTableActivity.start(this, option);
                }
            } else {
                // A course that is not purchased opens a chat with the first session, sharing the
                // course's chat message when it has one. That session exists whenever
                // updateScheduleView shows the icon.
                ChatMessage message = course.getChatMessage();

                if (message != null) {
                    ChatActivity.startWithShare(this, AppInstances.chatManager().getChat(CallSessionManager.instance().itemAt(0)),
                            new ShareContent(EventType.kShareOfficialCourse, message.toJson().toString()), true);
                } else {
                    ChatActivity.start(this, CallSessionManager.instance().itemAt(0));
                }
            }
        }  else if (R.id.tvSchedule == id) {
            // The text view forwards to the icon's handler, so both follow one path.
            scheduleIconView.performClick();
        }
    }


    /**
     * Called by the session manager for non-servicer users, keeping the schedule icon in step with
     * the session count.
     */
    @Override
    public void onListUpdate() {
        updateScheduleView();
    }
}
