/*
 * Displays the user's saved salary account and offers a route to edit it. initViews starts the
 * view model. Each accountInfo emission fills the location and currency labels, then swaps the
 * routed detail fragment for the account type into the container. The title bar's right image
 * works as the edit button: it is shown for types 1 and 2 and cleared for type 3. Tapping it opens
 * the edit screen in edit mode and closes this one.
 */
package cn.obvalia.talk.module.my.salary

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountViewViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.utils.event.EventListener
import lib.talk.app.R
import lib.talk.app.databinding.SettingsActivityViewSalaryAccountBinding
import ui.kit.mvvm.base.activity.BaseMvvmActivity

@Route(path = "/talk/setting/salary/account/view", name = "查看老师收款账号")
class SettingsViewSalaryAccountActivity : BaseMvvmActivity<SalaryAccountViewViewModel, SettingsActivityViewSalaryAccountBinding>(), EventListener {

    // Account types: 1 Airwallex, 2 bank, 3 Payoneer
    private fun showAccountFragment(type: Int) {
        when (type) {
            1 -> {
                mBindingView.titleBar.setRightImageResource(R.drawable.settings_edit_salary_account)
                val fetchTransaction = supportFragmentManager.beginTransaction()
                // Using replace means a repeated emission swaps the detail fragment instead of
                // stacking another.
                fetchTransaction.replace(mBindingView.flFragmentContainer.id, ARouter.getInstance()
                        .build("/talk/setting/salary/account/view/airwallex").navigation() as Fragment)
                fetchTransaction.commit()
            }
            2 -> {
                mBindingView.titleBar.setRightImageResource(R.drawable.settings_edit_salary_account)
                val fetchTransaction = supportFragmentManager.beginTransaction()
                fetchTransaction.replace(mBindingView.flFragmentContainer.id, ARouter.getInstance()
                        .build("/talk/setting/salary/account/view/bank").navigation() as Fragment)
                fetchTransaction.commit()
            }

            3 -> {
                // Resource 0 clears the edit icon, so Payoneer accounts offer no edit entry here.
                mBindingView.titleBar.setRightImageResource(0)
                val account = mViewModel.payoneerAccount().value
                // The Payoneer value is read once, at this moment. If it is still null, no
                // fragment is shown until a later accountInfo emission calls this again.
                if (account != null) {
                    val fetchTransaction = supportFragmentManager.beginTransaction()
                    fetchTransaction.replace(mBindingView.flFragmentContainer.id, ARouter.getInstance()
                            .build("/talk/setting/salary/account/view/payonner").withString("username", account.userName())
                            .withString("account", account.account())
                            .navigation() as Fragment)
                    fetchTransaction.commit()
                }
            }
            else -> {

            }
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.settings_activity_view_salary_account
    }

    override fun initObserver() {
        mViewModel.accountInfo().observe(this, Observer {
            it?.apply {
                mBindingView.tvLocation.text = locationName()
                mBindingView.tvCurrency.text = currencyName()
                showAccountFragment(accountType())
            }
        })
    }

    override fun initViews() {
        mViewModel.init(this)
    }

    override fun registerListeners() {
        mBindingView.titleBar.setOnRightImageClick(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                // Because this screen finishes right after navigating, leaving the edit screen
                // does not come back to this view.
                ARouter.getInstance().build("/talk/setting/salary/account/edit").withBoolean("editMode", true).navigation()
                finish()
            }

        })
    }
}
