/*
 * Fills one appointment row for an official class lesson and wires its click actions. setViews
 * copies the lesson's teacher, course and title into the views held by the
 * AppointmentViewItemHolder and returns the setter, so a caller can chain setListener onto it.
 * setListener attaches handlers to the root view, the avatar, the cancel icon and the enter
 * button. The cancel icon opens a sheet that either cancels the booking or requests a share
 * picture. Results from either path come back through callbacks, and a successful cancel is passed
 * to the caller's deleteItem lambda.
 */
package cn.obvalia.junior.appointment.item_setter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.util.GeneralTimeUtil
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.junior.appointment.JuniorAppointmentActivity
import cn.obvalia.junior.appointment.JuniorAppointmentListAdapter
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.operation.CancelAppointmentOperation
import cn.obvalia.junior.appointment.operation.ShareOperation

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.base.appointment.module.OfficialLesson
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.course.base.Course
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.course.schedule.MakeAppointmentDlg
import com.obvalia.course.share.OfficialClassAppointmentShareActivity
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx
import com.obvalia.utils.TimeUtil

import java.util.ArrayList

/**
 * Holds one lesson, its row holder and a Context for the lifetime of a single bind. Several
 * handlers cast or test that Context as an Activity.
 */
class OfficialClassSetter(private val context: Context, private val lesson: OfficialLesson, private val holder: AppointmentViewItemHolder) {

    companion object {
        /**
         * The sheet's callback value is compared against these two tags, so they must stay
         * distinct; any other value does nothing.
         */
        private const val kTagDelete = 1
        private const val kTagInvite = 2
    }

    /**
     * startTime is used only by the share path as the single time sent in the picture request. The
     * cancel dialog formats lesson.startTime instead.
     */
    fun setListener(startTime: Long, deleteItem: () -> Unit) {

        // The whole item either forwards to the enter button or opens the course detail
        holder.rootView?.setOnClickListener {
            // When the adapter flag is set, a row tap just replays the enter button's handler.
            // Nothing happens if textEnter is null.
            if (JuniorAppointmentListAdapter.clickRootViewEnterClassroom()) {
                holder.textEnter?.performClick()
            } else {
                val option = CourseDetailOption()
                option.channel = Channel.kPurchased
                CourseDetailActivity.start(context, Course(lesson.courseId, CourseType.kOfficialClass), option)
            }
        }

        holder.imgAvatar?.setOnClickListener {
            lesson.teacher?.let {
                // The profile service is looked up by route path; a missing service or a lesson
                // without a teacher leaves the tap with no effect.
                val profileService: ProfileService? = ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService
                profileService?.openProfile(context, it)
            }
        }

        holder.imgCancel?.setOnClickListener {
            val delete = context.getString(R.string.appointment_cancel)
            val invite = context.getString(R.string.appointment_share)

            val itemList = ArrayList<XCEditSheet.Item>()
            itemList.add(XCEditSheet.Item(kTagDelete, delete))
            itemList.add(XCEditSheet.Item(kTagInvite, invite))

            // Unlike the enter button, this path casts context to Activity without checking, so
            // the setter must be built with an Activity context for the sheet to open.
            XCEditSheet.show(context as Activity, null, itemList) { position ->

                if (kTagDelete == position) {

                    // lesson.startTime is scaled by 1000 before conversion, and the formatted date
                    // plus hour text is prefixed to the lesson summary in the confirmation
                    // message.
                    val calendar = TimeUtil.toLocalTime(lesson.startTime * 1000)
                    val hourClock: String = GeneralTimeUtil.hourClockText(context, TimeUtil.hourOfDay(calendar))
                    val startTime: String = TimeUtil.formatDate(calendar.time) + "(" + hourClock + ")"
                    UMAnalyticsHelper.reportEvent(context, "my_reserve", "...内点击取消预约")
                    MakeAppointmentDlg.showDlg(context.getString(R.string.appointment_cancel_confirm, startTime + lesson.summary),
                            context as Activity, R.color.cancel_dialog_color,
                            checked = false, clickable = true,
                            confirmText = R.string.cancel_dialog_confirm) { isReserve, isTickAutoRecommendNextClass ->
                        if (isReserve) {
                            // The tick flag is reported to analytics only inside
                            // JuniorAppointmentActivity, but it is always forwarded to the cancel
                            // request.
                            if (isTickAutoRecommendNextClass) {
                                if (context is JuniorAppointmentActivity)
                                    UMAnalyticsHelper.reportEvent(context, "Book_Mini_Class", "勾选<取消自动预约>")
                            }
                            // Only a confirmed dialog (isReserve true) reaches this request. On
                            // success the caller removes the row through deleteItem; on failure
                            // the server message is shown as a long toast and the row stays.
                            CancelAppointmentOperation.cancelCurriculumSection(context, lesson.startTime, isTickAutoRecommendNextClass, object : CancelAppointmentOperation.OnCancelOfficialClassAppointment {
                                override fun onReserveFailed(message: String) {
                                    RendavelToastUtils.showLENGTH_LONG(message)
                                }

                                override fun onReserveSuccess() {
                                    deleteItem()
                                }


                            })

                        }
                    }
                } else if (kTagInvite == position) {
                    UMAnalyticsHelper.reportEvent(context, "my_reserve", "...内点击分享")
                    // The share request takes a list, here always holding exactly the one
                    // startTime passed to setListener.
                    val times = ArrayList<Long>()
                    times.add(startTime)
                    ShareOperation.requestSharePicture(context, times, lesson.courseId, object : ShareOperation.OnGetOfficialClassSharePicture {
                        override fun onGetSharePictureFailed(message: String) {
                            RendavelToastUtils.showLENGTH_LONG(message)
                        }

                        override fun onGetSharePictureSuccess(canShare: Boolean, pictureMessageContent: PictureMessageContent) {
                            // No screen opens if sharing is refused or the lesson has no course,
                            // and the user gets no message in that case.
                            if (canShare) {
                                if (lesson.course != null) {
                                    OfficialClassAppointmentShareActivity.open(context, lesson.course, pictureMessageContent)
                                }
                            }
                        }

                    })
                }
            }
        }
        holder.textEnter?.setOnClickListener {
            // Taps from a non-Activity context are ignored entirely, including the logging.
            if (context is Activity) {

                if (context is JuniorAppointmentActivity) {
                    UMAnalyticsHelper.reportEvent(context, "my_reserve", "绘本小班课进入点击")
                }

                // The log event uses the key "lessonid" while the route params use "lessonId", so
                // each must keep its own spelling.
                val props = Param()
                props.put("lessonid", lesson.lessonId)
                TKLog.logEvent("room_enter_click_reserve", props)

                val params = Param()
                params.put("lessonId", lesson.lessonId)
                params.put("courseType", CourseType.kOfficialClass.value)

                // The classroom is opened by route path with the lesson id and the numeric
                // official class course type.
                RouterConstants.openUrl(context, "/classroom/service/classroom/builder", params)
            }
        }
    }

