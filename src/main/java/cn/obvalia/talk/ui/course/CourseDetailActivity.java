/*
 * Shows one course, received as a serialized Course extra, with a CourseHeader as the list header
 * above that course's ratings. initData derives the header, the rating list and a Servicer from
 * the course owner. For non-servicer accounts, initViews also loads the teacher profile and sets
 * up a bottom call bar, and every account then fetches the course detail over HttpApi. The call
 * bar's label comes from refreshCallStatus, which runs again on each session update event, and its
 * click uses the same busy-or-offline test to choose between opening a chat and starting a call.
 */
package cn.obvalia.talk.ui.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.call.CallSession;
import cn.obvalia.talk.model.call.CallSessionStatus;
import cn.obvalia.talk.model.call.SessionEvent;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.servicer.PriceType;
import cn.obvalia.talk.model.servicer.Servicer;
import cn.obvalia.talk.model.servicer.ServicerConverter;
import cn.obvalia.talk.model.servicer.ServicerRatingList;
import cn.obvalia.talk.model.servicer.ServicerStatus;
import cn.obvalia.talk.model.net.AppConfig;
import cn.obvalia.talk.model.net.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.rating.RatingAdapter;
import cn.obvalia.talk.ui.utils.CallHelper;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in initData; every later step dereferences it, so the activity must be
     * launched with a Course, as start does.
     */
    Course course;
    /**
     * Built from the course owner, so its status can differ from the int status stored on the
     * course; the status checks below look at both.
     */
    Servicer servicer;
    CourseHeader header;

    private QueryListView ratingList;
    private ServicerRatingList ratingData;

    private View callStatusView;
    private TextView callStatusText;

    ShareHelper shareHelper;

    /**
     * Shows a loading dialog and posts the course id; CourseDetailCallback handles the reply.
     */
    private void loadCourseDetail(long courseId) {
        JSONObject content = new JSONObject();
        try {
            content.put("course_id", courseId);

        } catch (JSONException e) {
        }

        LoadingDialog.show(this, true);
        HttpApi.post(this, "/course/getcoursedetail", content,
                new CourseDetailCallback(this));
    }

    /**
     * Posts the course id and category to the delete endpoint behind a loading dialog;
     * DeleteCourseCallback handles the reply.
     */
    private void deleteCourse(long courseId, int category) {
        JSONObject content = new JSONObject();
        try {
            content.put("course_id", courseId);
            content.put("category", category);

        } catch (JSONException e) {
        }

        LoadingDialog.show(this, true);
        HttpApi.post(this, "/course/deletecourse", content,
                new DeleteCourseCallback(this));
    }

    public static void start(Context context, Course course) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("Course", course);
        context.startActivity(intent);
    }

    /**
     * Sets the call bar text and icon from the current call session, or from price and status when
     * there is none. Example: no session, servicer online, no first-time benefit and price type
     * kSpecPrice give the own-price label with course.getPrice(); a first-time benefit or price
     * type kFirstDiscount selects the first-time label ahead of kSpecPrice.
     */
    final void refreshCallStatus() {

        CallSession session = AppInstance.getCallSessionManager().getCurrentSession();
        if (null == session) {
            // A busy or offline servicer can only be booked by message
            if (course.getServicerStatus() == ServicerStatus.kBusy.value()
                    || course.getServicerStatus() == ServicerStatus.kOffline.value()
                    || servicer.getStatus() == ServicerStatus.kOffline
                    || servicer.getStatus() == ServicerStatus.kBusy) {
                callStatusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.message_me), null, null, null);
                callStatusText.setText(DisplayUtils.isChinese() ? "私信预约" : "Appoint by message");
            } else {
                callStatusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_start_call), null, null, null);
                if (servicer.hasFirstTimeBenefit() || course.getPriceType() == PriceType.kFirstDiscount) {
                    callStatusText.setText(getString(R.string.first_time_benefit, course.getPrice()));
                } else {
                    if (course.getPriceType() == PriceType.kSpecPrice) {
                        callStatusText.setText(getString(R.string.servicer_profile_your_own_price, course.getPrice()));
                    } else {
                        callStatusText.setText(getString(R.string.servicer_profile_activity_start_call,
                                course.getPrice()));
                    }
                }
            }

        } else {
            // Sending or waiting for an answer reads as calling; every other status of a live
            // session reads as in call.
            if (CallSessionStatus.kSendingCall == session.getStatus() || CallSessionStatus.kWaitingCallAnswer == session.getStatus()) {
                callStatusText.setText(getString(R.string.call_session_status_calling));
            } else {
                callStatusText.setText(getString(R.string.call_session_status_in_call));
                // Only an established call marks the header busy. onEventMainThread sets it back
                // to the servicer's known status when the session goes away.
                header.setServicerStatus(ServicerStatus.kBusy);
            }
        }
    }

    /**
     * Appends the course id to the configured share base, so course 42 gives that base followed by
     * 42.
     */
    final String getShareUrl() {
        return AppConfig.kCourseShareUrl.url() + course.getId();
    }

    /**
     * Fetches the course owner's basic profile behind a loading dialog; TeacherProfileCallback
     * handles the reply.
     */
    private void loadTeacherProfile() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", course.getOwner().getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingDialog.show(this, true);
        HttpApi.post(this, "/general/otherbasicprofile", object, new TeacherProfileCallback(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected boolean initData() {
        // Uses the key that start writes; a missing extra leaves course null and the next line
        // fails.
        course = (Course) getIntent().getSerializableExtra("Course");
        header = new CourseHeader(this, course);
        // Ratings are scoped to the owner and then narrowed to this course.
        ratingData = new ServicerRatingList(course.getOwner().getId());
        ratingData.setCourseId(course.getId());
        servicer = new Servicer(new ServicerConverter(course.getOwner()));

        return true;
    }

    @Override
    protected void findViews() {
        shareHelper = new ShareHelper(this);
        ratingList = (QueryListView) findViewById(R.id.qvRating);
        callStatusView = findViewById(R.id.vgCallStatus);
        callStatusText = (TextView) findViewById(R.id.tvCallStatus);
    }

    @Override
    protected void initViews() {
        // The header is added before init installs the adapter, the order ListView needs for
        // header views on older Android versions.
        ratingList.prepareForHeaderView();
        ((ListView) ratingList.getRefreshableView()).addHeaderView(header.getView());
        RatingAdapter adapter = new RatingAdapter(this, ratingData);
        ratingList.init(ratingData, adapter);

        // Servicers get no call bar, so refreshCallStatus and the bar's click listener are set up
        // only in the other branch.
        if (Account.isServicer()) {
            navBar.setRightImageResource(R.drawable.more);
            callStatusView.setVisibility(View.GONE);
        } else {
            navBar.setRightImageResource(R.drawable.img_navbar_share);
            if (!Account.isServicer()) {
                loadTeacherProfile();
            }

            callStatusView.setOnClickListener(this);
            refreshCallStatus();
        }

        // Runs for every account, after the teacher profile request when that one is sent.
        loadCourseDetail(course.getId());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1000 closes this screen.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1000) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.vgCallStatus == id) {
            // Same busy-or-offline test as refreshCallStatus, so the tapped action matches the
            // label shown; change both together.
            if (course.getServicerStatus() == ServicerStatus.kBusy.value()
                    || course.getServicerStatus() == ServicerStatus.kOffline.value()
                    || servicer.getStatus() == ServicerStatus.kOffline
                    || servicer.getStatus() == ServicerStatus.kBusy) {
                EventTracker.track(this, "teacher_profile", "点击私信预约");
                ChatActivity.open(this, servicer);
            } else {
                EventTracker.track(this, "lesson_detail", "开始呼叫");
                CallHelper.startCall(this, servicer, course);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.track(this, "lesson_detail", "页面进入");

        // ratingData is assigned only in initData, so that must have run by this point; the
        // refresh is skipped when the activity is already finishing.
        if (!isFinishing()) {
            ratingData.refresh();
        }
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        if (SessionEvent.kSessionUpdate == event.getType()) {
            refreshCallStatus();
            // The header is reset to the servicer's known status. It undoes the busy mark set by
            // refreshCallStatus.
            if (null == AppInstance.getCallSessionManager().getCurrentSession()) {
                ServicerStatus status = ServicerStatus.kOnline;
                // Offline takes precedence over busy, and either source counts: a course marked
                // busy with a servicer marked offline resolves to kOffline, and if neither says
                // busy or offline the header shows kOnline.
                if (course.getServicerStatus() == ServicerStatus.kOffline.value()
                        || servicer.getStatus() == ServicerStatus.kOffline) {
                    status = ServicerStatus.kOffline;
                } else if (course.getServicerStatus() == ServicerStatus.kBusy.value()
                        || servicer.getStatus() == ServicerStatus.kBusy) {
                    status = ServicerStatus.kBusy;
                }
                header.setServicerStatus(status);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same menu or share sheet as the nav bar's right button,
        // and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onNavBarRightViewClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (Account.isServicer()) {
            // The sheet lists share, update and delete in this order; ShareMenuListener receives
            // the choice.
            ArrayList<String> labels = new ArrayList<>();
            labels.add(getString(R.string.my_course_share_course));
            labels.add(getString(R.string.my_course_update_course));
            labels.add(getString(R.string.my_course_delete_course));
            XCActionSheet.show(this, labels, new ShareMenuListener(this));
        } else {
            EventTracker.track(this, "lesson_detail", "点击分享微课");
            // Shares the course title and description with the course link, the bundled share_logo
            // bitmap and the configured logo URL.
            shareHelper.setShareContent(course.getTitle(), course.getDescription(), getShareUrl(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.share_logo),
                    AppConfig.kShareLogoUrl.url(), false);
            shareHelper.show(getString(R.string.my_course_share_course), false);
        }
    }
}
