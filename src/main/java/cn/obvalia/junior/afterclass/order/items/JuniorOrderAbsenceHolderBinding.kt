/*
 * Adapts six generated view-binding types for an absence-record list item into one holder, so
 * callers can fill the item without knowing which layout variant was inflated. Each constructor
 * copies a subset of its binding's views into matching nullable fields and always sets root. A
 * field that a variant does not assign stays null, so callers must null-check each one before use.
 * Only the Global variant sets aiEntrance, and only the Pad variant sets ivCoursePicture and
 * tvCourseTitle.
 */
package cn.obvalia.junior.afterclass.order.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred

import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordGlobalBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordPadBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSingaporeBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSinologyBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordTrainingBinding

@StabilityInferred(parameters = 0)
class JuniorOrderAbsenceHolderBinding {
    /**
     * Non-null and assigned in every constructor, so it is the one view callers can use without a
     * check.
     */
    var root: View
    /**
     * Set by the default, Singapore and Global constructors; null for Sinology, Training and Pad.
     */
    var absenceCourseContainer: View? = null
    /**
     * Assigned by all six constructors, together with tvViceCourseRecordTips.
     */
    var tvViceCourseRecordTime: TextView? = null
    var tvViceCourseRecordTips: TextView? = null
    /**
     * Like llButtonsContainer and tvHomework, set only by the default and Singapore constructors.
     */
    var llReviewContainer: View? = null
    var llButtonsContainer: View? = null
    var tvHomework: TextView? = null
    /**
     * Set by every constructor except the Pad one.
     */
    var teacherAvatar: ImageView? = null
    var aiEntrance: TextView? = null

    var ivCoursePicture: ImageView? = null
    var tvCourseTitle: TextView? = null

    constructor(binding: AfterClassItemAbsenceRecordBinding) {
        absenceCourseContainer = binding.b
        tvViceCourseRecordTime = binding.h
        tvViceCourseRecordTips = binding.i
        llReviewContainer = binding.d
        llButtonsContainer = binding.c
        tvHomework = binding.g
        teacherAvatar = binding.e
        root = binding.root
    }

    constructor(binding: AfterClassItemAbsenceRecordSingaporeBinding) {
        absenceCourseContainer = binding.b
        tvViceCourseRecordTime = binding.h
        tvViceCourseRecordTips = binding.i
        // Same targets as the default constructor, but this binding exposes the review, button and
        // avatar views under different field names, so the two mappings cannot be swapped.
        llReviewContainer = binding.e
        llButtonsContainer = binding.d
        tvHomework = binding.g
        teacherAvatar = binding.f
        root = binding.root
    }

    constructor(binding: AfterClassItemAbsenceRecordGlobalBinding) {
        absenceCourseContainer = binding.b
        tvViceCourseRecordTime = binding.f
        tvViceCourseRecordTips = binding.g
        aiEntrance = binding.c
        teacherAvatar = binding.e
        root = binding.root
    }

    constructor(binding: AfterClassItemAbsenceRecordSinologyBinding) {
        tvViceCourseRecordTime = binding.c
        tvViceCourseRecordTips = binding.d
        teacherAvatar = binding.b
        root = binding.root
    }

    constructor(binding: AfterClassItemAbsenceRecordTrainingBinding) {
        tvViceCourseRecordTime = binding.d
        tvViceCourseRecordTips = binding.e
        teacherAvatar = binding.b
        root = binding.root
    }

    constructor(binding: AfterClassItemAbsenceRecordPadBinding) {
        tvViceCourseRecordTime = binding.h
        tvViceCourseRecordTips = binding.i
        tvCourseTitle = binding.g
        ivCoursePicture = binding.d
        root = binding.root
    }
}