    fun setViews(): OfficialClassSetter {
        LogEx.log("官方小班課")
        var memberInfo = lesson.teacher
        // Each branch sets visibility and content explicitly, so the row never depends on what the
        // holder showed before. A missing teacher falls back to the default avatar and hides the
        // name.
        if (memberInfo == null) {
            holder.imgAvatar?.setImageResource(R.drawable.default_avatar)
            holder.textUserName?.visibility = View.GONE
        } else {
            ImageLoadUtil.getInstance().displayCircleImage(memberInfo.avatarUrl, holder.imgAvatar, R.drawable.default_avatar)
            holder.textUserName?.visibility = View.VISIBLE
            holder.textUserName?.text = memberInfo.displayName()
        }
        if (lesson.course == null) {
            holder.textCourseName?.text = context.getString(R.string.official_class_default_course_name)
        } else {
            holder.textCourseName?.text = lesson.course.title
        }
        // An empty or null title hides the view and also clears its text.
        if (TextUtils.isEmpty(lesson.title)) {
            holder.textLessonTitle?.visibility = View.GONE
            holder.textLessonTitle?.text = ""
        } else {
            holder.textLessonTitle?.visibility = View.VISIBLE
            holder.textLessonTitle?.text = lesson.title
        }

        // The official tag's text, background and color are set on every bind, and the cancel icon
        // is always made visible.
        holder.textOfficial?.visibility = View.VISIBLE
        holder.textOfficial?.setText(R.string.official_class_tag)
        holder.textOfficial?.setBackgroundResource(R.drawable.bg_official_class_tag)
        holder.textOfficial?.setTextColor(ResourcesUtils.getColor(context, R.color.official_class_tag_text))

        holder.textEnter?.text = context.getString(R.string.enter_classroom)

        holder.imgCancel?.visibility = View.VISIBLE

        return this

    }
}
