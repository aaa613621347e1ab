/*
 * Shows the wallet screen as a transaction list whose first row is a balance header, picked per
 * build as the teacher or student holder. initData gets the SalaryAccountViewModel from the host
 * activity, creates the transaction list and wires observers. initViews then builds the header and
 * adapter over that list, so the list must exist before initViews runs. Balance, account and
 * deposit values flow from the view model into the header, and each list update asks the view
 * model to reload the balance. onResume reloads the balance and the list, and in the parent build
 * also the account and deposit data.
 */
package com.obvalia.wallet.wallet

import android.view.View
import cn.cydevex.ui.widget.queryview.view.BaseRecycleView
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.FragmentMyWalletBinding
import com.obvalia.wallet.viewmodel.SalaryAccountViewModel
import com.obvalia.wallet.wallet.interfaces.IWalletHeader
import com.obvalia.wallet.wallet.model.TransitionDetailList

/**
 * 我的钱包
 */
@Route(path = "/wallet/fragment/my")
class MyWalletFragment : BaseFragment<FragmentMyWalletBinding>() {
    /**
     * Stays null until initViews sets it; the observers call it with ?. so any value that arrives
     * while it is null is skipped.
     */
    private var myWalletHeaderHolder: IWalletHeader? = null
    private var salaryAccountViewModel: SalaryAccountViewModel? = null
    private var transitionDetailList: TransitionDetailList? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_my_wallet
    }

    override fun getNavBar(): View {
        return dataBindingView.clNavBar
    }

    /**
     * Returns false when there is no host activity, because the view model is only obtained
     * through one.
     */
    override fun initData(): Boolean {
        activity?.let {
            salaryAccountViewModel = RendaVelViewModel.instance(
                it.application, it, SalaryAccountViewModel::class.java, it
            )
        }

        transitionDetailList = TransitionDetailList()

        // 友盟 钱包页面进入
        UMAnalyticsHelper.reportEvent("my_wallet", "页面进入")

        // 绑定相关监听
        registerListeners()
        return salaryAccountViewModel != null
    }

    private fun registerListeners() {
        salaryAccountViewModel?.balance?.observe(this, { balance ->
            myWalletHeaderHolder?.setBalance(balance)
        })

        salaryAccountViewModel?.salaryAccount?.observe(this, { salaryAccount ->
            myWalletHeaderHolder?.setAccount(salaryAccount)
        })
        salaryAccountViewModel?.deposit?.observe(this, { deposit ->
            myWalletHeaderHolder?.setDeposit(deposit)
        })
        // Reloads the balance after every list update, but only while the host activity exists and
        // is not finishing.
        transitionDetailList?.registerOnListUpdateListener {
            if (activity != null && activity?.isFinishing == false) {
                salaryAccountViewModel?.updateBalance()
            }
        }

        // Back goes through the fragment transactor when one is set, otherwise through the
        // activity's own back handling.
        dataBindingView.clNavBar.setBackViewClickListener {
            val mFragmentTransactor = mFragmentTransactor
            if (mFragmentTransactor != null) {
                mFragmentTransactor.transactBack(-1, null)
            } else {
                mActivity?.onBackPressed()
            }
        }
    }

    override fun initViews() {
        myWalletHeaderHolder = activity?.run {
            if (BaseApp.isParentBuild()) {
                TeacherWalletHeaderHolder(this)
            } else {
                StudentWalletHeaderHolder(this)
            }
        }
        // Both assertions throw if the fragment has no activity or initData has not yet created
        // the list.
        val adapter = TransitionDetailAdapter(activity!!, transitionDetailList!!)
        dataBindingView.qvTransitionDetail.setBackgroundResource(if (BaseApp.isParentBuild()) R.color.bg_wallet_teacher else R.color.bg_wallet_student)
        dataBindingView.qvTransitionDetail.init(transitionDetailList, adapter)

        val linearRecycleView: BaseRecycleView =
            dataBindingView.qvTransitionDetail.refreshableView as LinearRecycleView
        // The holder's root view becomes a header row of the list, so it scrolls together with the
        // transaction rows.
        linearRecycleView.addHeaderView(myWalletHeaderHolder?.layoutView)
    }

    override fun onResume() {
        super.onResume()
        salaryAccountViewModel?.updateBalance()
        // Account and deposit data are only fetched in the parent build; the student header leaves
        // setAccount empty.
        if (activity != null && BaseApp.isParentBuild()) {
            salaryAccountViewModel?.getAccountInfo()
            salaryAccountViewModel?.getDepositInfo()
        }

        dataBindingView.qvTransitionDetail.refresh()
        transitionDetailList?.refresh()
    }
}
