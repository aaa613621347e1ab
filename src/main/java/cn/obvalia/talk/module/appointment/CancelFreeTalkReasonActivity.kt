/*
 * Collects a written reason for cancelling a free talk and submits the cancellation. A caller
 * launches the screen with start and waits for a result, passing the teacher id, student id and
 * stamp as extras. initData reads those extras back, and the views are then bound. The confirm
 * listener checks the text before calling AppointmentHelper.cancelFreeTalk. On a successful
 * response the screen returns RESULT_OK and closes; on failure it shows the response message and
 * stays open.
 */
package cn.obvalia.talk.module.appointment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.obvalia.talk.module.appointment.operation.AppointmentHelper
import cn.obvalia.talk.module.base.BaseActivity
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.utils.StringUtil
import com.obvalia.utils.toast.ToastUtil
import net.http.task.DownloadCallback
import talk.res.common.R

class CancelFreeTalkReasonActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones read in initData. requestCode comes back
         * to the caller's onActivityResult so it can tell this result apart.
         */
        fun start(activity: Activity, teacherId: Long, stamp: Long, studentId: Long, requestCode: Int) {
            val intent = Intent(activity, CancelFreeTalkReasonActivity::class.java)
            intent.putExtra("teacher_id", teacherId)
            intent.putExtra("student_id", studentId)
            intent.putExtra("stamp", stamp)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var commentEditText: EditText
    private lateinit var confirmButton: Button
    private lateinit var promptView: TextView
    private lateinit var closeScheduleCheckBox: CheckBox

    /**
     * These stay 0 when an extra is missing, because 0 is the default that initData passes to
     * getLongExtra.
     */
    private var teacherId: Long = 0
    private var studentId: Long = 0
    private var stamp: Long = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_cancel_freetalk_reason
    }

    override fun onBackPressed() {
        // The dialog only appears once something has been typed. Answering no keeps the activity
        // and its text as they are.
        if (!TextUtils.isEmpty(commentEditText.text)) {
            AlertDialogUtil.showAlertDialog(getString(R.string.prompt), getString(R.string.appointment_cancel_return), this,
                    object : AlertDialogUtil.OnAlertDialogClickListener {
                        override fun onAlertDlgClicked(isYes: Boolean) {
                            if (isYes) {
                                finish()
                            }
                        }

                    })
        } else {
            super.onBackPressed()
        }
    }

    override fun initData(): Boolean {
        teacherId = intent.getLongExtra("teacher_id", 0)
        studentId = intent.getLongExtra("student_id", 0)
        stamp = intent.getLongExtra("stamp", 0)
        // All three extras are required
        return teacherId * studentId * stamp != 0L
    }

    override fun getViews() {
        commentEditText = findViewById(R.id.etComment) as EditText
        confirmButton = findViewById(R.id.bnConfirm) as Button
        promptView = findViewById(R.id.tvPrompt) as TextView
        closeScheduleCheckBox = findViewById(R.id.cbCloseSchedule) as CheckBox
    }

    override fun initViews() {
        // Non-servicers never see the checkbox, and it is forced unchecked, so the cancel request
        // always sends false for them.
        if (!BaseApp.isServicer()) {
            closeScheduleCheckBox.isChecked = false
            closeScheduleCheckBox.visibility = View.GONE
        }
    }

    override fun registerListeners() {
        confirmButton.setOnClickListener(object: View.OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.track(v)
                if (TextUtils.isEmpty(commentEditText.text)) {
                    ToastUtil.show(getString(R.string.cancel_appointment_reason_hint))
                } else {
                    // Servicers have to give a reason of at least 30
                    if (BaseApp.isServicer()) {
                        val count = StringUtil.countLength(commentEditText.text)
                        // For example, a count of 12 shows a tip asking for 18 more and returns
                        // before any request is sent.
                        if (count < 30) {
                            ToastUtil.show(getString(R.string.cancel_appointment_reason_hint_count_tip, 30 - count))
                            return
                        }
                    }

                    // The trimmed-free text goes out exactly as typed, and the checkbox state is
                    // passed along with it.
                    AppointmentHelper.cancelFreeTalk(this@CancelFreeTalkReasonActivity, teacherId, stamp, studentId, commentEditText.text.toString(), closeScheduleCheckBox.isChecked, object: DownloadCallback.OnTaskFinishListener {
                        override fun onTaskFinish(task: DownloadCallback) {
                            val hr = task.response
                            if (hr.success) {
                                // The result is set before finish so that the launching activity
                                // receives RESULT_OK.
                                setResult(RESULT_OK)
                                finish()
                            } else {
                                // The activity stays open, so the user can edit the reason and
                                // confirm again.
                                ToastUtil.showError(hr.message())
                            }
                        }

                    })
                }
            }
        })
    }
}
