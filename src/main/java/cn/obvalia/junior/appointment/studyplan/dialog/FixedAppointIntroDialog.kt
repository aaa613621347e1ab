package cn.obvalia.junior.appointment.studyplan.dialog

import android.app.Activity
import android.app.AlertDialog
import cn.obvalia.junior.appointment.R

/**
 * Tells the parent what a fixed class is; opened from the study-plan list's intro link.
 */
class FixedAppointIntroDialog(private val activity: Activity) {

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.fixed_appoint_intro_title)
            .setMessage(R.string.fixed_appoint_intro_message)
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
    }
}
