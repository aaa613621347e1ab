/*
 * Wraps the data binding of one of six appointment list item layouts and copies that layout's
 * child views into one shared set of nullable fields, so setter classes such as CourseClassSetter
 * can fill any variant in the same way. getInstance inflates the layout, and the init block checks
 * the concrete binding type and calls the matching parse overload. Each overload copies only the
 * views its layout has. Any field it does not set stays null, so callers reach every view through
 * safe calls. The binding object itself is not kept; only the copied view references live on.
 */
package cn.obvalia.junior.appointment.item_setter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import cn.obvalia.junior.appointment.databinding.ViewItemAppointmentListCustomerBinding
import cn.obvalia.junior.appointment.databinding.ViewItemAppointmentListJuniorBinding
import cn.obvalia.junior.appointment.databinding.ViewItemAppointmentListJuniorGlobalBinding
import cn.obvalia.junior.appointment.databinding.ViewItemAppointmentListJuniorSingaporeBinding
import cn.obvalia.junior.appointment.databinding.ViewItemAppointmentListJuniorSinologyBinding
import cn.obvalia.junior.appointment.databinding.ViewItemAppointmentListJuniorTrainingBinding

import com.obvalia.talk.baseui.widgets.CornerImageView

/**
 * The constructor is private, so getInstance is the only way to build a holder, and every holder
 * starts with all view fields null before init runs.
 */
class AppointmentViewItemHolder private constructor(dataBinding: ViewDataBinding) {

    /**
     * Root of the inflated binding; CourseClassSetter uses it as the click target for the whole
     * row.
     */
    var rootView: View? = null
    var textAppointmentTime: TextView? = null
    var layoutAppointmentTime: ViewGroup? = null
    var textUserName: TextView? = null
    var textCourseName: TextView? = null
    var textLessonTitle: TextView? = null
    var textOfficial: TextView? = null
    var imgCancel: View? = null
    var textPreview: TextView? = null
    var tvEvaluation: TextView? = null
    var textEnter: TextView? = null
    var imgAvatar: ImageView? = null
    var clContainer: View? = null
    var ivCourseRecordCover: CornerImageView? = null
    var tvNearAlert: View? = null
    var aiEntrance: TextView? = null
    var textCourseLabel: TextView? = null

