/*
 * Collects a written reason for cancelling one reservation, which is identified by the teacher id,
 * student id and stamp passed through open(), and reports back to the caller as an activity
 * result. The confirm button checks the reason, then calls
 * CancelAppointmentOperation.cancelReserve with the text and the checkbox state. On success it
 * sets RESULT_OK and finishes, otherwise it shows the error message. Parent builds enforce a
 * minimum word count and show the checkbox, while other builds hide it.
 */
package cn.obvalia.junior.appointment.cancel

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ActivityCancelFreetalkReasonBinding
import cn.obvalia.junior.appointment.operation.CancelAppointmentOperation

import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.FormatUtils
import com.obvalia.utils.dialog.SDAlertDlg

@StabilityInferred(parameters = 0)
class CancelFreeTalkReasonActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityCancelFreetalkReasonBinding>() {

    private var teacherId: Long = 0
    private var studentId: Long = 0
    private var stamp: Long = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_cancel_freetalk_reason
    }

    companion object {

        private const val TEACHER_ID = "teacher_id"
        private const val STUDENT_ID = "student_id"
        private const val STAMP = "stamp"

        //学生取消课程 家长端 理由要求不能小于30字
        private const val  kCancelReasonMinSentenceWords = 30

        /**
         * The opener gets RESULT_OK for requestCode only after a successful cancellation.
         */
        fun open(context: Activity, teacherId: Long,
                 stamp: Long, studentId: Long, requestCode: Int) {
            val intent = Intent(context, CancelFreeTalkReasonActivity::class.java)
            intent.putExtra(TEACHER_ID, teacherId)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(STAMP, stamp)
            context.startActivityForResult(intent, requestCode)
        }
    }


    override fun initData(): Boolean {
        teacherId = intent.getLongExtra(TEACHER_ID, 0)
        studentId = intent.getLongExtra(STUDENT_ID, 0)
        stamp = intent.getLongExtra(STAMP, 0)

        // A missing extra reads as 0, which makes the product 0 and this return false.
        return teacherId * studentId * stamp != 0L
    }

    override fun initViews() {
        // Outside parent builds the checkbox is unchecked and hidden, so cancelReserve receives
        // false there.
        if (!BaseApp.isParentBuild()) {
            mBindingView.checkbox.isChecked = false
            mBindingView.checkbox.visibility = View.GONE
        }
    }

    override fun registerListeners() {
        mBindingView.btnConfirm.setOnClickListener {

            if (TextUtils.isEmpty(mBindingView.etReason.text)) {
                RendavelToastUtils.showLENGTH_LONG(resources.getString(R.string.cancel_reason_empty))
                return@setOnClickListener
            }

            if (BaseApp.isParentBuild()) {
                // Example: a reason counted as 12 words fails the check, and the toast is
                // formatted with 30 - 12 = 18.
                val sentenceCount = FormatUtils.countWords(mBindingView.etReason.text)
                if (sentenceCount < kCancelReasonMinSentenceWords) {
                    RendavelToastUtils.showLENGTH_LONG(
                        resources.getString(
                            R.string.cancel_reason_too_short,
                            kCancelReasonMinSentenceWords - sentenceCount
                        )
                    )
                    return@setOnClickListener
                }
            }

            // Success sets RESULT_OK for the opener and closes the screen. Failure keeps the
            // screen and the typed text, so the user can try again.
            CancelAppointmentOperation.cancelReserve(this, teacherId,
                stamp, studentId, mBindingView.etReason.text.toString(),
                mBindingView.checkbox.isChecked
            ) {
                val reveal = it.result
                if (reveal.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else
                    RendavelToastUtils.showLENGTH_SHORT(reveal.errorMessage())
            }

        }

    }

    /**
     * Back first closes any dialog already showing. If the reason has text, it asks for
     * confirmation and finishes only when confirmed. With an empty reason it returns false,
     * leaving the back press unhandled here.
     */
    override fun onBackNavigationRequested(): Boolean {
        if (SDAlertDlg.dismissIfShowing(this)) {
            return true
        }
        if (!TextUtils.isEmpty(mBindingView.etReason.text)) {
            SDAlertDlg.showConfirmDialog(getString(R.string.cancel_reason_quit_message), getString(R.string.cancel_reason_quit_confirm), this) {
                if (it) {
                    finish()
                }
            }

            return true
        }

        return false

    }

}
