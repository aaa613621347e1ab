/*
 * Runs account cancellation. Opening the screen asks the view model to load account state, and the
 * cancel text starts the account check; in the junior app a parent-check dialog comes first unless
 * that preference is switched off. Observers show messages as toasts and store the user id and
 * check-passed flag in fields. When the list of failed checks arrives, it becomes the dialog's tip
 * and numbered message. Confirming the dialog calls cancelAccount with the stored flag, and a back
 * press closes a showing dialog before leaving the screen.
 */
package cn.obvalia.talk.module.settings.account

import android.view.View

import androidx.lifecycle.Observer

import cn.obvalia.talk.common.AppInstances

import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.dialog.ParentCheckDlg

import core.ui.kit.common.activity.BaseActivity

import lib.talk.main.R
import lib.talk.main.databinding.CancelAccountBinding

class CancelAccountActivity : BaseActivity<CancelAccountViewModel, CancelAccountBinding>() {
    /**
     * Stored from checkPassedLiveData, with null mapped to false; it decides whether a failed
     * check still offers a forced cancel, and it is passed to cancelAccount.
     */
    private var checkPassed = false
    /**
     * Stored from userIdLiveData with null mapped to 0; for a servicer only a positive id selects
     * write_off_toast instead of write_off_toast3.
     */
    private var userId: Long = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_cancel_account
    }

    override fun initData(): Boolean {
        mViewModel.loadAccountState()
        return true
    }

    override fun initObserver() {
        mViewModel.messageLiveData().observe(this, MessageObserver.getInstance<String>())
        mViewModel.userIdLiveData().observe(this, Observer<Long> { aLong -> userId = aLong ?: 0 })
        mViewModel.checkPassedLiveData().observe(this, Observer<Boolean> { aBoolean -> checkPassed = aBoolean ?: false })
        mViewModel.checkFailuresLiveData().observe(this, Observer<ArrayList<String>> { strings ->
            val checkSuccess = strings == null || strings.isEmpty()
            val dialogTip: String
            dialogTip = if (checkSuccess) {
                getString(R.string.cancel_account_check_success_tip)
            } else {
                val cancelAccountTip: String
                // Junior app, or servicer with a known id, gets write_off_toast; servicer without
                // an id gets write_off_toast3; everyone else gets write_off_toast2.
                cancelAccountTip = if (BaseApp.isJuniorApp()) {
                    getString(R.string.write_off_toast)
                } else if (BaseApp.isServicer()) {
                    if (userId > 0) {
                        getString(R.string.write_off_toast)
                    } else {
                        getString(R.string.write_off_toast3)
                    }
                } else {
                    getString(R.string.write_off_toast2)
                }
                getString(R.string.cancel_account_check_failed_tip, cancelAccountTip)
            }
            val failMessage: String
            failMessage = if (checkSuccess || strings == null || strings.isEmpty()) {
                ""
            } else {
                // numbered list of the failed check items
                val message = strings.reduce { acc, s -> "$acc\n${strings.indexOf(s) + 1}. $s" }
                // For ["a","b","c"], reduce gives "a\n2. b\n3. c", and the "\n1. " prefix makes
                // "\n1. a\n2. b\n3. c"; indexOf finds the first match, so a repeated item gets the
                // number of its first occurrence.
                getString(R.string.cancel_account_check_failed_message, "\n1. $message")
            }
            // The dialog reads checkPassed as it stands when the failures arrive; an already
            // showing dialog is reused and rebound.
            CancelAccountCheckDlg.Helper.show(this@CancelAccountActivity, checkSuccess, checkPassed, failMessage, dialogTip, object : CancelAccountCheckDlg.Helper.DismissCallback {
                override fun onResult(confirmed: Boolean) {
                    if (confirmed) {
                        // The field is read when the user confirms, so an update that arrives
                        // while the dialog is open is still used.
                        mViewModel.cancelAccount(checkPassed)
                    }
                }
            })
        })
    }

    override fun initViews() {
        // Servicer builds swap in the first three texts and hide the fourth and fifth items with
        // their indexes.
        if (BaseApp.isServicer()) {
            mBindingView.textContent1.text = getString(R.string.cancel_account_content_teacher_1)
            mBindingView.textContent2.text = getString(R.string.cancel_account_content_teacher_2)
            mBindingView.textContent3.text = getString(R.string.cancel_account_content_teacher_3)

            mBindingView.textContent4.visibility = View.GONE
            mBindingView.textContent5.visibility = View.GONE
            mBindingView.textIndex4.visibility = View.GONE
            mBindingView.textIndex5.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Closing a showing dialog reports confirmed=false, and in that case the back press is
        // consumed.
        if (!CancelAccountCheckDlg.Helper.dismissIfShowing(this)) {
            super.onBackPressed()
        }
    }

    override fun registerListeners() {
        mBindingView.textCancelAccount.setOnClickListener {
            val openParentCheck =
                AppInstances.getPreferences().getBoolean("open_parent_check", true)
            if (BaseApp.isJuniorApp() && openParentCheck) {
                ParentCheckDlg.create(this, object : ParentCheckDlg.ResultCallback {
                    override fun onResult(index: Int) {
                        // Only result index 0 goes on to the check; any other result leaves it
                        // unrun.
                        if (index == 0) {
                            mViewModel.checkAccount()
                        }
                    }
                }).showCloseButton()
            } else {
                mViewModel.checkAccount()
            }
        }
    }
}
