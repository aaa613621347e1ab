/*
 * Shows a linked Payoneer account and lets the user remove it. The username and account arrive as
 * ARouter route parameters, which initData injects before initViews reads them. The account is
 * displayed partly masked. Remove asks for confirmation and then asks the view model to unbind the
 * account. On success it routes to the edit-account page and finishes the host activity; on
 * failure it shows a toast and stays.
 */
package com.obvalia.wallet.salary.payoneer

import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.talk.baseservice.util.PhoneNumberUtil
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsFragmentViewSalaryAccountPayonnerBinding
import com.obvalia.wallet.salary.viewmodel.SalaryAccountPayonnerViewModel
import kotlin.jvm.JvmField

@Route(name = "查看payonner账号", path = "/wallet/salary/account/view/payonner")
class SettingsViewSalaryAccountPayonnerFragment : BaseFragment<SettingsFragmentViewSalaryAccountPayonnerBinding>() {

    private var salaryAccountPayonnerViewModel: SalaryAccountPayonnerViewModel? = null

    /**
     * Stays empty when the route omits it, and it is displayed as given.
     */
    @Autowired(name = "username", desc = "payonner账号用户名，必填项")
    @JvmField
    var userName: String = ""

    /**
     * Holds the unmasked account; only the masked form from getAccountWithAsterisk reaches the
     * screen.
     */
    @Autowired(name = "account", desc = "payonner账号")
    @JvmField
    var account: String = ""

    // Masks the first half of the part before "@" with asterisks.
    private fun getAccountWithAsterisk(account: String?): String {
        if (TextUtils.isEmpty(account)) {
            return ""
        }
        val pos = account!!.indexOf("@")
        if (pos <= 0) {
            return account
        }
        val suf = account.substring(pos)
        var prevSuf = account.substring(pos/2, pos)
        prevSuf = PhoneNumberUtil.getAsterisk(pos - prevSuf.length) + prevSuf
        return prevSuf + suf
    }

    override fun getLayoutResId(): Int {
        return R.layout.settings_fragment_view_salary_account_payonner
    }

    override fun initData(): Boolean {
        // Injection must run before initViews, otherwise both fields would still hold their empty
        // defaults.
        ARouter.getInstance().inject(this)
        activity?.let {
            salaryAccountPayonnerViewModel = RendaVelViewModel.instance(it.application, requireActivity(), SalaryAccountPayonnerViewModel::class.java, activity)
        }
        return true
    }

    override fun initViews() {
        dataBindingView.userNameText.text = userName
        dataBindingView.accountText.text = getAccountWithAsterisk(account)
        dataBindingView.removeButton.setOnClickListener { view ->
            SimpleAlert.Builder(activity!!)
                .setMessage("Are you sure you want to remove this Payoneer account from RendaVel？")
                .setConfirmText(getString(R.string.remove_text))
                .setConfirmColor(R.color.alert_confirm_color)
                .setOnSimpleAlert { status ->
                    if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                        salaryAccountPayonnerViewModel?.let {
                            it.unBindPayonner { success ->
                                if (success) {
                                    RendavelToastUtils.showLENGTH_LONG("Removed successfully!")
                                    // After a successful unbind, the user is sent to the
                                    // edit-account route and this activity is finished, so back
                                    // navigation does not return to the removed account.
                                    ARouter.getInstance().build("/wallet/salary/account/edit").navigation()
                                    activity?.finish()
                                } else {
                                    RendavelToastUtils.showLENGTH_LONG("Failed to remove. Please try later.")
                                }
                            }
                        }
                    }
                }
                .show()
        }

    }
}
