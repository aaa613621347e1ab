/*
 * Read-only screen that shows an account's user name and a masked form of its account string.
 * ARouter injects both fields from the route extras in initData, and initViews then writes them
 * into the bound views, masking the account on the way.
 */
package com.obvalia.wallet.salary.airewallex

import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.talk.baseservice.util.PhoneNumberUtil
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsFragmentViewSalaryAccountAirwallex2Binding

@Route(path = "/wallet/salary/account/view/airwallex", name = "查看空中云汇账号")
class SettingsViewSalaryAccountAirWallex2Fragment : BaseFragment<SettingsFragmentViewSalaryAccountAirwallex2Binding>() {

    @Autowired(desc = "空中云汇账号用户名，必填项", name = "username")
    @JvmField
    var userName: String = ""

    @Autowired(desc = "空中云汇账号", name = "account")
    @JvmField
    var account: String = ""


    private fun getAccountWithAsterisk(account: String): String {
        if (TextUtils.isEmpty(account)) {
            return ""
        }
        val atIndex = account.indexOf("@")
        if (atIndex <= 0) {
            return account
        }
        val atText = account.substring(atIndex)
        val asteriskText = account.substring(atIndex / 2, atIndex)
        return PhoneNumberUtil.getAsterisk(atIndex - asteriskText.length) + asteriskText + atText
    }

    override fun getLayoutResId(): Int {
        return R.layout.l
    }

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        return true
    }

    override fun initViews() {
        dataBindingView.d.text = userName
        dataBindingView.b.text = getAccountWithAsterisk(account)
    }

}
