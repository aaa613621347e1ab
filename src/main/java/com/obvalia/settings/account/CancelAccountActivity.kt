/*
 * Runs the account-cancellation screen: on start it asks the view model for a server id, and a
 * button tap runs an optional parent check before the server-side eligibility check. The check's
 * message list opens CancelAccountCheckDlg, and confirming that dialog calls cancelAccount with
 * the latest forceCancel flag. serverId and forceCancel are cached from LiveData so that the
 * message observer can read them directly when it builds the dialog.
 */
package com.obvalia.settings.account

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.settings.R
import com.obvalia.settings.databinding.ActivityCancelAccountBinding
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.storage.AppKeyValueStore

@Route(
    name = "注销页面",
    path = "/rendavel_settings/cancelaccount"
)
class CancelAccountActivity: BaseBindingActivity<CancelAccountViewModel, ActivityCancelAccountBinding>() {

    /**
     * Cached from the view model's serverId LiveData. It stays 0 until the lookup returns, so a
     * check result that arrives first sees 0.
     */
    private var serverId = 0L
    /**
     * Holds the latest canforcelogoff value. It is passed both to the dialog and to cancelAccount.
     */
    private var forceCancel = false

    override fun getLayoutResId(): Int {
        return R.layout.a
    }

    override fun initViews() {
        mBindingView.g.text = getString(R.string.l, getString(R.string.e))
        // Parent builds swap three texts and hide two views.
        if (BaseApp.isParentBuild()) {
            mBindingView.k.text = getString(R.string.m)
            mBindingView.l.text = getString(R.string.n)
            mBindingView.m.text = getString(R.string.o)
            mBindingView.n.visibility = View.GONE
            mBindingView.r.visibility = View.GONE
        }
    }

    override fun initData(): Boolean {
        mViewModel.updateServerId()
        return true
    }

    override fun registerListeners() {
        mBindingView.j.setOnClickListener {
            // The parent check runs only when the stored open_parent_check flag (default true) is
            // set and the build is a standard release. Otherwise the eligibility request goes out
            // at once.
            val openParentCheck = AppKeyValueStore.getBoolean("open_parent_check", true) && BaseApp.isStandardRelease()

            if (openParentCheck) {
                ParentCheckDlg().show(this, true) { result ->
                    if (result == 0) {
                        // Only a result of 0 from ParentCheckDlg continues. Any other value drops
                        // the tap.
                        mViewModel.checkCancelAccount()
                    }
                }
            } else {
                mViewModel.checkCancelAccount()
            }
        }
    }

    override fun initObserver() {
        mViewModel.toast.observe(this, { toast -> RendavelToastUtils.showLENGTH_LONG(toast) })
        // A null value is stored as 0.
        mViewModel.serverId.observe(this, { toast -> serverId = toast ?: 0 })
        mViewModel.forceCancel.observe(this, { toast -> forceCancel = toast ?: false })

        // A null or empty list counts as passing. Any entry means a normal cancel is refused, and
        // the entries are listed as reasons.
        mViewModel.cancelAccountMessages.observe(this, {  msgs ->
            val pass = msgs.isNullOrEmpty()

            val subTitle = if (pass) {
                getString(R.string.k)
            } else {
                var serverIdHint = ""

                // Standard releases always use one hint, parent builds choose by whether a server
                // id above 0 has arrived, and other builds use a third.
                if (BaseApp.isStandardRelease()) {
                    serverIdHint = getString(R.string.g0)
                } else if (BaseApp.isParentBuild()) {
                    serverIdHint = if (serverId > 0) {
                        getString(R.string.g0)
                    } else {
                        getString(R.string.i0)
                    }
                } else {
                    serverIdHint = getString(R.string.h0)
                }

                getString(R.string.j, serverIdHint)
            }

            val failDesc = if (pass) {
                ""
            } else {
                if (msgs.isNullOrEmpty()) {
                    ""
                } else {
                    // Numbers the reasons for the format string. For [A, B] the reduce yields
                    // "A\n2. B", and the prefix turns it into "\n1. A\n2. B".
                    getString(R.string.i, "\n1. " + msgs.reduce { acc, s ->
                        "$acc\n${msgs.indexOf(s) + 1}. $s"
                    })
                }
            }
            val dlg = CancelAccountCheckDlg(
                this, pass, forceCancel, failDesc, subTitle
            ) {
                // Only a true result from the dialog sends the cancel request.
                if (it) {
                    mViewModel.cancelAccount(forceCancel)
                }
            }

            dlg.show()
        })
    }
}
