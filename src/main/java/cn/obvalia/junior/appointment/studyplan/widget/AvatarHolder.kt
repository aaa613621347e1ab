/*
 * Loads the shared dialog member's avatar URL as a circular image into the held ImageView, passing
 * R.drawable.M to the loader as well.
 */
package cn.obvalia.junior.appointment.studyplan.widget

import android.widget.ImageView
import cn.obvalia.junior.appointment.R
import com.obvalia.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class AvatarHolder protected constructor(): RendaVelDialog.Companion.ViewHolder<ImageView>(0) {
    /**
     * This field and the dialog's memberInfo must both be set before onGetView runs, or lateinit
     * access throws.
     */
    lateinit var dlg: AppointmentStudyPlanDlg

    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
        ImageLoadUtil.getImageLoader().displayCircleImage(dlg.memberInfo.getAvatarUrl(), view, R.drawable.M)
    }
}
