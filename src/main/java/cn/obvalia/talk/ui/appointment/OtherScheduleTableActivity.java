/*
 * Lets a user book time slots with one teacher, or message that teacher when no slots are free.
 * start validates the teacher's audit status, except for a fixed id list, and logs tracking events
 * before launching with the teacher, course id, course type, purchased-course id and an optional
 * tip. initData picks the schedule endpoint by course type, starts loading and prepares a chat
 * sender. onDataLoad switches between the slot list and a prompt with an editable message, which
 * the confirm button sends before opening the chat. A refund link appears for purchased ordinary
 * courses. A refund-lesson event closes the screen, and a successful result from
 * AppointmentActivity reloads the slots.
 */
package cn.obvalia.talk.ui.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.list.BaseList.OnDataLoadListener;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.MessageSender;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.schedule.OtherScheduleData;
import cn.obvalia.talk.model.course.ClassType;
import cn.obvalia.talk.model.course.CourseEvent;
import cn.obvalia.talk.model.profile.AuditStatus;
import cn.obvalia.talk.model.profile.ServicerProfile;
import cn.obvalia.talk.model.profile.TeachingStatus;
import cn.obvalia.talk.ui.appointment.kt.AppointmentActivity;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.course.CourseDrawbackActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class OtherScheduleTableActivity extends BaseActivity implements OnDataLoadListener {
    /**
     * These teacher ids bypass the audit check in start, matched through isSpecialTeacher.
     */
    private static final Long[] SPECIAL_TEACHER_IDS = {100039L, 100208L, 100018L, 100234L};
    private OtherScheduleData scheduleData;
    private ServicerProfile servicer;
    private long courseId;
    private long coursePurchasedId;
    private ClassType courseType;
    private ChatInfo chatInfo;
    private MessageSender messageSender;
    private String tip;

    private ListView listView;
    private ScheduleTableAdapter adapter;
    private EditText commentEdit;
    private Button confirmButton;
    private TextView refundView;
    private LinearLayout promptLayout;

    public static void start(Context context, ReserveParams params) {
        // A null params or servicer returns silently, with no toast and no tracking event.
        if (params == null || params.servicer == null) {
            return;
        }

        // A teacher whose id is in SPECIAL_TEACHER_IDS launches even without kAuditThrough. Any
        // other teacher without it gets a toast, in Chinese or English depending on the locale,
        // and nothing is launched.
        if (!isSpecialTeacher(params.servicer.getId()) && params.servicer.getAuditStatus() != AuditStatus.kAuditThrough) {
            ToastUtil.show(LocaleUtil.isChinese() ? "该老师没有审核通过，不能预约" : "You can't make an appointment for the teacher hasn't passed the verification");
            return;
        }
        // The entry event is tagged differently depending on whether the teacher is currently
        // kOnline.
        if (params.servicer.getTeachingStatus() == TeachingStatus.kOnline) {
            EventTracker.onEvent(context, "teacher_profile", "点击预约（老师有空）");
        } else {
            EventTracker.onEvent(context, "teacher_profile", "点击预约（老师非有空）");
        }

        EventTracker.onEvent(context, "reserve_teacher", "页面进入");

        Intent intent = new Intent(context, OtherScheduleTableActivity.class);
        intent.putExtra("servicer", params.servicer);
        intent.putExtra("course_id", params.courseId);
        intent.putExtra("course_type", params.courseType.value());
        intent.putExtra("course_purchased_id", params.coursePurchasedId);
        intent.putExtra("tip", params.tip);
        context.startActivity(intent);
    }

    // Teachers in this list may be booked even without a passed audit
    private static boolean isSpecialTeacher(long kId) {
        boolean isSpecial = false;
        for (Long userId : SPECIAL_TEACHER_IDS) {
            // The Long element is unboxed for the comparison, so values are compared rather than
            // object references.
            if (kId == userId) {
                isSpecial = true;
                break;
            }
        }

        return isSpecial;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_schedule_table;
    }

    @Override
    protected boolean initData() {
        servicer = (ServicerProfile) getIntent().getSerializableExtra("servicer");
        if (servicer == null) {
            return false;
        }
        // Both ids default to 0 when absent. A coursePurchasedId of 0 hides the refund link and
        // makes its click do nothing.
        courseId = getIntent().getLongExtra("course_id", 0);
        coursePurchasedId = getIntent().getLongExtra("course_purchased_id", 0);
        tip = getIntent().getStringExtra("tip");
        // A missing course type falls back to kAll, which takes the else branch below and uses
        // "/reserve/pub/v2".
        courseType = ClassType.fromValue(getIntent().getIntExtra("course_type", ClassType.kAll.value()));
        // Only single classes load from the classroom timetable path, and that request also needs
        // the course id.
        if (courseType == ClassType.kSingleClass) {
            scheduleData = new OtherScheduleData("/ugc/curriculum/classroom/time/table", servicer.getId());
            scheduleData.setCourseId(courseId);
        } else {
            scheduleData = new OtherScheduleData("/reserve/pub/v2", servicer.getId());
        }
        // The listener is registered here, before the first refresh, rather than in
        // registerListeners. onDestroy undoes it only when scheduleData was created.
        scheduleData.registerListener(this);
        scheduleData.refresh();
        // The chat info and sender are prepared up front so the confirm button can send without
        // further setup.
        chatInfo = AppContext.getChatManager().getChatInfo(servicer);
        messageSender = AppContext.getChatManager().getMessageSender(chatInfo);
        return true;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvSchedule);
        promptLayout = (LinearLayout) findViewById(R.id.vgPrompt);
        commentEdit = (EditText) findViewById(R.id.etComment);
        confirmButton = (Button) findViewById(R.id.bnConfirm);
        refundView = (TextView) findViewById(R.id.tvRefund);
    }

    /**
     * The header is a plain TextView built in code: centered 14sp text on white, with 30dp top and
     * 15dp bottom padding, showing the time-zone prompt.
     */
    private TextView createHeaderView() {
        TextView header = new TextView(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocaleUtil.dpToPx(30.0F, this), 0, LocaleUtil.dpToPx(15.0F, this));
        header.setTextColor(getResources().getColor(R.color.text_color_92));
        header.setBackgroundColor(getResources().getColor(R.color.white));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setText(getString(R.string.my_reserve_time_prompt, getString(R.string.time_zone_prompt, TimeUtil.getTimeZoneDisplay())));
        return header;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(servicer.getName());
        // The refund link shows only for an ordinary course with a non-zero purchased id, and it
        // is drawn underlined like a link.
        if (courseType == ClassType.kOrdinary && coursePurchasedId != 0) {
            refundView.setVisibility(View.VISIBLE);
            refundView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            refundView.setVisibility(View.GONE);
        }
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(new ScheduleFooterView(this));
        // The adapter starts empty. It is given the course id, course type and scheduleData
        // alongside its items.
        adapter = new ScheduleTableAdapter(this, null, courseId, courseType, scheduleData);
        listView.setAdapter(adapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of sendText decides the flow. Only on success does it log, open the
                // chat with this teacher and close this screen; on failure the user stays with the
                // typed text.
                if (messageSender.sendText(commentEdit.getText().toString(), 1)) {
                    EventTracker.onEvent(OtherScheduleTableActivity.this, "reserve_teacher", "没有预约时发送消息");
                    ChatActivity.open(OtherScheduleTableActivity.this, servicer);
                    finish();
                }
            }
        });
        if (!TextUtils.isEmpty(tip)) {
            // A non-empty tip is shown in a dialog that cannot be dismissed by cancelling, only
            // confirmed.
            SDAlertDlg.show(tip, this, null).setCancelable(false).setConfirmText(getString(R.string.dialog_button_i_see)).setConfirmTextColor(R.color.main_green);
        }

    }

    @Override
    protected void registerListeners() {
        refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener is set even when the link is hidden, so the id is checked
                // again before opening the refund screen.
                if (coursePurchasedId != 0) {
                    CourseDrawbackActivity.open(OtherScheduleTableActivity.this, coursePurchasedId);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scheduleData != null) {
            scheduleData.unregisterListener(this);
        }
    }

    @Override
    public void onDataLoad(boolean success, boolean isEmpty, String errorMessage) {
        // A failed load changes nothing on screen.
        if (success) {
            if (scheduleData.getItemCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.GONE);
                adapter.setItems(scheduleData.getItems());
            } else {
                // With no free slots, the list is hidden and the message prompt is shown,
                // prefilled with the data's default message for the confirm button to send.
                EventTracker.onEvent(this, "reserve_teacher", "没有预约时间时页面展示");
                listView.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                commentEdit.setText(scheduleData.getDefaultMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Slots are reloaded only when AppointmentActivity reports RESULT_OK under its own request
        // code. The refresh comes back through onDataLoad.
        if (Activity.RESULT_OK == resultCode && requestCode == AppointmentActivity.REQUEST_CODE.value()) {
            EventTracker.onEvent(this, "cancel_reserve", "预约老师界面成功取消");
            scheduleData.refresh();
        }
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // A refund-lesson event closes this screen, and every other event goes to the base
        // handling.
        if (event.getEventType() == CourseEvent.kEventRefundLesson) {
            finish();
        } else {
            super.onEventMainThread(event);
        }
    }
}
