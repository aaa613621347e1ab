/*
 * Renders one appointment as a tappable card. During construction, initAttributes inflates the
 * card layout and reads padding, shadow width and offsets. onFinishInflate then looks up the child
 * views and uses those values to set the container's margins, padding and background.
 * bindAppointment runs for each appointment: it resets the preview and enter buttons, then
 * branches on appointment.type. Each branch casts appointment.data to its own model and sets the
 * texts, avatar and click handlers for the card, the enter button, the cancel link and, for single
 * classes, the preview button. Successful cancellations hand a kCancelAppointment EventMessage to
 * c.a().d.
 */
package cn.obvalia.talk.module.appointment.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import a.a.a.c
import cn.cydevex.EventMessage
import cn.cydevex.ViewUtil
import cn.cydevex.data.model.Photo
import cn.cydevex.service.analytics.AnalyticsParams
import cn.cydevex.service.router.Router
import cn.cydevex.http.HttpTask
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.util.GeneralTimeUtil
import cn.cydevex.util.TimeUtil
import cn.cydevex.util.ToastUtil
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.config.AppConfig
import cn.obvalia.talk.config.AppInstances
import cn.obvalia.talk.module.appointment.model.Appointment
import cn.obvalia.talk.module.appointment.model.AppointmentEvent
import cn.obvalia.talk.module.appointment.model.OfficialLesson
import cn.obvalia.talk.module.appointment.model.Schedule
import cn.obvalia.talk.module.appointment.model.ScheduleType
import cn.obvalia.talk.module.appointment.api.AppointmentApi
import cn.obvalia.talk.module.appointment.dialog.MakeAppointmentDlg
import cn.obvalia.talk.module.appointment.dialog.ParentCheckDlg
import cn.obvalia.talk.module.classroom.classroom.ClassRoomActivity
import cn.obvalia.talk.module.classroom.classroom.ClassRoomEntry
import cn.obvalia.talk.module.classroom.model.Lesson
import cn.obvalia.talk.module.classroom.call.manager.CallManager
import cn.obvalia.talk.module.course.content.CourseContent
import cn.obvalia.talk.module.course.model.Course
import cn.obvalia.talk.module.course.model.CourseChannel
import cn.obvalia.talk.module.course.model.CourseType
import cn.obvalia.talk.module.course.model.SingleClass
import cn.obvalia.talk.module.course.detail.CourseDetailParams
import cn.obvalia.talk.module.course.detail.single.ordinary.CourseDetailActivity
import cn.obvalia.talk.module.course.api.CourseContentApi
import cn.obvalia.talk.module.course.preview.PreviewPlayActivity
import cn.obvalia.talk.module.directbroadcasting.DirectBroadcastingActivity
import cn.obvalia.talk.module.directbroadcasting.DirectBroadcastingDetailActivity
import cn.obvalia.talk.module.directbroadcasting.DirectBroadcastingPlayerActivity
import cn.obvalia.talk.module.directbroadcasting.model.RoomInfo
import cn.obvalia.talk.module.profile.model.Teacher
import cn.obvalia.talk.utils.analytics.Analytics
import cn.obvalia.talk.utils.profile.UserProfileNavigator
import cn.obvalia.talk.utils.picture.PictureActivityHelper
import cn.obvalia.talk.utils.picture.ShowBigPictureActivity
import cn.obvalia.talk.utils.picture.options.PictureOptions
import cn.obvalia.talk.utils.text.SpanUtils

class AppointmentCardView : FrameLayout {

    /**
     * Child views looked up in onFinishInflate. They are lateinit, so reading any of them before
     * that point throws UninitializedPropertyAccessException.
     */
    private lateinit var rlCardContainer: RelativeLayout
    private lateinit var textAppointmentTime: TextView
    private lateinit var textCancelAppointment: TextView
    private lateinit var textMyAppointment: TextView
    private lateinit var textCourseName: TextView
    private lateinit var textLessonName: TextView
    private lateinit var imgAvatar: ImageView
    private lateinit var textTeacherName: TextView
    private lateinit var llButtons: LinearLayout
    private lateinit var llPreview: LinearLayout
    private lateinit var textPreview: TextView
    private lateinit var llEnter: LinearLayout
    private lateinit var textEnter: TextView

    /**
     * Checked first when a single-class card is tapped. If onSingleClassClicked returns true, the
     * card skips its own navigation.
     */
    var scheduleSingleClassListener: DeviceUtil.ScheduleSingleClassListener? = null

    /**
     * Filled from the RendaVelCardView attributes. With no AttributeSet all four stay 0. The
     * space_15 default for padding applies only when an AttributeSet exists but lacks that
     * attribute.
     */
    private var padding: Int = 0
    private var shadowWidth: Int = 0
    private var offsetX: Int = 0
    private var offsetY: Int = 0

