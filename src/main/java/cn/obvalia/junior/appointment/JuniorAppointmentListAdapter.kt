/*
 * Builds and binds rows for a list of appointments of several kinds, styling each row by the
 * active UI style reported by UIStyleController. getItemView inflates a layout chosen by style and
 * tags its root view with the holder. onBindViewHolder then draws the card shadow, formats the
 * start time and resets the preview controls. After that it sets the top buttons and title margin,
 * marks near-term appointments through setWithin24hoursView, and hands the item to a setter chosen
 * by appointType. Style checks run in a fixed priority order, so when several style queries would
 * return true, the first one tested decides.
 */
package cn.obvalia.junior.appointment

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.BaseListAdapter2
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.aiclass.model.AiClassroom
import cn.obvalia.junior.appointment.item_setter.AiClassroomSetter
import cn.obvalia.junior.appointment.item_setter.AppointmentViewItemHolder
import cn.obvalia.junior.appointment.item_setter.CourseClassSetter
import cn.obvalia.junior.appointment.item_setter.JuniorOfficialClassSetter
import cn.obvalia.junior.appointment.item_setter.LiveClassSetter
import cn.obvalia.junior.appointment.item_setter.OfficialClassSetter
import cn.obvalia.junior.appointment.item_setter.ScheduleClassSetter
import cn.obvalia.junior.appointment.item_setter.ViceClassSetter
import cn.obvalia.junior.appointment.item_setter.view_utils.TopButtonsSetter
import cn.obvalia.junior.appointment.model.AppointmentList

import com.obvalia.base.appointment.module.Appointment
import com.obvalia.base.appointment.module.Lesson
import com.obvalia.base.appointment.module.OfficialLesson
import com.obvalia.base.appointment.module.RecordLesson
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.base.appointment.module.SingleClass
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.course.interfaces.OnNoTeacherCourseCall
import com.obvalia.network.data.list.BaseList
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.extension.setLeftDrawable

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Adapter over a BaseList of appointments. mOnNoTeacherCourseCall may be null, in which case the
 * schedule-class callbacks do nothing.
 */
