/*
 * Gathers the views of three appointment-list header layouts (junior, training and junior global)
 * into one set of fields, so code that fills a header can work with whichever binding was
 * inflated. Each constructor copies views from its binding and from the course-plan layout nested
 * in it as includeCoursePlan. Fields a layout does not provide are set to null. All fields are
 * vals fixed at construction, so nothing is read from the binding again later. Non-null fields are
 * filled by every variant, while nullable ones must be null-checked by callers.
 */
package cn.obvalia.junior.appointment.header

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorBinding
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorGlobalBinding
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderTrainingBinding

/**
 * With no primary constructor, Kotlin requires each constructor to assign every val exactly once,
 * so a new field must be assigned in all three constructors.
 */
class BaseJuniorAppointmentHeader {

    /**
     * tvHeaderText, tvEmptyPrompt, ivEmptyPhoto and layoutHeaderText are non-null because every
     * constructor finds them in its layout.
     */
    val tvHeaderText: TextView
    val llEmptyAppointment: View?
    val tvEmptyPrompt: TextView
    val ivEmptyPhoto: ImageView
    val tvStartFreeTrial: TextView?
    val tvAppointmentRecord: TextView?
    val clEmptyFreeTrial: ConstraintLayout?
    val groupHeader: Group?
    val tvStartAppointment: TextView?

    val appointmentFavouriteContainer: View?
    val tvNextCoursePlan: TextView?
    val tvAdjustProgress: TextView?
    val llAppointmentClassesSingle: ViewGroup?
    val llAppointmentClassesFix: ViewGroup?
    val coursePlanCard: View?
    val layoutHeaderText: View
    val tvAppointmentFix: TextView?
    val textAppointFavouriteSetting: TextView?

    constructor(dataBinding: AppointmentAppointmentListHeaderJuniorBinding) {
        // In the junior layout the header text, empty-state views and layoutHeaderText come from
        // the outer binding, and the course-plan views come from the nested one.
        tvHeaderText = dataBinding.tvHeaderText
        llEmptyAppointment = dataBinding.llEmptyAppointment
        tvEmptyPrompt = dataBinding.tvEmptyPrompt
        ivEmptyPhoto = dataBinding.ivEmptyPhoto
        tvStartFreeTrial = dataBinding.tvStartFreeTrial
        // The junior layout has no appointment-record entry, so only the global variant fills
        // tvAppointmentRecord.
        tvAppointmentRecord = null
        clEmptyFreeTrial = null
        groupHeader = null
        tvStartAppointment = null

        val appointmentListHeaderJuniorCoursePlanBinding = dataBinding.includeCoursePlan
        appointmentFavouriteContainer = appointmentListHeaderJuniorCoursePlanBinding.appointmentFavouriteContainer
        tvNextCoursePlan = appointmentListHeaderJuniorCoursePlanBinding.tvNextCoursePlan
        tvAdjustProgress = appointmentListHeaderJuniorCoursePlanBinding.tvAdjustProgress
        llAppointmentClassesSingle = appointmentListHeaderJuniorCoursePlanBinding.llAppointmentClassesSingle
        llAppointmentClassesFix = appointmentListHeaderJuniorCoursePlanBinding.llAppointmentClassesFix
        coursePlanCard = appointmentListHeaderJuniorCoursePlanBinding.coursePlanCard
        layoutHeaderText = dataBinding.layoutHeaderText
        tvAppointmentFix = appointmentListHeaderJuniorCoursePlanBinding.tvAppointmentFix
        textAppointFavouriteSetting = appointmentListHeaderJuniorCoursePlanBinding.textAppointFavouriteSetting
    }

    /**
     * Unlike the other two variants, the training layout places tvHeaderText and layoutHeaderText
     * inside the nested course-plan binding rather than the outer one.
     */
    constructor(dataBinding: AppointmentAppointmentListHeaderTrainingBinding) {
        tvAppointmentRecord = null
        clEmptyFreeTrial = null
        groupHeader = null
        tvStartAppointment = null

        val appointmentListHeaderTrainingCoursePlanBinding = dataBinding.includeCoursePlan
        tvAppointmentFix = appointmentListHeaderTrainingCoursePlanBinding.tvAppointmentFix
        tvHeaderText = appointmentListHeaderTrainingCoursePlanBinding.tvHeaderText
        llEmptyAppointment = dataBinding.llEmptyAppointment
        tvEmptyPrompt = dataBinding.tvEmptyPrompt
        ivEmptyPhoto = dataBinding.ivEmptyPhoto
        tvStartFreeTrial = dataBinding.tvStartFreeTrial

        appointmentFavouriteContainer = appointmentListHeaderTrainingCoursePlanBinding.appointmentFavouriteContainer
        tvNextCoursePlan = appointmentListHeaderTrainingCoursePlanBinding.tvNextCoursePlan
        tvAdjustProgress = appointmentListHeaderTrainingCoursePlanBinding.tvAdjustProgress
        llAppointmentClassesSingle = appointmentListHeaderTrainingCoursePlanBinding.llAppointmentClassesSingle
        llAppointmentClassesFix = appointmentListHeaderTrainingCoursePlanBinding.llAppointmentClassesFix
        coursePlanCard = appointmentListHeaderTrainingCoursePlanBinding.coursePlanCard
        layoutHeaderText = appointmentListHeaderTrainingCoursePlanBinding.layoutHeaderText
        textAppointFavouriteSetting = appointmentListHeaderTrainingCoursePlanBinding.textAppointFavouriteSetting
    }

    /**
     * The global variant is the only one that sets tvAppointmentRecord from its binding.
     */
    constructor(dataBinding: AppointmentAppointmentListHeaderJuniorGlobalBinding) {
        tvHeaderText = dataBinding.tvHeaderText
        llEmptyAppointment = dataBinding.llEmptyAppointment
        tvEmptyPrompt = dataBinding.tvEmptyPrompt
        ivEmptyPhoto = dataBinding.ivEmptyPhoto
        tvStartFreeTrial = dataBinding.tvStartFreeTrial
        tvAppointmentRecord = dataBinding.tvAppointmentRecord
        clEmptyFreeTrial = null
        groupHeader = null
        tvStartAppointment = null

        // The global variant sets no fixed-appointment text or favourite container, so code that
        // handles these must allow null here.
        tvAppointmentFix = null
        appointmentFavouriteContainer = null

        val appointmentListHeaderJuniorGlobalCoursePlanBinding = dataBinding.includeCoursePlan
        tvNextCoursePlan = appointmentListHeaderJuniorGlobalCoursePlanBinding.tvNextCoursePlan
        tvAdjustProgress = appointmentListHeaderJuniorGlobalCoursePlanBinding.tvAdjustProgress
        llAppointmentClassesSingle = appointmentListHeaderJuniorGlobalCoursePlanBinding.llAppointmentClassesSingle
        llAppointmentClassesFix = appointmentListHeaderJuniorGlobalCoursePlanBinding.llAppointmentClassesFix
        coursePlanCard = appointmentListHeaderJuniorGlobalCoursePlanBinding.coursePlanCard
        textAppointFavouriteSetting = appointmentListHeaderJuniorGlobalCoursePlanBinding.textAppointFavouriteSetting
        layoutHeaderText = dataBinding.layoutHeaderText
    }
}