    /**
     * Each shorter constructor passes null attributes or style 0 down the chain, so every
     * constructor reaches initAttributes.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initAttributes(context, attributeSet)
    }

    /**
     * FrameLayout offers this four-argument constructor only from API 21, hence the annotation. It
     * does the same setup as the others.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes) {
        initAttributes(context, attributeSet)
    }

    /**
     * Inflates the card layout into this view before reading attributes, so the children exist
     * even when attributeSet is null.
     */
    private fun initAttributes(context: Context?, attributeSet: AttributeSet?) {
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_appointment_card, this)
        attributeSet?.apply {
            // Attributes are read only when both the AttributeSet and the context are non-null.
            // The TypedArray is recycled once all four values are read.
            var typedArray = context?.obtainStyledAttributes(this, AppResources.StyleableRes.RendaVelCardView)
            typedArray?.apply {
                padding = getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_padding,
                        ViewUtil.getDimen(context, AppResources.DimenRes.space_15).toInt())
                offsetX = getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_offset_x, 0)
                offsetY = getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_offset_y, 0)
                shadowWidth = getDimensionPixelSize(AppResources.StyleableRes.RendaVelCardView_shadow_width, 0)
                recycle()
            }
        }
    }

    /**
     * Null or empty text hides the lesson line so it takes no space. Non-empty text makes it
     * visible again, which matters because the card is rebound with different appointments.
     */
    private fun setLessonName(lessonName: String?) {
        if (TextUtils.isEmpty(lessonName)) {
            textLessonName.visibility = View.GONE
        } else {
            textLessonName.visibility = View.VISIBLE
            textLessonName.text = lessonName
        }
    }

    /**
     * Android calls this only when the card itself is inflated from a layout file, after
     * initAttributes has run. Code that builds the card with a constructor alone never sets the
     * lateinit fields that bindAppointment uses.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        rlCardContainer = findViewById(AppResources.IdRes.rl_card_container) as RelativeLayout
        textAppointmentTime = findViewById(AppResources.IdRes.text_appointment_time) as TextView
        textCancelAppointment = findViewById(AppResources.IdRes.text_cancel_appointment) as TextView
        textMyAppointment = findViewById(AppResources.IdRes.text_my_appointment) as TextView
        textCourseName = findViewById(AppResources.IdRes.text_course_name) as TextView
        textLessonName = findViewById(AppResources.IdRes.text_lesson_name) as TextView
        imgAvatar = findViewById(AppResources.IdRes.img_avatar) as ImageView
        textTeacherName = findViewById(AppResources.IdRes.text_teacher_name) as TextView
        llButtons = findViewById(AppResources.IdRes.ll_buttons) as LinearLayout
        llPreview = findViewById(AppResources.IdRes.ll_preview) as LinearLayout
        llEnter = findViewById(AppResources.IdRes.ll_enter) as LinearLayout
        textPreview = findViewById(AppResources.IdRes.text_preview) as TextView
        textEnter = findViewById(AppResources.IdRes.text_enter) as TextView

        // Margin is padding minus shadow width on all sides. For example, padding 45px and
        // shadowWidth 12px give 33px margins. A shadow wider than the padding makes the margins
        // negative.
        val margin = padding - shadowWidth
        (rlCardContainer.layoutParams as FrameLayout.LayoutParams?)?.apply {
            topMargin = margin
            bottomMargin = margin
            leftMargin = margin
            rightMargin = margin
        }

        // Pulls the content toward the offset side. With shadowWidth 12, offsetX 4 and offsetY 6,
        // the padding is left 8, top 6, right 12, bottom 12.
        rlCardContainer.setPadding(shadowWidth - offsetX, shadowWidth - offsetY, shadowWidth, shadowWidth)
        // 绘制卡片背景与阴影
        cn.wj.android.a.a.a(rlCardContainer)
                .g(ViewUtil.getColor(context, AppResources.ColorRes.white))
                .e(offsetX).f(offsetY)
                .c(ViewUtil.getColor(context, AppResources.ColorRes.black_10))
                .d(shadowWidth)
                .b(ViewUtil.getDimen(context, AppResources.DimenRes.space_10).toInt()).a()

        // Tapping the teacher name triggers whatever listener the avatar has at that moment. If a
        // branch cleared the avatar listener, the name tap does nothing.
        textTeacherName.setOnClickListener { imgAvatar.performClick() }
    }

    /**
     * Fills the card for one appointment. isNextAppointment only controls the my-appointment link.
     * The card is reused, so visibility, texts and listeners are set again on every call instead
     * of relying on earlier state.
     */
    fun bindAppointment(appointment: Appointment, isNextAppointment: Boolean) {
        if (isNextAppointment) {
            textMyAppointment.visibility = View.VISIBLE
            textMyAppointment.setOnClickListener {
                if (context is Activity) {
                    // Opens the appointment list route. If the context is not an Activity, the tap
                    // is ignored.
                    Router.getInstance().open(context as Activity, "/reserve/list/0")
                }
            }
        } else {
            textMyAppointment.visibility = View.GONE
            textMyAppointment.setOnClickListener(null)
        }


        //显示上课时间
        val nextLesson = context.getString(AppResources.StringRes.appointment_card_next_lesson)
        // startTime is treated as seconds and multiplied by 1000 to get milliseconds (90 becomes
        // 90000). Spaces are removed from the formatted result.
        val time = GeneralTimeUtil.generalTime(context, appointment.startTime * 1000).replace(" ", "")
        val content = nextLesson + time
        // Only the time part is colored: the span starts at the first index of time inside content
        // and runs time.length characters. With a 4-character prefix and a 5-character time,
        // indices 4 to 8 are colored.
        textAppointmentTime.text = SpanUtils.getColoredText(content.indexOf(time), time.length, content,
                ViewUtil.getColor(context, AppResources.ColorRes.main_yellow))

        // Set again on every bind, so the name keeps forwarding taps to the avatar.
        textTeacherName.setOnClickListener { imgAvatar.performClick() }


        //默认隐藏试听按钮
        llPreview.visibility = View.GONE
        // Only the single-class branch shows the preview button again. llEnter is made visible
        // here, and the schedule branch may hide it later.
        llPreview.setOnClickListener(null)
        llEnter.visibility = View.VISIBLE

        // Each branch casts appointment.data to the model for its type. A data object of a
        // different class throws ClassCastException.
        when (appointment.type) {
            //直播
            Appointment.AppointmentType.kLiveCast -> {
                val roomInfo = appointment.data as RoomInfo
                val teacher = roomInfo.host
                // Without a host, the avatar is looked up through the teacher manager by
                // roomInfo.id. The name is left blank and the avatar gets no tap action.
                if (teacher == null) {
                    AppInstances.getImageLoader().displayImage(
                            AppInstances.getTeacherManager().getTeacher(roomInfo.id).avatar,
                            imgAvatar, AppResources.MipmapRes.default_avatar
                    )
                    textTeacherName.text = ""
                    imgAvatar.setOnClickListener(null)
                } else {
                    textTeacherName.text = teacher.name
                    AppInstances.getImageLoader().displayImage(
                            teacher.avatar,
                            imgAvatar, AppResources.MipmapRes.default_avatar
                    )
                    imgAvatar.setOnClickListener { UserProfileNavigator.openProfile(context, teacher)
                    }
                }

                //添加已报名人数
                val enrollCount =
                        context.getString(AppResources.StringRes.direct_broadcasting_enroll_count,
                                roomInfo.enrollCount)
                // The lesson line is reused to show the formatted enroll count instead of a lesson
                // title.
                setLessonName(enrollCount)

                // liveType 1 shows liveTitle; any other value shows courseName.
                if (roomInfo.liveType == 1) {
                    textCourseName.text = roomInfo.liveTitle
                } else {
                    textCourseName.text = roomInfo.courseName
                }

                textEnter.text = context.getString(AppResources.StringRes.go_in_class_room)

                // Live casts offer no cancel option.
                textCancelAppointment.visibility = View.GONE

                rlCardContainer.setOnClickListener {
                    DirectBroadcastingDetailActivity.launch(context, roomInfo)
                }
                llEnter.setOnClickListener {
                    // A user whose id equals roomInfo.id opens the broadcasting screen. Everyone
                    // else opens the player.
                    if (AppInstances.getAccount().userId == roomInfo.id) {
                        DirectBroadcastingActivity.launch(context, roomInfo)
                    } else {
                        DirectBroadcastingPlayerActivity.launch(context, roomInfo)
                    }
                }
            }

            //公开课
            Appointment.AppointmentType.kOfficialClass -> {
                val lesson = appointment.data as OfficialLesson
                val teacher = lesson.teacher
                // Without a teacher, the official class icon is shown and the avatar gets no tap
                // action. With a teacher, the same icon is the placeholder while the image loads.
                if (teacher == null) {
                    imgAvatar.setImageResource(AppResources.DrawableRes.official_class_icon)
                    textTeacherName.text = ""
                    imgAvatar.setOnClickListener(null)
                } else {
                    AppInstances.getImageLoader().displayImage(
                            teacher.avatar,
                            imgAvatar, AppResources.DrawableRes.official_class_icon
                    )
                    textTeacherName.text = teacher.name
                    imgAvatar.setOnClickListener { UserProfileNavigator.openTeacherProfile(context, teacher) }
                }
                // A lesson with no course shows the default official-class title.
                if (lesson.course == null) {
                    textCourseName.text = context.getString(AppResources.StringRes.official_class_course_title)
                } else {
                    val course = lesson.course!!
                    textCourseName.text = course.name
                }

                setLessonName(lesson.title)

                // An id of 0 switches the button label to the scheduling text. The enter handler
                // still launches with lesson.id whatever the label says.
                if (lesson.id == 0L) {
                    textEnter.text = context.getString(AppResources.StringRes.appointment_course_scheduling)
                } else {
                    textEnter.text = context.getString(AppResources.StringRes.go_in_class_room)
                }

                textCancelAppointment.visibility = View.VISIBLE
                textCancelAppointment.setOnClickListener {
                    // lesson.startTime goes from seconds to milliseconds and through
                    // TimeUtil.toDay before formatting. The detail string is the weekday, the
                    // formatted time in parentheses, then lesson.tip.
                    val time = TimeUtil.toDay(lesson.startTime * 1000)
                    val message =
                            GeneralTimeUtil.generalTime(context, TimeUtil.toDate(time))
                    val weekDay = TimeUtil.getWeekday(time)
                    val detail = "$weekDay($message)${lesson.tip}"
                    // The cast requires an Activity context. Any other context throws when the
                    // cancel link is tapped.
                    MakeAppointmentDlg.show(context.getString(AppResources.StringRes.official_class_cancel_tip, detail)
                            , context as Activity, MakeAppointmentDlg.OnConfirmListener { isConfirm, isCheck ->
                        if (isConfirm) {
                            // The dialog's checkbox state goes to the API together with the start
                            // time. On success a kCancelAppointment message goes to c.a().d; on
                            // failure the message is shown as a toast.
                            AppointmentApi.cancelAppointment(lesson.startTime, isCheck, object : AppointmentApi.CancelCallback {
                                override fun onSuccess() {
                                    c.a().d(EventMessage<Any>(AppointmentEvent.kCancelAppointment))
                                }

                                override fun onFailure(msg: String) {
                                    ToastUtil.showMessage(msg)
                                }
                            })
                        }
                    })?.setConfirmColor(AppResources.ColorRes.main_green)?.showCheckBox(false, true, context.getString(AppResources.StringRes.appointment_cancel_auto_schedule))
                }

                // On a device where isEebbkDevice is true, tapping the card acts like the enter
                // button. Otherwise it opens the purchased course detail built from
                // lesson.courseId.
                rlCardContainer.setOnClickListener {
                    if (isEebbkDevice) {
                        llEnter.performClick()
                    } else {
                        val params = CourseDetailParams()
                        params.channel = CourseChannel.kPurchased
                        CourseDetailActivity.launch(context,
                                Course(lesson.courseId, CourseType.kOfficialClass),
                                params)
                    }
                }
                // Logs lesson.id before opening the classroom with true. The course-class branch
                // passes false instead.
                llEnter.setOnClickListener {
                    if (context is Activity) {
                        val params = AnalyticsParams()
                        params.put("lessonid", lesson.id)
                        Analytics.log("room_enter_click_reserve", params)
                        ClassRoomActivity.launch(context as Activity, true, lesson.id)
                    }
                }

            }

            //课程课
            Appointment.AppointmentType.kCourseClass -> {
                // Unlike the other branches, course classes read teacher and course straight from
                // the Lesson each time.
                val lesson = appointment.data as Lesson

                if (lesson.teacher == null) {
                    imgAvatar.setImageResource(AppResources.DrawableRes.course_class_icon)
                    textTeacherName.text = ""
                    imgAvatar.setOnClickListener(null)
                } else {
                    textTeacherName.text = lesson.teacher.name
                    AppInstances.getImageLoader().displayImage(
                            lesson.teacher.avatar,
                            imgAvatar, AppResources.MipmapRes.default_avatar
                    )
                    imgAvatar.setOnClickListener { UserProfileNavigator.openProfile(context, lesson.teacher) }
                }
                // A lesson without a course falls back to the app name as its course title.
                if (lesson.course != null) {
                    textCourseName.text = lesson.course.name
                } else {
                    textCourseName.text = context.getString(AppResources.StringRes.app_name)
                }

                setLessonName(lesson.title)
                llEnter.visibility = View.VISIBLE
                textEnter.text = context.getString(AppResources.StringRes.go_in_class_room)

                textCancelAppointment.visibility = View.GONE

                // On ordinary devices, tapping the card does nothing when the lesson has no
                // course.
                rlCardContainer.setOnClickListener {
                    if (isEebbkDevice) {
                        llEnter.performClick()
                    } else {
                        if (lesson.course != null) {
                            val params = CourseDetailParams()
                            params.channel = CourseChannel.kPurchased
                            CourseDetailActivity.launch(context, lesson.course, params)
                        }
                    }
                }
                // Course classes use lessonId, not id, for both the analytics event and the
                // classroom launch.
                llEnter.setOnClickListener {
                    if (context is Activity) {
                        val params = AnalyticsParams()
                        params.put("lessonid", lesson.lessonId)
                        Analytics.log("room_enter_click_reserve", params)
                        ClassRoomActivity.launch(context as Activity, false, lesson.lessonId)
                    }
                }
            }

            //一对一课
            Appointment.AppointmentType.kSingleClass -> {
                // The single-class branch is the only one that makes the preview button visible.
                llPreview.visibility = View.VISIBLE
                val lesson = appointment.data as SingleClass
                val teacher = lesson.teacher
                // Preview styling depends on app type 3 and on needPrepare. needPrepare always
                // gives text_color_92. Otherwise the text is main_yellow for type 3 and orange for
                // the rest, each with its own background.
                if (AppConfig.getAppType() == 3) {
                    if (lesson.needPrepare) {
                        llPreview.setBackgroundResource(AppResources.DrawableRes.bg_corner_white_b2_30)
                        textPreview.setTextColor(ViewUtil.getColor(context, AppResources.ColorRes.text_color_92))
                    } else {
                        llPreview.setBackgroundResource(AppResources.DrawableRes.bg_corner_white_yellow_30)
                        textPreview.setTextColor(ViewUtil.getColor(context, AppResources.ColorRes.main_yellow))
                    }
                } else {
                    if (lesson.needPrepare) {
                        llPreview.setBackgroundResource(AppResources.DrawableRes.bg_multiline_edit_selector_divider)
                        textPreview.setTextColor(ViewUtil.getColor(context, AppResources.ColorRes.text_color_92))
                    } else {
                        llPreview.setBackgroundResource(AppResources.DrawableRes.bg_multiline_edit_selector_orange)
                        textPreview.setTextColor(ViewUtil.getColor(context, AppResources.ColorRes.orange))
                    }
                }
                // Without a teacher, the official class icon is shown, the name is blank and the
                // avatar gets no tap action.
                if (teacher == null) {
                    imgAvatar.setImageResource(AppResources.DrawableRes.official_class_icon)
                    textTeacherName.text = ""
                    imgAvatar.setOnClickListener(null)
                } else {
                    AppInstances.getImageLoader().displayImage(
                            teacher.avatar,
                            imgAvatar, AppResources.DrawableRes.official_class_icon
                    )
                    textTeacherName.text = teacher.name
                    imgAvatar.setOnClickListener { UserProfileNavigator.openTeacherProfile(context, teacher) }
                }
                if (lesson.course == null) {
                    textCourseName.text = context.getString(AppResources.StringRes.official_course_title)
                } else {
                    val course = lesson.course
                    textCourseName.text = course?.name
                }

                setLessonName(lesson.title)

                // As in the official branch, an id of 0 only changes the button label.
                if (lesson.id == 0L) {
                    textEnter.text = context.getString(AppResources.StringRes.appointment_course_scheduling)
                } else {
                    textEnter.text = context.getString(AppResources.StringRes.go_in_class_room)
                }

                textCancelAppointment.visibility = View.VISIBLE
                // Taps from a non-Activity context are ignored. Otherwise the same reason, dialog
                // and cancel sequence runs either inside the parent check or directly.
                textCancelAppointment.setOnClickListener {
                    if (context !is Activity) {
                        return@setOnClickListener
                    }
                    // The preference defaults to true, so the parent check applies to app type 3
                    // until open_parent_check is stored as false.
                    val openParentCheck = AppInstances.getPreferences().getBoolean("open_parent_check", true)
                    if (AppConfig.getAppType() == 3 && openParentCheck && context is Activity) {
                        // The cancel flow starts from the check callback whatever parentChecked
                        // holds.
                        ParentCheckDlg.create(context as Activity, object : ParentCheckDlg.OnParentCheckListener {
                            override fun onParentCheck(parentChecked: Boolean) {
                                // First fetches a reason text and a price for the appointment. The
                                // price is later passed unchanged to cancelAppointment.
                                AppointmentApi.requestCancelReason(lesson.appointmentId, object : AppointmentApi.ReasonCallback {
                                    override fun onSuccess(reason: String?, price: Int) {
                                        // The tip string depends on app type and is filled with
                                        // the appointment start time converted to milliseconds.
                                        var message: CharSequence = context.getString(if (AppConfig.getAppType() == 3)
                                            AppResources.StringRes.single_class_cancel_tip else
                                            AppResources.StringRes.official_class_cancel_tip, GeneralTimeUtil.generalTime(context, appointment.startTime * 1000))
                                        // A non-empty reason is added on a new line and colored.
                                        // With a 20-character tip, the newline makes the length
                                        // 21, so a 6-character reason covers indices 21 to 26.
                                        if (reason != null && reason.length > 0) {
                                            message = message.toString() + "\n"
                                            message = SpanUtils.getColoredText(message.length, reason.length, StringBuilder().append(message.toString()).append(reason).toString(), ViewUtil.getColor(context, AppResources.ColorRes.main_yellow))
                                        }
                                        // The cancel request is sent only if the user confirms.
                                        // The checkbox state is not used on this path.
                                        MakeAppointmentDlg.show(message, context as Activity, object : MakeAppointmentDlg.OnConfirmListener {
                                            override fun onConfirm(isConfirm: Boolean, isCheck: Boolean) {
                                                if (isConfirm) {
                                                    AppointmentApi.cancelAppointment(context, lesson.appointmentId, price, object : HttpTask.HttpCallback {
                                                        override fun onTaskFinish(httpTask: HttpTask) {
                                                            // On success a kCancelAppointment message goes to
                                                            // c.a().d; otherwise the HTTP error message is
                                                            // shown.
                                                            if (httpTask.result.success)
                                                                c.a().d(EventMessage<Any>(AppointmentEvent.kCancelAppointment))
                                                            else
                                                                ToastUtil.showErrorMessage(httpTask.result.errorMessage())
                                                        }
                                                    })
                                                }
                                            }
                                        })?.setConfirmColor(AppResources.ColorRes.main_green)?.setCancelText(context.getString(AppResources.StringRes.appointment_cancel_cancel_btn))?.setConfirmText(context.getString(AppResources.StringRes.appointment_cancel_confirm_btn))
                                    }

                                    override fun onFailure(error: String?) {
                                        ToastUtil.showMessage(error)
                                    }
                                })
                            }
                        }).setCheckable().show()
                    } else {
                        // Same reason fetch, tip, dialog and cancel request as the parent-check
                        // path, just without the check in front.
                        AppointmentApi.requestCancelReason(lesson.appointmentId, object : AppointmentApi.ReasonCallback {
                            override fun onSuccess(reason: String?, price: Int) {
                                var message: CharSequence = context.getString(if (AppConfig.getAppType() == 3)
                                    AppResources.StringRes.single_class_cancel_tip else
                                    AppResources.StringRes.official_class_cancel_tip, GeneralTimeUtil.generalTime(context, appointment.startTime * 1000))
                                if (reason != null && reason.length > 0) {
                                    message = message.toString() + "\n"
                                    message = SpanUtils.getColoredText(message.length, reason.length, StringBuilder().append(message.toString()).append(reason).toString(), ViewUtil.getColor(context, AppResources.ColorRes.main_yellow))
                                }
                                MakeAppointmentDlg.show(message, context as Activity, object : MakeAppointmentDlg.OnConfirmListener {
                                    override fun onConfirm(isConfirm: Boolean, isCheck: Boolean) {
                                        if (isConfirm) {
                                            AppointmentApi.cancelAppointment(context, lesson.appointmentId, price, object : HttpTask.HttpCallback {
                                                override fun onTaskFinish(httpTask: HttpTask) {
                                                    if (httpTask.result.success)
                                                        c.a().d(EventMessage<Any>(AppointmentEvent.kCancelAppointment))
                                                    else
                                                        ToastUtil.showErrorMessage(httpTask.result.errorMessage())
                                                }
                                            })
                                        }
                                    }
                                })?.setConfirmColor(AppResources.ColorRes.main_green)?.setCancelText(context.getString(AppResources.StringRes.appointment_cancel_cancel_btn))?.setConfirmText(context.getString(AppResources.StringRes.appointment_cancel_confirm_btn))
                            }

                            override fun onFailure(error: String?) {
                                ToastUtil.showMessage(error)
                            }
                        })
                    }
                }

                // If the listener exists and returns true, it takes over the tap. Otherwise the
                // tap follows the same device check as the other branches and opens a single-class
                // course built from lessonId.
                rlCardContainer.setOnClickListener {
                    //判断是否排课
                    if (scheduleSingleClassListener != null && scheduleSingleClassListener!!.onSingleClassClicked(lesson.lessonId)) {
                        return@setOnClickListener
                    }
                    if (isEebbkDevice) {
                        llEnter.performClick()
                    } else {
                        val params = CourseDetailParams()
                        params.channel = CourseChannel.kPurchased
                        CourseDetailActivity.launch(context,
                                Course(lesson.lessonId, CourseType.kSingleClass),
                                params)
                    }
                }
                // Single classes launch the classroom through a ClassRoomEntry built from
                // lesson.id and kSingleClass.
                llEnter.setOnClickListener {
                    if (context is Activity) {
                        val params = AnalyticsParams()
                        params.put("lessonid", lesson.id)
                        Analytics.log("room_enter_click_reserve", params)
                        ClassRoomActivity.launch(context as Activity, ClassRoomEntry(lesson.id,
                                CourseType.kSingleClass))
                    }
                }
                // A nonzero previewId plays that preview. With previewId 0, the course contents
                // are fetched and shown as pictures. In both cases needPrepare only shows a toast.
                llPreview.setOnClickListener {
                    if (lesson.previewId != 0L) {
                        if (lesson.needPrepare) {
                            ToastUtil.show(AppResources.StringRes.official_course_no_prepare_tip)
                        } else {
                            PreviewPlayActivity.launch(context, lesson.previewId)
                        }
                    } else {
                        if (lesson.needPrepare) {
                            ToastUtil.show(AppResources.StringRes.official_course_no_prepare_tip)
                        } else {
                            CourseContentApi.getContents(lesson.courseId, object : CourseContentApi.ContentListener {
                                // Each content adds its photo in order. When enableSlideToNext is
                                // true, picture selection is turned off.
                                override fun onSuccess(innerContents: ArrayList<CourseContent>, enableSlideToNext: Boolean) {
                                    var innerPhotos = ArrayList<Photo>()
                                    for (innerContent in innerContents) {
                                        innerPhotos.add(innerContent.photo)
                                    }
                                    // With no contents nothing opens.
                                    if (!innerPhotos.isEmpty()) {
                                        // Each photo becomes a PictureItem with its url and
                                        // selected flag. The viewer opens at index 0.
                                        val pictures = java.util.ArrayList<PictureActivityHelper.PictureItem>()
                                        val size = innerPhotos.size
                                        for (index in 0 until size) {
                                            val photo = innerPhotos[index]
                                            pictures.add(PictureActivityHelper.PictureItem(photo.url, photo.isSelected))
                                        }
                                        ShowBigPictureActivity.start(context, pictures, null, PictureOptions().setSelectable(!enableSlideToNext), 0)
                                    }
                                }

                                // Fetch errors are shown as a toast and nothing opens.
                                override fun onFailure(msg: String) {
                                    ToastUtil.showMessage(msg)
                                }
                            })
                        }
                    }
                }

            }


            else -> {
                // Interviews get a fixed avatar. Otherwise the teacher is shown when the course is
                // neither official nor single class, when the junior app is active, or when the
                // teacher is not hidden.
                val schedule = appointment.data as Schedule
                if (schedule.isInterview) {
                    imgAvatar.setImageResource(AppResources.DrawableRes.interview_avatar)
                } else if ((schedule.courseType != CourseType.kOfficial && schedule.courseType != CourseType.kSingleClass)
                        || AppConfig.isJuniorApp() || !schedule.isTeacherHidden) {
                    // Even when the teacher would be shown, official and course-class schedules
                    // get the official icon, no name and no avatar tap.
                    if (schedule.scheduleType != ScheduleType.kOfficialClass && schedule.scheduleType != ScheduleType.kCourseClass) {
                        val teacher = schedule.teacher
                        AppInstances.getImageLoader().displayImage(
                                teacher?.avatar,
                                imgAvatar, AppResources.MipmapRes.default_avatar
                        )
                        textTeacherName.text = teacher?.name
                        imgAvatar.setOnClickListener { UserProfileNavigator.openProfile(context, schedule.teacher) }
                    } else {
                        imgAvatar.setImageResource(AppResources.DrawableRes.official_class_icon)
                        imgAvatar.setOnClickListener(null)
                        textTeacherName.text = ""
                        imgAvatar.setOnClickListener(null)
                    }
                } else {
                    // A hidden teacher of an official or single-class course gets a placeholder
                    // chosen by whether nationality is empty, and the avatar gets no tap action.
                    if (TextUtils.isEmpty(schedule.teacher.nationality)) {
                        imgAvatar.setImageResource(AppResources.DrawableRes.chinese_teacher_avatar)
                    } else {
                        imgAvatar.setImageResource(AppResources.DrawableRes.foreign_teacher_avatar)
                    }
                    imgAvatar.setOnClickListener(null)
                }

                // An empty course name falls back to the free-talk title.
                if (TextUtils.isEmpty(schedule.courseName)) {
                    textCourseName.text = context.getString(AppResources.StringRes.appointment_free_talk)
                } else {
                    textCourseName.text = schedule.courseName
                }

                setLessonName(schedule.lessonTitle)

                // Official schedules with classId 0 show the scheduling label. Later steps may
                // change the text or hide the button.
                if (schedule.scheduleType == ScheduleType.kOfficialClass && schedule.classId == 0L) {
                    textEnter.text = context.getString(AppResources.StringRes.appointment_course_scheduling)
                } else {
                    llEnter.visibility = View.VISIBLE
                }

                // For a purchased schedule in the junior app, the button is hidden for types other
                // than course, official or single class. It shows scheduling when an official or
                // single class has classId 0 or a course class has lessonId 0, and the enter label
                // otherwise. For example, a course class with lessonId 0 gets scheduling. The
                // other app types show the start-call label.
                if (schedule.purchase != null) {
                    if (AppConfig.isJuniorApp()) {
                        if (schedule.scheduleType != ScheduleType.kCourseClass
                                && schedule.scheduleType != ScheduleType.kOfficialClass
                                && schedule.scheduleType != ScheduleType.kSingleClass) {
                            llEnter.visibility = View.GONE
                        } else if ((schedule.scheduleType != ScheduleType.kOfficialClass
                                        && schedule.scheduleType != ScheduleType.kSingleClass || schedule.classId == 0L)
                                && (schedule.scheduleType != ScheduleType.kCourseClass || schedule.lessonId == 0L)) {
                            textEnter.text = context.getString(AppResources.StringRes.appointment_course_scheduling)
                        } else {
                            textEnter.text = context.getString(AppResources.StringRes.go_in_class_room)
                        }
                    } else {
                        textEnter.text = context.getString(AppResources.StringRes.servicer_profile_activity_start_call)
                    }
                } else if (AppConfig.isJuniorApp()) {
                    llEnter.visibility = View.GONE
                } else {
                    textEnter.text = context.getString(AppResources.StringRes.servicer_profile_activity_start_call)
                }

                // A purchased schedule opens course detail, using schedule.course when present or
                // else a Course built from courseId and courseType. Without a purchase, the tap
                // opens the teacher's profile.
                rlCardContainer.setOnClickListener {
                    if (schedule.purchase != null) {
                        val params = CourseDetailParams()
                        params.channel = CourseChannel.kPurchased
                        val course = if (schedule.course != null) schedule.course else Course(schedule.courseId, schedule.courseType)
                        CourseDetailActivity.launch(context, course, params)
                    } else {
                        UserProfileNavigator.openProfile(context, schedule.teacher)
                    }
                }
                // A purchased schedule picks its classroom by type: course classes pass lessonId
                // with false, official classes pass classId with true, and single classes pass
                // classId in a ClassRoomEntry. Any other type places a call through the purchase.
                // Without a purchase, the call goes to schedule.teacher with mode 1.
                llEnter.setOnClickListener {
                    if (schedule.purchase != null) {
                        val params = AnalyticsParams()
                        if (schedule.scheduleType == ScheduleType.kCourseClass) {
                            params.put("lessonid", schedule.lessonId)
                            Analytics.log("room_enter_click_reserve", params)
                            ClassRoomActivity.launch(context as Activity, false, schedule.lessonId)
                        } else if (schedule.scheduleType == ScheduleType.kOfficialClass) {
                            params.put("lessonid", schedule.classId)
                            Analytics.log("room_enter_click_reserve", params)
                            ClassRoomActivity.launch(context as Activity, true, schedule.classId)
                        } else if (schedule.scheduleType == ScheduleType.kSingleClass) {
                            if (context is Activity) {
                                params.put("lessonid", schedule.classId)
                                Analytics.log("room_enter_click_reserve", params)
                                ClassRoomActivity.launch(context as Activity, ClassRoomEntry(schedule.classId,
                                        CourseType.kSingleClass))
                            }
                        } else {
                            // updateTeacher runs before the teacher check below, so that check
                            // sees any change it makes. The call is placed only with a teacher and
                            // an unexpired purchase.
                            schedule.purchase.updateTeacher(schedule.teacher)
                            if (schedule.purchase.teacher != null && !schedule.purchase.isExpired) {
                                CallManager.call(context as Activity, Teacher(schedule.purchase.teacher), 3, schedule.purchase)
                            }
                        }
                    } else {
                        CallManager.call(context as Activity, Teacher(schedule.teacher), 1, schedule.purchase)
                    }
                }

                // The junior app gives ordinary-class schedules no cancel option.
                if (AppConfig.isJuniorApp() && schedule.courseType == CourseType.kOrdinaryClass) {
                    textCancelAppointment.visibility = View.GONE
                } else {
                    textCancelAppointment.visibility = View.VISIBLE
                    textCancelAppointment.setOnClickListener {
                        // The label is the vacate text for official schedules and the cancel text
                        // for all others. The sheet has a single item with id 1, and only that id
                        // triggers navigation.
                        val reasonText = if (schedule.scheduleType == ScheduleType.kOfficialClass)
                            context.getString(AppResources.StringRes.vacate_appointment_reason_btn)
                        else
                            context.getString(AppResources.StringRes.cancel_appointment_reason_btn)
                        val items = ArrayList<XCEditSheet.EditItem>()
                        items.add(XCEditSheet.EditItem(1, reasonText))
                        XCEditSheet.show(context as Activity, null, items, XCEditSheet.OnEditItemSelectedListener { itemId ->
                            if (1 == itemId) {
                                // Official and single schedules open the class cancel route with
                                // scheduleId and the type value, for example
                                // /reserve/cancel/class/42/3?requestcode=1003. All other types
                                // open the free-talk route with ownerId, startTime and scheduleId,
                                // using request code 1000.
                                if (schedule.scheduleType != ScheduleType.kOfficialClass
                                        && schedule.scheduleType != ScheduleType.kSingleClass) {
                                    Router.getInstance().open(context as Activity,
                                            "/reserve/cancel/freetalk/" + schedule.ownerId + "/" + schedule.startTime + "/" + schedule.scheduleId
                                                    + "?requestcode=1000")
                                } else {
                                    Router.getInstance().open(context as Activity,
                                            "/reserve/cancel/class/" + schedule.scheduleId + "/" + schedule.scheduleType.value + "?requestcode=1003")
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * A named companion, so code inside the class reads isEebbkDevice without qualification and
     * outside code names the listener type through DeviceUtil.
     */
    companion object DeviceUtil {
        /**
         * Recomputed on every read by an exact, case-sensitive comparison of Build.MANUFACTURER
         * with a fixed string.
         */
        val isEebbkDevice: Boolean
            get() = Build.MANUFACTURER == "EEBBK"

        /**
         * Return true to take over a single-class card tap; return false to let the card run its
         * default navigation.
         */
        interface ScheduleSingleClassListener {
            fun onSingleClassClicked(lessonId: Long): Boolean
        }
    }
}
