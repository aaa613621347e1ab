/*
 * Binds one Schedule to the views of an AppointmentViewItemHolder and wires its click handlers.
 * setViews fills the avatar, the title lines, the course name, a label badge, the enter button and
 * the cancel icon, then returns the same instance so setListener can be chained after it.
 * setListener routes taps by reserveType and courseType. The avatar and row open a course detail
 * or a teacher profile, and the enter button opens a classroom or call page or hands the purchase
 * to the caller's callbacks. The cancel icon shows a one-item sheet whose choice opens a cancel
 * route.
 */
package cn.obvalia.junior.appointment.item_setter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCEditSheet
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.base.appointment.module.ReserveType
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.course.base.Course
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.LogEx

/**
 * setListener expects the context to be an Activity: the enter handlers cast it with `as
 * Activity?`, and the cancel sheet casts it with a plain `as Activity`.
 */
class ScheduleClassSetter(
        private val context: Context,
        private val schedule: Schedule,
        private val holder: AppointmentViewItemHolder
) {

    /**
     * The two callbacks are used only by the enter button, and only for a schedule that has a
     * purchase and a reserveType other than course, official or single class.
     */
    fun setListener(
            onSetTeacher: (purchase: CoursePurchase?) -> Unit,
            onSetLevel: (purchase: CoursePurchase?) -> Unit
    ) {
        // Avatar taps do nothing for official and course classes. If the ARouter path does not
        // resolve to a ProfileService, the safe cast yields null and the tap is ignored.
        holder.imgAvatar?.setOnClickListener {
            if (schedule.reserveType == ReserveType.kOfficialClass || schedule.reserveType == ReserveType.kCourseClass) {

            } else {
                (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)
                        ?.openProfile(context, schedule.teacher)
            }
        }

        holder.rootView?.setOnClickListener {
            // The analytics event is sent on every row tap, before either navigation.
            UMAnalyticsHelper.reportEvent(context, "my_reserve", "点击整条预约")

            // A purchased schedule opens the course detail on the purchased channel. If
            // schedule.course is null, a Course is built from courseId and courseType instead.
            if (schedule.purchase != null) {
                val option = CourseDetailOption().also {
                    it.channel = Channel.kPurchased
                }

                CourseDetailActivity.start(context, schedule.course
                        ?: Course(schedule.courseId, schedule.courseType), option)
            } else {
                (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)
                        ?.openProfile(context, schedule.teacher)
            }
        }

        holder.textEnter?.setOnClickListener {
            // `also` returns its non-null receiver, so the `?: run` branch below runs only when
            // purchase is null.
            schedule.purchase?.also {
                // Course classes use lessonId, while official and single classes use
                // classLessonId. Each logs the click under the lowercase "lessonid" key, then
                // opens the classroom builder with the matching CourseType value.
                if (schedule.reserveType == ReserveType.kCourseClass) {
                    val param = Param()
                    param.put("lessonid", schedule.lessonId)
                    TKLog.logEvent("room_enter_click_reserve", param)

                    val param1 = Param().also {
                        it.put("lessonId", schedule.lessonId)
                        it.put("courseType", CourseType.kOrdinaryClass.getValue())
                    }

                    RouterConstants.openUrl(context as Activity?, "/classroom/service/classroom/builder", param1)
                    return@setOnClickListener
                } else if (schedule.reserveType == ReserveType.kOfficialClass) {
                    val param = Param()
                    param.put("lessonid", schedule.classLessonId)
                    TKLog.logEvent("room_enter_click_reserve", param)

                    val param1 = Param().also {
                        it.put("lessonId", schedule.classLessonId)
                        it.put("courseType", CourseType.kOfficialClass.getValue())
                    }

                    RouterConstants.openUrl(context as Activity?, "/classroom/service/classroom/builder", param1)
                    return@setOnClickListener
                } else if (schedule.reserveType == ReserveType.kSingleClass) {
                    (context as? Activity)?.also {
                        val param = Param()
                        param.put("lessonid", schedule.classLessonId)
                        TKLog.logEvent("room_enter_click_reserve", param)

                        val param1 = Param().also {
                            it.put("lessonId", schedule.classLessonId)
                            it.put("courseType", CourseType.kSingleClass.getValue())
                        }
                        RouterConstants.openUrl(it, "/classroom/service/classroom/builder", param1)
                    }
                    return@setOnClickListener
                } else {
                    // Sets the schedule's teacher on the purchase before the checks below read the
                    // purchase's teacher.
                    it.setTeacher(schedule.teacher)

                    // The order matters: a missing teacher is handled first, then a required
                    // level, and only then is the call page opened with callType 3.
                    if (schedule.purchase?.getTeacher() == null) {
                        onSetTeacher(schedule.purchase)
                    } else if (schedule.purchase!!.isLevelRequired()) {
                        onSetLevel(schedule.purchase)
                    } else if (schedule.purchase!!.getTeacher() != null) {
                        val param1 = Param().also {
                            it.put("profile", ServicerProfile(schedule.purchase!!.getTeacher()))
                            it.put("purchase", schedule.purchase)
                            it.put("callType", 3)
                        }
                        RouterConstants.openUrl(context as Activity?, "/freetalk/service/call/course", param1)
                    }
                }
            } ?: run {
                // With no purchase, the call page opens for the schedule's teacher with callType
                // 1, and the purchase parameter is null.
                val param = Param().also {
                    it.put("profile", ServicerProfile(schedule.teacher))
                    it.put("purchase", schedule.purchase)
                    it.put("callType", 1)
                }

                RouterConstants.openUrl(context as Activity?, "/freetalk/service/call/course", param)
            }
        }

        holder.imgCancel?.setOnClickListener {
            // Ordinary classes ignore the tap; setViews also hides this icon for that course type.
            if (schedule.courseType == CourseType.kOrdinaryClass) {
                return@setOnClickListener
            }

            // Official classes label the sheet item with R.string.N1, and every other type uses
            // R.string.K.
            val str = if (schedule.reserveType == ReserveType.kOfficialClass)
                context.getString(R.string.N1) else context.getString(R.string.K)
            val list = ArrayList<XCEditSheet.Item>()
            list.add(XCEditSheet.Item(kTagDelete, str))

            // The sheet passes back the tag of the chosen item, and only kTagDelete triggers
            // cancellation.
            XCEditSheet.show(context as Activity, null, list) { tag ->
                if (kTagDelete == tag) {
                    //把取消预约update到统计
                    UMAnalyticsHelper.reportEvent(context, "my_reserve", "...内点击取消预约")

                    // Official and single classes cancel by reserveId and reserveType value with
                    // requestcode 1003. Others cancel by owner, slotId and reserveId with
                    // requestcode 1000. For example, owner 7, slotId 3 and reserveId 42 give
                    // "/reserve/cancel/freetalk/7/3/42?requestcode=1000".
                    if (schedule.reserveType == ReserveType.kOfficialClass || schedule.reserveType == ReserveType.kSingleClass) {
                        RouterConstants.openUrl(context as Activity?,
                                "/reserve/cancel/class/" + schedule.reserveId + "/"
                                        + schedule.reserveType.getValue() + "?requestcode=1003")
                    } else {
                        RouterConstants.openUrl(context as Activity?,
                                "/reserve/cancel/freetalk/" + schedule.owner + "/"
                                        + schedule.slotId + "/" + schedule.reserveId + "?requestcode=1000")
                    }
                }
            }
        }
    }

    /**
     * Only sets view content from the schedule and returns this for chaining with setListener.
     */
    fun setViews(): ScheduleClassSetter {
        LogEx.log("官方少兒課程：Schedule")

        // Official and course classes show the fixed drawable k0. Others load the teacher avatar
        // as a circle, with mipmap b as the fallback image.
        if (schedule.reserveType == ReserveType.kOfficialClass || schedule.reserveType == ReserveType.kCourseClass) {
            holder.imgAvatar?.setImageResource(R.drawable.k0)
        } else {
            ImageLoadUtil.getInstance().displayCircleImage(schedule.teacher?.getAvatarUrl(), holder.imgAvatar, R.mipmap.b)
        }

        // The teacher's name is shown only for types other than official and course classes.
        val showUser = (schedule.reserveType != ReserveType.kOfficialClass && schedule.reserveType != ReserveType.kCourseClass)
        // With a title, the title goes to textLessonTitle and the teacher's name to textUserName.
        // Without one, textUserName is hidden and textLessonTitle shows the name or is blank. Its
        // visibility is left as previously set.
        if (!TextUtils.isEmpty(schedule.lessonTitle)) {
            holder.textLessonTitle?.run {
                visibility = View.VISIBLE
                text = schedule.lessonTitle
            }

            if (showUser) {
                holder.textUserName?.run {
                    visibility = View.VISIBLE
                    text = schedule.teacher?.getName()
                }
            } else {
                holder.textUserName?.visibility = View.GONE
            }

        } else {
            holder.textUserName?.visibility = View.GONE
            if (showUser) {
                holder.textLessonTitle?.text = schedule.teacher?.getName()
            } else {
                holder.textLessonTitle?.text = ""
            }
        }

        // TextUtils.isEmpty also treats null as empty, so a missing courseName shows R.string.k.
        if (TextUtils.isEmpty(schedule.courseName)) {
            holder.textCourseName?.text = context.getString(R.string.k)
        } else {
            holder.textCourseName?.text = schedule.courseName
        }

        // The badge is chosen in order. Official or single courseType uses style O, with text L0
        // or K0 depending on isAlternateLabel. Ordinary with a course name uses style M. Other
        // reserve types hide it, and official or course classes fall through to style K with text
        // T. For example, an ordinary course with an empty name and reserveType kCourseClass
        // reaches the last branch.
        if (schedule.courseType == CourseType.kOfficial || schedule.courseType == CourseType.kSingleClass) {
            holder.textOfficial?.run {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.O)
                setTextColor(ResourcesUtils.getColor(context, R.color.R))
                if (schedule.isAlternateLabel) {
                    text = context.getString(R.string.L0)
                } else {
                    text = context.getString(R.string.K0)
                }
            }
        } else if (schedule.courseType == CourseType.kOrdinary && !TextUtils.isEmpty(schedule.courseName)) {
            holder.textOfficial?.run {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.M)
                setTextColor(ResourcesUtils.getColor(context, R.color.P))
                text = context.getString(R.string.M0)
            }
        } else if (schedule.reserveType != ReserveType.kCourseClass && schedule.reserveType != ReserveType.kOfficialClass) {
            holder.textOfficial?.visibility = View.GONE
        } else {
            holder.textOfficial?.run {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.K)
                setTextColor(ResourcesUtils.getColor(context, R.color.O))
                setText(R.string.T)
            }
        }

        // Either way, the enter button is visible with the text R.string.l1.
        schedule.purchase?.also {
            holder.textEnter?.run {
                visibility = View.VISIBLE
                text = context.getString(R.string.l1)
            }
        } ?: run {
            holder.textEnter?.run {
                visibility = View.VISIBLE
                text = context.getString(R.string.l1)
            }
        }

        // Matches the cancel handler, which ignores taps for ordinary classes.
        if (schedule.courseType == CourseType.kOrdinaryClass) {
            holder.imgCancel?.visibility = View.GONE
        } else {
            holder.imgCancel?.visibility = View.VISIBLE
        }

        return this
    }

    companion object {
        /**
         * Tag of the only sheet item, compared in the sheet callback.
         */
        private const val kTagDelete = 1
    }
}
