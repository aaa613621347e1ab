/*
 * Fills the study plan dialog's view fields by looking each one up in the passed dialog, and makes
 * the held view dismiss that dialog when clicked. If dialog is null, every field is set to null.
 */
package cn.obvalia.junior.appointment.studyplan.widget

import android.view.View
import cn.obvalia.junior.appointment.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class DialogViewsHolder protected constructor(): RendaVelDialog.Companion.ViewHolder<View>(0) {
    lateinit var dlg: AppointmentStudyPlanDlg

    override fun onGetView(dialog: RendaVelDialog?, view: View) {
        dlg.tvTitle = dialog?.findViewById(R.id.M3)
        dlg.tvWeeklyTime = dialog?.findViewById(R.id.S2)
        dlg.tvName = dialog?.findViewById(R.id.u2)
        dlg.tvStartDate = dialog?.findViewById(R.id.N3)
        dlg.tvSubtitle = dialog?.findViewById(R.id.I3)
        dlg.tvTime = dialog?.findViewById(R.id.J3)
        dlg.ivAvatar = dialog?.findViewById(R.id.L0)
        dlg.layoutTop = dialog?.findViewById(R.id.r)
        dlg.layoutBottom = dialog?.findViewById(R.id.o)
        dlg.marqueeView = dialog?.findViewById(R.id.z2)
        // Capturing dlg here keeps the listener tied to this dialog even if dlg is reassigned
        // later.
        val targetDlg = dlg
        view.setOnClickListener { onCloseClick(targetDlg, it) }
    }

   private fun onCloseClick(dlg: AppointmentStudyPlanDlg, view: View) {
       dlg.dismiss(false)
    }
}
