/*
 * Gives the holder one fixed set of view fields, whichever of the six generated bindings was
 * inflated. Each constructor copies only the views its layout provides and leaves the rest null.
 * That is why every use in the holder goes through a null check. root is assigned in every
 * constructor.
 */
package cn.obvalia.junior.afterclass.order.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordGlobalBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordPadBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordSingaporeBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordSinologyBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordTrainingBinding
import com.obvalia.talk.baseui.widgets.CornerImageView

class JuniorViceCourseOrderHolderBinding {
    /**
     * Set only for the default, pad, global and Singapore layouts, so only those rows get a
     * shadow.
     */
    var viceCourseContainer: View? = null
    /**
     * Present only in the default and pad layouts. In every other layout there is no cover image
     * and no cover click.
     */
    var ivViceCourseRecordCover: CornerImageView? = null
    var tvViceCourseRecordTime: TextView? = null
    var tvViceCourseRecordTips: TextView? = null
    /**
     * Missing in the default layout, so its rows show no course title.
     */
    var tvCourseTitle: TextView? = null
    /**
     * Set for the global, Singapore, Sinology and training layouts, but not for default or pad.
     */
    var tvLessonTitle: TextView? = null
    /**
     * Every constructor assigns this, so reading itemView never hits an uninitialized lateinit.
     */
    lateinit var root: View
    /**
     * Null only for the training layout, which therefore has no report button.
     */
    var tvReport: TextView? = null
    /**
     * Provided only by the Singapore, Sinology and training layouts.
     */
    var teacherAvatar: ImageView? = null

    /**
     * The default layout has no titles and no avatar.
     */
    constructor(binding: AfterClassItemViceCourseRecordBinding) {
        viceCourseContainer = binding.viceCourseContainer
        ivViceCourseRecordCover = binding.ivViceCourseRecordCover
        tvViceCourseRecordTime = binding.tvViceCourseRecordTime
        tvViceCourseRecordTips = binding.tvViceCourseRecordTips
        tvReport = binding.tvReport
        root = binding.root
    }

    constructor(binding: AfterClassItemViceCourseRecordPadBinding) {
        viceCourseContainer = binding.viceCourseContainer
        ivViceCourseRecordCover = binding.ivViceCourseRecordCover
        tvViceCourseRecordTime = binding.tvViceCourseRecordTime
        tvViceCourseRecordTips = binding.tvViceCourseRecordTips
        tvCourseTitle = binding.tvCourseTitle
        tvReport = binding.tvReport
        root = binding.root
    }

    constructor(binding: AfterClassItemViceCourseRecordGlobalBinding) {
        viceCourseContainer = binding.viceCourseContainer
        tvViceCourseRecordTime = binding.tvViceCourseRecordTime
        tvViceCourseRecordTips = binding.tvViceCourseRecordTips
        tvReport = binding.tvReport
        root = binding.root
        tvCourseTitle = binding.tvCourseTitle
        tvLessonTitle = binding.tvLessonTitle
    }

    constructor(binding: AfterClassItemViceCourseRecordSingaporeBinding) {
        viceCourseContainer = binding.viceCourseContainer
        tvViceCourseRecordTime = binding.tvViceCourseRecordTime
        tvViceCourseRecordTips = binding.tvViceCourseRecordTips
        tvReport = binding.tvReport
        root = binding.root
        tvCourseTitle = binding.tvCourseTitle
        tvLessonTitle = binding.tvLessonTitle
        teacherAvatar = binding.teacherAvatar
    }

    constructor(binding: AfterClassItemViceCourseRecordSinologyBinding) {
        tvViceCourseRecordTime = binding.tvViceCourseRecordTime
        tvViceCourseRecordTips = binding.tvViceCourseRecordTips
        tvReport = binding.tvReport
        root = binding.root
        tvCourseTitle = binding.tvCourseTitle
        tvLessonTitle = binding.tvLessonTitle
        teacherAvatar = binding.teacherAvatar
    }

    /**
     * The training layout maps the fewest views: no container, cover or report button.
     */
    constructor(binding: AfterClassItemViceCourseRecordTrainingBinding) {
        tvViceCourseRecordTime = binding.tvViceCourseRecordTime
        tvViceCourseRecordTips = binding.tvViceCourseRecordTips
        root = binding.root
        tvCourseTitle = binding.tvCourseTitle
        tvLessonTitle = binding.tvLessonTitle
        teacherAvatar = binding.teacherAvatar
    }
}
