/*
 * Shows the shared dialog member's display name in the held TextView; dlg and its memberInfo must
 * be set first, since both are lateinit.
 */
package cn.obvalia.junior.appointment.studyplan.widget

import android.widget.TextView
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class MemberNameHolder protected constructor(): RendaVelDialog.Companion.ViewHolder<TextView>(0) {

    lateinit var dlg: AppointmentStudyPlanDlg

    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
        view.text = dlg.memberInfo.getDisplayName()
    }
}
