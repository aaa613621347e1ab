/*
 * Shows a horizontal row of appointment cards in four layouts. Each card's layout is chosen from
 * its Appointment's `data`: three Int markers pick the header, the "schedule a class" card or the
 * free-trial card, and any other value is treated as a booked SingleClass. onItemDecorator fills
 * each card and wires its buttons. Most actions go to the AdapterHalfClickListener as a route, a
 * Param and an analytics tag, while preview and classroom entry are opened directly through
 * RouterConstants.openUrl. nextCoursePlanTitle is state set from outside and read only when the
 * header is bound, so the caller must rebind that card after changing it.
 */
package cn.obvalia.junior.appointment

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.databinding.ItemPadAppointmentGetBinding
import cn.obvalia.junior.appointment.databinding.ItemPadAppointmentHeaderBinding
import cn.obvalia.junior.appointment.databinding.ItemPadAppointmentSingleBinding
import cn.obvalia.junior.appointment.databinding.ItemPadAppointmentTrialBinding

import com.obvalia.base.appointment.module.Appointment
import com.obvalia.base.appointment.module.SingleClass
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.fragment.AdapterHalfClickListener
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.storage.AppKeyValueStore

class JuniorPadAppointmentAdapter(
    context: Context?,
    list: ObservableArrayList<Appointment>,
    private val clickListener: AdapterHalfClickListener?
) : MultiTypeAdapter<Appointment>(context, list) {

    /**
     * Read only while binding the header card; null or empty hides the next-course-plan row, and a
     * new value shows only after the header position is rebound.
     */
    var nextCoursePlanTitle: String? = null

    /**
     * Each view type constant is mapped to its layout, so the binding class that onItemDecorator
     * checks follows from what getViewType returns.
     */
    init {
        this.addViewTypeToLayoutMap(ITEM_HEADER, R.layout.item_pad_appointment_header)
        this.addViewTypeToLayoutMap(ITEM_SINGLE_CLASS, R.layout.item_pad_appointment_single)
        this.addViewTypeToLayoutMap(ITEM_APPOINTMENT, R.layout.item_pad_appointment_get)
        this.addViewTypeToLayoutMap(ITEM_FREE_TRIAL, R.layout.item_pad_appointment_trial)
    }

    /**
     * The "schedule a class" card is selected by the marker LOOK_CLASS_START_TIME_BEFORE_CLASS,
     * whose value 3 equals ITEM_APPOINTMENT, while header and trial compare with their own
     * constants. Any data that is not one of these three Int values falls to ITEM_SINGLE_CLASS.
     */
    override fun getViewType(item: Appointment): Int {
        return if (item.data is Int && (item.data as Int) == LOOK_CLASS_START_TIME_BEFORE_CLASS) {
            ITEM_APPOINTMENT
        } else if (item.data is Int && (item.data as Int) == ITEM_HEADER) {
            ITEM_HEADER
        } else if (item.data is Int && (item.data as Int) == ITEM_FREE_TRIAL) {
            ITEM_FREE_TRIAL
        } else {
            ITEM_SINGLE_CLASS
        }
    }

    /**
     * mStamp is in seconds, so it is scaled to milliseconds and moved three minutes earlier. For
     * example, stamp 1000 gives 1,000,000 − 180,000 = 820,000 ms, so the result is true once the
     * clock passes 820,000 ms. The check runs at bind time, so a card keeps its result until it is
     * rebound.
     */
    private fun isLookClass(item: SingleClass): Boolean {
        val curTimeStamp = System.currentTimeMillis()
        val lookClassTimeStamp = item.mStamp * 1000 - 3 * 60 * 1000 // 提前3分钟观课
        return lookClassTimeStamp < curTimeStamp
    }

    /**
     * Shared by the header and "schedule a class" cards; the listener gets the booking route with
     * method=singleClassAppointment.
     */
    private fun startScheduleCourse() {
        val scheduleClassParam = Param()
        scheduleClassParam.put("method", "singleClassAppointment")
        clickListener?.onHalfClick(
                "/junior_appointment/service/appointment/course",
                scheduleClassParam,
                "我的课表-单独课程预约"
        )
    }

    /**
     * Evaluation lessons stop at a toast before any navigation. A lesson within three minutes of
     * its start opens the classroom builder as a parent with popupHighLight. Otherwise the
     * courseware viewer opens, and its keys are lowercase (lessonid, not lessonId).
     */
    private fun toPreview(item: SingleClass, isLookClass: Boolean = false) {
        // 试听课不进入预习室
        if (item.isEvaluation) {
            RendavelToastUtils.showLENGTH_LONG(R.string.no_evaluation_lesson_hint)
            return
        }

        if (isLookClass) {
            val param = Param()
            param.put("lessonId", item.mLessonId)
            param.put("courseType", CourseType.kSingleClass.value)
            param.put("isParent", true)
            param.put("popupHighLight", true)
            // The cast requires the adapter to have been built with an Activity context; otherwise
            // it throws.
            RouterConstants.openUrl(
                context as Activity,
                "/classroom/service/classroom/builder",
                param
            )
            return
        }
        val param = Param()
        param.put("lessonid", item.mLessonId)
        param.put("previewid", item.mPreviewId)
        param.put("reviewid", item.mReviewId)
        param.put("coursewareid", item.mCourseWareId)
        param.put("kid", item.mCourseId)
        RouterConstants.openUrl(
            context as Activity,
            "/courseware/view",
            param
        )
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        // The binding's class, not viewType, decides which branch runs; every branch ends by
        // returning true.
        val item = list[position]

        val binding = holder.binding

        if (binding is ItemPadAppointmentSingleBinding) {
            // The cast relies on getViewType sending every item without a marker to this layout.
            val singleClass = item.data as SingleClass
            val isLookClass = isLookClass(singleClass)

            binding.tvCourseName.text =
                if (TextUtils.isEmpty(singleClass.getCourseName())) context?.getString(R.string.single_class) else singleClass.getCourseName()
            binding.tvTitle.text = singleClass.getTitle()
            // Uses the Appointment's own stamp (seconds, scaled to ms), not the SingleClass
            // mStamp. The formatted date is used as the format string, with the weekday, a space
            // and HH:mm passed as its argument.
            binding.tvTime.text = String.format(
                    ScheduleTimeUtils.formatScheduleDate(item.stamp * 1000), ScheduleTimeUtils.getWeekdayName(context, item.stamp * 1000)
                    + " " + TimeUtil.formatTime((item.stamp * 1000), "HH:mm")
            )
            binding.vgPreview.background =
                if (singleClass.isEvaluation) ResourcesUtils.getDrawable(context, R.drawable.bg_preview_disabled)
                else ResourcesUtils.getDrawable(context, R.drawable.bg_preview)

            // For the icon, the evaluation state wins over the look-class state; the label below
            // depends only on isLookClass.
            binding.ivPreviewIcon.background =
                    if (singleClass.isEvaluation) {
                        ResourcesUtils.getDrawable(binding.ivPreviewIcon.context, R.mipmap.icon_preview_disabled)
                    } else if (isLookClass) {
                        ResourcesUtils.getDrawable(binding.ivPreviewIcon.context, R.mipmap.icon_look_class)
                    } else {
                        ResourcesUtils.getDrawable(binding.ivPreviewIcon.context, R.mipmap.icon_preview)
                    }

            binding.tvPreview.setTextColor(
                    if (singleClass.isEvaluation) ResourcesUtils.getColor(
                            binding.tvPreview.context,
                            R.color.preview_text_disabled
                    ) else ResourcesUtils.getColor(binding.tvPreview.context, R.color.preview_text)
            )

            binding.tvPreview.text = if (isLookClass) {
                binding.tvPreview.context?.getString(R.string.go_pre_classroom)
            } else {
                binding.tvPreview.context?.getString(R.string.go_preview)
            }

            binding.vgPreview.isClickable = !singleClass.isEvaluation

            // toPreview checks isEvaluation again, so an evaluation lesson only gets the toast
            // here.
            binding.vgPreview.setOnClickListener {
                UMAnalyticsHelper.reportEvent("TimeTable","我的课表-预习按钮点击")
                toPreview(singleClass, isLookClass)
            }

            // Logs the lesson id, then opens the classroom builder without the isParent and
            // popupHighLight flags that the preview path adds.
            binding.tvEnterClassroom.setOnClickListener {
                val param = Param()
                param.put("lessonid", singleClass.mLessonId)
                TKLog.logEvent("room_enter_click_reserve", param)

                UMAnalyticsHelper.reportEvent("TimeTable","我的课表-进入教室按钮点击")
                val startParam = Param()
                startParam.put("lessonId", singleClass.mLessonId)
                startParam.put("courseType", CourseType.kSingleClass.value)
                RouterConstants.openUrl(
                    context as Activity,
                    "/classroom/service/classroom/builder",
                    startParam
                )
            }

            // Parent check counts as on when the key was never stored, but only runs with an
            // Activity context. A dialog code of 0 sends the cancel and any other code drops it.
            // Both paths send the same route with the class's mStamp.
            binding.tvCancel.setOnClickListener {
                if (AppKeyValueStore.getBoolean("open_parent_check", true) && context is Activity) {
                    val dlg = ParentCheckDlg()
                    dlg.show(context as Activity, true) { code ->
                        if(code == 0){
                            val unScheduleParam = Param()
                            unScheduleParam.put("stamp", singleClass.mStamp)

                            clickListener?.onHalfClick(
                                "/reserve/cancel/official/kids/:stamp",
                                unScheduleParam,
                                "我的课表-取消预约点击"
                            )
                        }
                    }
                } else {
                    val unScheduleParam = Param()
                    unScheduleParam.put("stamp", singleClass.mStamp)

                    clickListener?.onHalfClick(
                        "/reserve/cancel/official/kids/:stamp",
                        unScheduleParam,
                        "我的课表-取消预约点击"
                    )
                }
            }

        } else if (binding is ItemPadAppointmentHeaderBinding) {
            // The adjust-plan click listener is set only when the row is visible.
            if (TextUtils.isEmpty(nextCoursePlanTitle)) {
                binding.vgNextCoursePlan.visibility = View.GONE
            } else {
                binding.vgNextCoursePlan.visibility = View.VISIBLE
                binding.tvNextCoursePlan.text = nextCoursePlanTitle
                binding.tvAdjustPlan.setOnClickListener {
                    val isOpenParentCheck = AppKeyValueStore.getBoolean("open_parent_check", true)
                    // disabledparentverify inverts the stored flag: 0 while the parent check is
                    // on, 1 while it is off.
                    clickListener?.onHalfClick(
                        RendaVelShareUrlSuffix.getBaseUrl(false) + "/main/preparation/setclassschedule?" +
                                "disabledparentverify=" + (if (isOpenParentCheck) 0 else 1), Param(),
                        "pad-卡片-调整课程进度"
                    )
                }
            }

            // The study-plan and schedule buttons are wired whether or not the plan row is shown.
            binding.tvStudyPlan.setOnClickListener {
                clickListener?.onHalfClick(
                    "/junior_appointment/parent/studyplan",
                    Param(),
                    "我的课表-固定预约点击"
                )
            }

            binding.tvScheduleCourse.setOnClickListener { startScheduleCourse() }
        } else if (binding is ItemPadAppointmentGetBinding) {
            binding.tvScheduleCourse.setOnClickListener { startScheduleCourse() }
        } else if (binding is ItemPadAppointmentTrialBinding) {
            // Trial hint mode is read app-wide on every bind, so the text follows the current mode
            // when the card is rebound.
            binding.tvTrialHint.text = if (AppInstanceHelper.getInstance().isTrialHintMode()){
                context?.getString(R.string.pad_appointment_trial_hint)
            } else {
                context?.getString(R.string.pad_appointment_trial)
            }
            binding.tvGetTrial.setOnClickListener {
                val freeTrialUrl = FreeTrialUrlProvider.getFreeTrialJuniorUrl(7)
                // Here a full URL is passed as the route, unlike the path-style routes used by the
                // other cards.
                clickListener?.onHalfClick(freeTrialUrl, Param(), "pad-试听卡片-点击领取")
            }
        }

        return true
    }

    /**
     * View type ids 1–4 plus the data marker for the "schedule a class" card, which shares value 3
     * with ITEM_APPOINTMENT.
     */
    companion object {
        const val ITEM_HEADER = 1
        const val ITEM_SINGLE_CLASS = 2
        const val ITEM_APPOINTMENT = 3
        const val ITEM_FREE_TRIAL = 4

        const val LOOK_CLASS_START_TIME_BEFORE_CLASS = 3
    }

}
