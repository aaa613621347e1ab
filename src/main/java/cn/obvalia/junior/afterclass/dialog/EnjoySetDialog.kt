package cn.obvalia.junior.afterclass.dialog

import android.app.Activity
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import cn.obvalia.junior.afterclass.R

import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * The after-class satisfaction dialog: the parent rates the teacher and the courseware (1 to 5)
 * and may give a reason. The callback gets (confirmed, teacher rating, courseware rating, reason);
 * closing the dialog reports confirmed = false.
 */
object EnjoySetDialog {

    fun show(
        activity: Activity?, lessonId: Long, roomId: Long,
        onResult: (confirmed: Boolean, rate: Int, cRate: Int, reason: String) -> Unit
    ) {
        if (activity == null || activity.isFinishing) {
            onResult(false, 0, 0, "")
            return
        }
        object : RendaVelDialog(activity, R.layout.junior_afterclass_enjoy_set_dialog) {}
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.enjoy_set_close) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        onResult(false, 0, 0, "")
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.enjoy_set_confirm) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.setOnClickListener {
                        val rate = dialog?.findViewById<RatingBar>(R.id.enjoy_set_teacher_rating)?.rating?.toInt() ?: 0
                        val cRate = dialog?.findViewById<RatingBar>(R.id.enjoy_set_courseware_rating)?.rating?.toInt() ?: 0
                        // Both ratings are needed before the answer is sent.
                        if (rate == 0 || cRate == 0) {
                            return@setOnClickListener
                        }
                        val reason = dialog?.findViewById<EditText>(R.id.enjoy_set_reason)?.text?.toString() ?: ""
                        dialog?.dismiss(true)
                        onResult(true, rate, cRate, reason)
                    }
                }
            })
            .show()
    }
}
