/*
 * Read-only screen for a bank-card salary account. initData gets two view models through
 * RendaVelViewModel, scoped to the host activity, and starts the agreement requests. initViews
 * copies the current account from SalaryAccountViewModel into the bound views, masking the
 * certificate number. It then asks the bank view model to check the account name and certificate
 * number, and switches one label to a warning string and colour when the check reports false.
 */
package com.obvalia.wallet.salary.bank

import android.text.TextUtils
import android.view.View
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.talk.baseservice.util.PhoneNumberUtil
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsFragmentViewSalaryAccountBankBinding
import com.obvalia.wallet.salary.model.identity.IdentityDataManager
import com.obvalia.wallet.salary.viewmodel.SalaryAccountBankViewModel
import com.obvalia.wallet.viewmodel.SalaryAccountViewModel

@Route(path = "/wallet/salary/account/view/bank", name = "查看银行卡账号")
class SettingsViewSalaryAccountBankFragment :
    BaseFragment<SettingsFragmentViewSalaryAccountBankBinding>() {

    /**
     * Both view models stay null when the fragment has no activity, and every later use goes
     * through ?. so those calls are then skipped.
     */
    private var salaryAccountBankViewModel: SalaryAccountBankViewModel? = null
    private var salaryAccountViewViewModel: SalaryAccountViewModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.m
    }

    override fun initData(): Boolean {
        if (activity != null) {
            salaryAccountBankViewModel = RendaVelViewModel.instance<SalaryAccountBankViewModel>(
                activity!!.application, activity!!, SalaryAccountBankViewModel::class.java, activity
            )

            salaryAccountViewViewModel =
                RendaVelViewModel.instance<SalaryAccountViewModel>(
                    activity!!.application, activity!!, SalaryAccountViewModel::class.java, activity
                )
        }


        // These requests are started on each initData call, and with no activity they do nothing.
        salaryAccountBankViewModel?.getEastmoneyAgreement()
        salaryAccountBankViewModel?.fetchOnlinePayAgreement()

        salaryAccountBankViewModel?.getEastmoneyAgreementData()

        return true
    }

    /**
     * Keeps the second half and asks for asterisks over the first. "12345678" keeps "5678" with 4
     * hidden, while an odd-length "1234567" keeps "4567" with 3 hidden, since length/2 rounds
     * down.
     */
    private fun getCertIdWithAsterisk(certId: String?): String {
        if (TextUtils.isEmpty(certId)) {
            return ""
        }
        val asteriskText = certId!!.substring(certId.length / 2)
        return PhoneNumberUtil.getAsterisk(certId.length - asteriskText.length) + asteriskText
    }

    override fun initViews() {
        // Only the value held when the views are built is shown. A null account leaves every field
        // at its layout default.
        val account = salaryAccountViewViewModel?.salaryAccount?.value
        if (account != null) {
            dataBindingView.e.text = account.accountName
            dataBindingView.b.text = account.account
            dataBindingView.d.text = account.subBranch
            dataBindingView.c.text = getCertIdWithAsterisk(account.certId)
            val countryName = dataBindingView.j
            countryName.text = salaryAccountBankViewModel?.getCountryName(account.nationality)
            dataBindingView.h.text = account.bankName
            dataBindingView.i.text = account.getCityName()
            dataBindingView.k.text = IdentityDataManager.getIdentityName(account.certType)
            dataBindingView.f.setVisibility(View.VISIBLE)

            if (account.accountName != null) {
                salaryAccountBankViewModel?.apply {
                    val accountName = account.accountName!!
                    val certId = account.certId!!
                    // The callback acts only on a false result; a true result leaves label l as
                    // laid out.
                    checkBankAgreement(accountName, certId) { valid ->
                        if (!valid) {
                            dataBindingView.l.setText(R.string.b)
                            dataBindingView.l.setTextColor(
                                ResourcesUtils.getColor(context, R.color.b)
                            )
                        }
                    }
                }
            }

        }
    }
}
