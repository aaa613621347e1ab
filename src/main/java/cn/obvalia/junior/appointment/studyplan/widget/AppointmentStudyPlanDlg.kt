package cn.obvalia.junior.appointment.studyplan.widget

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sunfusheng.marqueeview.MarqueeView
import com.obvalia.image.MemberInfo
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * The view fields are internal so the holders in this package can fill them. memberInfo and
 * startTimestamp are set from inside this module, before the holders read them.
 */
class AppointmentStudyPlanDlg protected constructor(): RendaVelDialog(null, 0) {
    internal var tvWeeklyTime: TextView? = null
    internal var tvTitle: TextView? = null
    internal var tvName: TextView? = null
    internal var tvSubtitle: TextView? = null
    internal var tvStartDate: TextView? = null
    internal var tvTime: TextView? = null

    internal var ivAvatar: ImageView? = null

    internal var marqueeView: MarqueeView<CharSequence>? = null

    internal var layoutTop: ConstraintLayout? = null
    internal var layoutBottom: ConstraintLayout? = null

    lateinit var memberInfo: MemberInfo
        internal set

    /**
     * Holds seconds, and the holders multiply it by 1000.
     */
    var startTimestamp: Long = 0
        internal set
}
