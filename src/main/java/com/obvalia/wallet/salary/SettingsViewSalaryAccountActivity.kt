/*
 * Shows the user's salary account and chooses a detail fragment by account type. initViews hides
 * the extra info views and requests the account. Each non-null emission sets the type-name label
 * and calls initFragment. initFragment swaps the matching fragment into the container and sets the
 * right-side edit button. Tapping that button navigates to the edit route with editMode set and
 * finishes this screen.
 */
package com.obvalia.wallet.salary

import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsActivityViewSalaryAccountBinding
import com.obvalia.wallet.viewmodel.SalaryAccountViewModel
import com.obvalia.wallet.wallet.model.SalaryAccount

@Route(path = "/wallet/salary/account/view", name = "查看老师收款账号")
class SettingsViewSalaryAccountActivity :
    BaseBindingActivity<SalaryAccountViewModel, SettingsActivityViewSalaryAccountBinding>() {

    /**
     * Types 1 and 2 get a fragment that receives the account name and account number. Type 3 gets
     * the bank fragment with no arguments and shows the extra info views again. Any other type
     * leaves the container and the button unchanged.
     */
    private fun initFragment(accountType: Int) {
        when(accountType) {
            1, 2 -> {
                setExtraInfoVisibility(View.GONE)
                // Only type 2 gets the image. Type 1 passes 0, so only the edit text is set. Type
                // 3 always gets the image.
                mBindingView.c.setRightImageResource(if (accountType == 2) R.drawable.d else 0, getString(R.string.edit))
                val account = mViewModel.salaryAccount.value
                // The fragment is added only when the current value is non-null. That is always so
                // when initFragment is called from the observer.
                if (account != null) {
                    val manager = supportFragmentManager
                    val ft = manager.beginTransaction()
                    val url =
                        if (accountType == 1) "/wallet/salary/account/view/payonner" else "/wallet/salary/account/view/airwallex"
                    // The route must resolve to a Fragment, otherwise the cast throws.
                    val fragment =
                        ARouter.getInstance().build(url)
                            .withString("username", account.accountName)
                            .withString("account", account.account)
                            .navigation() as Fragment
                    // replace removes any fragment added by an earlier emission, so repeated
                    // updates leave only one fragment in the container.
                    ft.replace(mBindingView.b.id, fragment)
                    ft.commit()
                }
            }
            3 -> {
                setExtraInfoVisibility(View.VISIBLE)
                mBindingView.c.setRightImageResource(R.drawable.d, getString(R.string.edit))
                val manager = supportFragmentManager
                val ft = manager.beginTransaction()
                val url = "/wallet/salary/account/view/bank"
                val fragment =
                    ARouter.getInstance().build(url).navigation() as Fragment
                ft.replace(mBindingView.b.id, fragment)
                ft.commit()
            }
        }
    }

    private fun setExtraInfoVisibility(visibility: Int) {
        mBindingView.h.visibility = visibility
        mBindingView.i.visibility = visibility
        mBindingView.k.visibility = visibility
        mBindingView.f.visibility = visibility
        mBindingView.g.visibility = visibility
        mBindingView.j.visibility = visibility
    }

    override fun getLayoutResId(): Int {
        return R.layout.h
    }

    override fun initObserver() {
        mViewModel.salaryAccount.observe(this) { account: SalaryAccount? ->
            if (account != null) {
                mBindingView.d.text = account.accountTypeName
                initFragment(account.accountType)
            }
        }
    }

    override fun initViews() {
        // These views stay hidden until the account type is known. Only type 3 shows them again.
        setExtraInfoVisibility(View.GONE)
        mViewModel.getAccountInfo()
    }

    override fun registerListeners() {
        mBindingView.c.setOnRightImageClick {
            // Passes editMode true to the edit route. This screen then finishes, so it is not left
            // underneath the edit screen.
            ARouter.getInstance().build("/wallet/salary/account/edit").withBoolean("editMode", true)
                .navigation()
            finish()
        }
    }
}