class JuniorAppointmentListAdapter(
    context: Context,
    list: BaseList<out Appointment>,
    private val mOnNoTeacherCourseCall: OnNoTeacherCourseCall?
) : BaseListAdapter2<AppointmentViewItemHolder, Appointment>(context, list) {
    /**
     * Step order matters because later steps overwrite earlier ones on the same views. Shared
     * fields are reset and styled first, then near-term styling is applied, then the per-type
     * setter runs, and last the global-style cover and avatar are set. A null holder makes the
     * whole bind a no-op.
     */
    override fun onBindViewHolder(position: Int, holder: AppointmentViewItemHolder?) {
        holder?.let {

            if (UIStyleController.isGlobalStyle() || UIStyleController.isSingaporeMathStyle()
                || UIStyleController.isJuniorStyle()
            ) {
                // The shadowed card background is drawn only for these three styles, and the
                // Junior style uses its own shadow color. Radii are given in dp and converted to
                // px, so the 10f and 20f values scale with the screen.
                holder.clContainer?.let {
                    ShadowDrawable.Builder(it).setColor(
                        ResourcesUtils.getColor(mContext, R.color.b0)
                    ).setShadowColor(
                        ResourcesUtils.getColor(
                            mContext,
                            if (UIStyleController.isJuniorStyle()) R.color.b else R.color.w
                        )
                    ).setShadowRadius(AutoSizeUtils.dp2px(mContext, 10f))
                        .setCornerRadius(AutoSizeUtils.dp2px(mContext, 20f)).apply()
                }
            }

            // startTime is in seconds, hence the multiplications by 1000 below.
            val item = getItem(position)
            holder.layoutAppointmentTime?.visibility = View.VISIBLE
            // The pattern receives one argument: the weekday name, a space, then the time as
            // HH:mm. For example, a start on a weekday named "Mon" at 14:30 yields "Mon 14:30". If
            // formatScheduleDate returns null, the time text is not set during this bind.
            ScheduleTimeUtils.formatScheduleDate(item.startTime * 1000)?.let { pattern ->
                holder.textAppointmentTime?.text =
                    String.format(
                        pattern, "${
                            ScheduleTimeUtils.getWeekdayName(
                                mContext,
                                item.startTime * 1000L
                            )
                        } " + TimeUtil.formatTime(
                            item.startTime * 1000L,
                            "HH:mm"
                        )
                    )
            }
            // On every bind the preview and official labels start hidden and the preview loses its
            // click listener. As a result, none of these values from an earlier item on this
            // holder survives unless a later step sets it again.
            holder.textPreview?.visibility = View.GONE
            holder.textPreview?.setOnClickListener(null)
            holder.textOfficial?.visibility = View.GONE
            val isAiClass = item.appointType === Appointment.AppointType.kAiClass
            // Only single classes can be month review classes, and the content is cast to
            // SingleClass only for that type. Every other type gets false.
            val isMonthReviewClass =
                if (item.appointType === Appointment.AppointType.kSingleClass) (item.content as SingleClass).isReviewClass() else false

            // In the Sinology style no course-name view is passed, and the bare time text takes
            // the place of the time layout.
            TopButtonsSetter.setButtons(
                mContext,
                isAiClass,
                isMonthReviewClass,
                holder.imgCancel, if (UIStyleController.isSinologyStyle()) null else holder.textCourseName,
                if (UIStyleController.isSinologyStyle()) holder.textAppointmentTime else holder.layoutAppointmentTime, holder.textCourseLabel
            )
            val textLessonTitleLP = holder.textLessonTitle?.layoutParams
            // A start margin can only be set on MarginLayoutParams. For any other params type this
            // is null, and the margin assignments below do nothing.
            val tiilleLayoutParams =
                if (textLessonTitleLP is ViewGroup.MarginLayoutParams) textLessonTitleLP else null
            when (item.appointType) {
                // Record lessons take one dimen per style and hide the avatar. The global style
                // keeps the margin from its layout.
                Appointment.AppointType.kRecordLesson -> {
                    if (!UIStyleController.isGlobalStyle()) {
                        tiilleLayoutParams?.marginStart = ResourcesUtils.getDimension(
                            mContext,
                            if (UIStyleController.isCustomerStyle()) R.dimen.i
                            else if (UIStyleController.isSingaporeMathStyle()) R.dimen.p
                            else if (UIStyleController.isSinologyStyle()) R.dimen.w
                            else R.dimen.j
                        ).toInt()
                    }
                    //头像
                    holder.imgAvatar?.visibility = View.GONE
                }
                else -> {
                    // Non-record types use a different dimen per style, and styles not listed get
                    // a start margin of 0, whereas the record branch falls back to a dimen.
                    if (!UIStyleController.isGlobalStyle()) {
                        tiilleLayoutParams?.marginStart = when {
                            UIStyleController.isCustomerStyle() ->
                                ResourcesUtils.getDimension(mContext, R.dimen.d).toInt()
                            UIStyleController.isSingaporeMathStyle() ->
                                ResourcesUtils.getDimension(mContext, R.dimen.f).toInt()
                            UIStyleController.isSinologyStyle() ->
                                ResourcesUtils.getDimension(mContext, R.dimen.j).toInt()
                            else -> 0
                        }
                    }

                    //头像
                    holder.imgAvatar?.visibility = View.VISIBLE


                }
            }
            // This runs after the default visibilities and before the type setters, so any later
            // step that sets the same views replaces what it applies.
            setWithin24hoursView(item, holder)

            // Each branch casts content to the model for its type, so content that does not match
            // its appointType throws ClassCastException. Any type not listed is treated as a
            // Schedule.
            when (item.appointType) {
                Appointment.AppointType.kOfficialClass -> {
                    // The removal callback casts mList to AppointmentList, so when it fires the
                    // adapter must have been built with that list type.
                    OfficialClassSetter(
                        mContext,
                        item.content as OfficialLesson,
                        holder
                    ).setViews().setListener(item.startTime) {
                        (mList as AppointmentList).removeItem(item)
                    }
                }
                Appointment.AppointType.kCourseClass -> {
                    CourseClassSetter((mContext), item.content as Lesson, holder).setViews().setListener()
                }

                Appointment.AppointType.kLiveCast -> {
                    LiveClassSetter(item, mContext, holder).setViews()
                }

                Appointment.AppointType.kSingleClass -> {
                    JuniorOfficialClassSetter(mContext, item.content as SingleClass, holder).setViews()
                        .setListener()
                }

                Appointment.AppointType.kRecordLesson -> {
                    ViceClassSetter(mContext, item.content as RecordLesson, holder).setViews()
                        .setListener()
                }

                Appointment.AppointType.kAiClass -> {
                    AiClassroomSetter(mContext, item.content as AiClassroom, holder).setViews()
                        .setListener()
                }

                else -> {
                    // The two callbacks forward a non-null value to the no-teacher and no-level
                    // handlers. A null value or a null mOnNoTeacherCourseCall makes them no-ops.
                    ScheduleClassSetter(mContext, item.content as Schedule, holder).setViews()
                        .setListener({
                            it?.run {
                                mOnNoTeacherCourseCall?.onNoTeacherCourseCall(this)
                            }
                        }, {
                            it?.run {
                                mOnNoTeacherCourseCall?.onNoLevelCourseCall(this)
                            }
                        })
                }
            }

            // Global-style rows finish, after the setters, with a cover image chosen by type:
            // record lessons get one image and hide the avatar, while all other types get the
            // other image and show it.
            if (UIStyleController.isGlobalStyle()) {
                if (item.appointType === Appointment.AppointType.kRecordLesson) {
                    holder.ivCourseRecordCover?.setImageResource(R.drawable.Y)
                    holder.imgAvatar?.visibility = View.GONE
                } else {
                    holder.ivCourseRecordCover?.setImageResource(R.drawable.Z)
                    holder.imgAvatar?.visibility = View.VISIBLE
                }
            }
        }
    }

    //设置即将上课状态
    private fun setWithin24hoursView(appointment: Appointment, holder: AppointmentViewItemHolder) {
        // Compares the start time, converted to milliseconds, with the current time.
        val day = TimeUtil.daysBetween(
            appointment.startTime * 1000, System.currentTimeMillis()
        )
        // Any day count below 1, including zero or a negative count, counts as near. For example,
        // a count of 0 in the global style gives bold time text and a visible alert, while 1 gives
        // normal text and hides the alert.
        val withIn24Hours = day < 1
        // The global and Singapore Math styles share one fixed text color and show nearness only
        // through the bold typeface and the alert label.
        if (UIStyleController.isGlobalStyle() || UIStyleController.isSingaporeMathStyle()) {
            holder.textAppointmentTime?.setTextColor(ResourcesUtils.getColor(mContext, R.color.p))
            holder.textAppointmentTime?.typeface =
                if (withIn24Hours) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            holder.tvNearAlert?.visibility = if (withIn24Hours) View.VISIBLE else View.GONE
        } else if (UIStyleController.isSinologyStyle()) {
            // Sinology uses the same fixed color and always hides the alert, and it leaves the
            // typeface as it is.
            holder.textAppointmentTime?.setTextColor(
                ResourcesUtils.getColor(
                    mContext,
                    R.color.p
                )
            )
            holder.tvNearAlert?.visibility = View.GONE
        } else if (UIStyleController.isCustomerStyle()) {
            // Customer and Training apply the same color pair and change nothing else, so the
            // typeface and alert are left untouched.
            holder.textAppointmentTime?.setTextColor(
                ResourcesUtils.getColor(
                    mContext,
                    if (withIn24Hours) R.color.R else R.color.T
                )
            )
        } else if (UIStyleController.isTrainingStyle()) {
            holder.textAppointmentTime?.setTextColor(
                ResourcesUtils.getColor(
                    mContext,
                    if (withIn24Hours) R.color.R else R.color.T
                )
            )
        } else {
            // The default style also swaps the time background and left icon. The preview and
            // enter button take the near look only when the appointment is not an AI class, so AI
            // classes always keep the normal look.
            holder.textAppointmentTime?.setTextColor(
                ResourcesUtils.getColor(
                    mContext,
                    if (withIn24Hours) R.color.I else R.color.h
                )
            )
            holder.layoutAppointmentTime?.setBackgroundResource(
                if (withIn24Hours) R.drawable.m else R.drawable.l
            )
            holder.textAppointmentTime?.setLeftDrawable(if (withIn24Hours) R.drawable.h else R.drawable.g)
            holder.textPreview?.setTextColor(
                ResourcesUtils.getColor(
                    mContext,
                    if (withIn24Hours && appointment.appointType !== Appointment.AppointType.kAiClass) R.color.I else R.color.h
                )
            )
            holder.textEnter?.setBackgroundResource(
                if (withIn24Hours && appointment.appointType !== Appointment.AppointType.kAiClass) R.drawable.y else R.drawable.p
            )
            holder.textPreview?.setBackgroundResource(
                if (withIn24Hours && appointment.appointType !== Appointment.AppointType.kAiClass) R.drawable.H else R.drawable.E
            )
        }
    }

    /**
     * The layout comes from the first style check that matches, with i0 as the fallback when none
     * does.
     */
    override fun getItemView(viewType: Int, parent: ViewGroup): View {
        val instance = AppointmentViewItemHolder.getInstance(
            mContext,
            if (UIStyleController.isGlobalStyle()) R.layout.j0
            else if (UIStyleController.isSingaporeMathStyle()) R.layout.k0
            else if (UIStyleController.isCustomerStyle()) R.layout.h0
            else if (UIStyleController.isSinologyStyle()) R.layout.l0
            else if (UIStyleController.isTrainingStyle()) R.layout.m0
            else R.layout.i0, parent
        )
        // The root view is tagged with its holder so the holder can be recovered from the view
        // later. The !! throws if the holder has no root view.
        instance.rootView?.setTag(instance)
        return instance.rootView!!
    }

    companion object {

        /**
         * Returns the result of the device check in DeviceUtils and keeps no state.
         */
        fun clickRootViewEnterClassroom(): Boolean {
            return DeviceUtils.isBuBuGaoDevice()
        }
    }
}
