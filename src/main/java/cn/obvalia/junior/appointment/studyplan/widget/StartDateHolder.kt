/*
 * Shows a start date one week after the dialog's startTimestamp, which is in seconds.
 */
package cn.obvalia.junior.appointment.studyplan.widget

import android.widget.TextView
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.TimeUtil

class StartDateHolder protected constructor(): RendaVelDialog.Companion.ViewHolder<TextView>(0) {
    lateinit var dlg: AppointmentStudyPlanDlg

    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
        // 起始时间往后推一周
        val startDate = dlg.startTimestamp * 1000 + 604800000
        view.text = TimeUtil.formatTime(startDate, "（yyyy.MM.dd开始）")
    }
}