    companion object {

        /**
         * Inflates with attachToParent set to false, so the parent only supplies layout params and
         * the caller decides when the returned root joins a view tree.
         */
        fun getInstance(
            context: Context,
            @LayoutRes layoutId: Int,
            parent: ViewGroup
        ): AppointmentViewItemHolder {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(context),
                layoutId, parent, false
            )
            return AppointmentViewItemHolder(binding)
        }
    }

    // Each layout variant exposes its own subset of views
    init {
        // Smart casts pick the parse overload that matches the binding's runtime type. There is no
        // else branch, so a binding of any other type leaves every field null, including rootView.
        when (dataBinding) {
            is ViewItemAppointmentListCustomerBinding -> {
                parse(dataBinding)
            }
            is ViewItemAppointmentListJuniorBinding -> {
                parse(dataBinding)
            }
            is ViewItemAppointmentListJuniorGlobalBinding -> {
                parse(dataBinding)
            }
            is ViewItemAppointmentListJuniorSingaporeBinding -> {
                parse(dataBinding)
            }
            is ViewItemAppointmentListJuniorSinologyBinding -> {
                parse(dataBinding)
            }
            is ViewItemAppointmentListJuniorTrainingBinding -> {
                parse(dataBinding)
            }
        }
    }

    /**
     * This is the only layout that gives textOfficial a view. It never sets layoutAppointmentTime,
     * aiEntrance or textCourseLabel, so these keep their null defaults.
     */
    fun parse(dataBinding: ViewItemAppointmentListCustomerBinding) {
        textAppointmentTime = dataBinding.textAppointmentTime
        textUserName = dataBinding.textUserName
        textCourseName = dataBinding.textCourseName
        textLessonTitle = dataBinding.textLessonTitle
        textOfficial = dataBinding.textOfficial
        imgCancel = dataBinding.imgCancel
        textPreview = dataBinding.textPreview
        tvEvaluation = dataBinding.tvEvaluation
        textEnter = dataBinding.textEnter
        imgAvatar = dataBinding.imgAvatar
        rootView = dataBinding.root
        clContainer = null
        ivCourseRecordCover = null
        tvNearAlert = null
    }

    /**
     * This is the only layout that gives layoutAppointmentTime a view. It is also one of two that
     * set textCourseLabel and one of three that set aiEntrance; the record cover and near-alert
     * views stay null.
     */
    fun parse(dataBinding: ViewItemAppointmentListJuniorBinding) {
        textAppointmentTime = dataBinding.textAppointmentTime
        layoutAppointmentTime = dataBinding.layoutAppointmentTime
        textUserName = dataBinding.textUserName
        textCourseName = dataBinding.textCourseName
        textLessonTitle = dataBinding.textLessonTitle
        imgCancel = dataBinding.imgCancel
        textPreview = dataBinding.textPreview
        tvEvaluation = dataBinding.tvEvaluation
        textEnter = dataBinding.textEnter
        imgAvatar = dataBinding.imgAvatar
        rootView = dataBinding.root
        clContainer = dataBinding.clContainer
        aiEntrance = dataBinding.aiEntrance
        textCourseLabel = dataBinding.textCourseLabel
        ivCourseRecordCover = null
        tvNearAlert = null
    }

    /**
     * This is the only layout that fills ivCourseRecordCover. It has no user-name view, so
     * textUserName stays null and CourseClassSetter's name updates do nothing here.
     */
    fun parse(dataBinding: ViewItemAppointmentListJuniorGlobalBinding) {
        textAppointmentTime = dataBinding.textAppointmentTime
        textCourseName = dataBinding.textCourseName
        textLessonTitle = dataBinding.textLessonTitle
        textOfficial = null
        imgCancel = dataBinding.imgCancel
        textPreview = dataBinding.textPreview
        tvEvaluation = dataBinding.tvEvaluation
        textEnter = dataBinding.textEnter
        imgAvatar = dataBinding.imgAvatar
        rootView = dataBinding.root
        clContainer = dataBinding.clContainer
        ivCourseRecordCover = dataBinding.ivCourseRecordCover
        tvNearAlert = dataBinding.tvNearAlert
        aiEntrance = dataBinding.aiEntrance
    }

    /**
     * Same set of views as the global layout except the record cover, which is null here.
     */
    fun parse(dataBinding: ViewItemAppointmentListJuniorSingaporeBinding) {
        textAppointmentTime = dataBinding.textAppointmentTime
        textCourseName = dataBinding.textCourseName
        textLessonTitle = dataBinding.textLessonTitle
        textOfficial = null
        imgCancel = dataBinding.imgCancel
        textPreview = dataBinding.textPreview
        tvEvaluation = dataBinding.tvEvaluation
        textEnter = dataBinding.textEnter
        imgAvatar = dataBinding.imgAvatar
        rootView = dataBinding.root
        clContainer = dataBinding.clContainer
        ivCourseRecordCover = null
        tvNearAlert = dataBinding.tvNearAlert
        aiEntrance = dataBinding.aiEntrance
    }

    /**
     * This layout has no container, record cover or AI entrance. It does carry the near-alert view
     * and the course label.
     */
    fun parse(dataBinding: ViewItemAppointmentListJuniorSinologyBinding) {
        textAppointmentTime = dataBinding.textAppointmentTime
        textCourseName = dataBinding.textCourseName
        textLessonTitle = dataBinding.textLessonTitle
        textOfficial = null
        imgCancel = dataBinding.imgCancel
        textPreview = dataBinding.textPreview
        tvEvaluation = dataBinding.tvEvaluation
        textEnter = dataBinding.textEnter
        imgAvatar = dataBinding.imgAvatar
        rootView = dataBinding.root
        clContainer = null
        ivCourseRecordCover = null
        tvNearAlert = dataBinding.tvNearAlert
        textCourseLabel = dataBinding.textCourseLabel
    }

    /**
     * Copies only the views shared by every layout plus textUserName. The other fields are left
     * untouched and so stay null from construction.
     */
    fun parse(dataBinding: ViewItemAppointmentListJuniorTrainingBinding) {
        textAppointmentTime = dataBinding.textAppointmentTime
        textUserName = dataBinding.textUserName
        textCourseName = dataBinding.textCourseName
        textLessonTitle = dataBinding.textLessonTitle
        imgCancel = dataBinding.imgCancel
        textPreview = dataBinding.textPreview
        tvEvaluation = dataBinding.tvEvaluation
        textEnter = dataBinding.textEnter
        imgAvatar = dataBinding.imgAvatar
        rootView = dataBinding.root
    }
}
