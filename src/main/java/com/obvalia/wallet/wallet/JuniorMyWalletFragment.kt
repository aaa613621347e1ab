/*
 * Shows the junior wallet screen with a formatted balance, a transaction detail list and a
 * recharge entry. initData creates the TransitionDetailList, obtains SalaryAccountViewModel from
 * the hosting activity and wires the listeners, and initViews then binds the list to its view,
 * observes the balance and styles the balance card. The balance travels from updateBalance in the
 * view model into its balance LiveData and then to setBalance. It is refreshed on every onResume
 * and each time the detail list reports an update.
 */
package com.obvalia.wallet.wallet

import android.view.View

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.FragmentJuniorMyWalletBinding
import com.obvalia.wallet.viewmodel.SalaryAccountViewModel
import com.obvalia.wallet.wallet.model.TransitionDetailList

import java.util.Locale

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/wallet/fragment/junior")
class JuniorMyWalletFragment : BaseFragment<FragmentJuniorMyWalletBinding>(), View.OnClickListener  {

    private var salaryAccountViewViewModel: SalaryAccountViewModel? = null
    private var transitionDetailList: TransitionDetailList? = null

    /**
     * 注册必要的Listener
     */
    private fun registerListeners() {
        dataBindingView.tvRecharge.setOnClickListener(this)

        // Each list update triggers a balance refresh, skipped when the activity is null or
        // finishing; return@apply only leaves this lambda.
        transitionDetailList?.registerOnListUpdateListener {
            activity?.apply {
                if (isFinishing) return@apply
                salaryAccountViewViewModel?.updateBalance()
            }
        }
        dataBindingView.clNavBar.setBackViewClickListener {
            // Back goes through the fragment transactor when one is set, and otherwise falls back
            // to the activity's onBackPressed.
            val transactor = mFragmentTransactor
            if (transactor != null) {
                transactor.transactBack(-1, null)
            } else {
                mActivity?.onBackPressed()
            }
        }
        // The recharge entry is hidden for one specific thirdPartyAppId and shown for every other
        // value.
        dataBindingView.tvRecharge.visibility = if (BaseApp.getInstance().thirdPartyAppId == "palfih-global") View.GONE
                                       else View.VISIBLE
    }

    /**
     * 格式化余额，并调整其中货币符号的字号。
     */
    private fun setBalance(balance: Double) {
        // Formats with the default locale and two decimals, so 123.4 becomes ￥123.40 (with a comma
        // separator in locales that use one); the size span from index 0 to 1 resizes only the
        // leading currency symbol.
        val formatBalance = String.format(Locale.getDefault(), "￥%.2f", balance)
        dataBindingView.tvBalance.text = SpanUtils.setSizeSpan(0, 1, formatBalance,
            ResourcesUtils.getDimension(context, R.dimen.c).toInt())
    }

    override fun getLayoutResId(): Int {
        return R.layout.c
    }

    override fun getNavBar(): View {
        return dataBindingView.clNavBar
    }

    override fun initData(): Boolean {

        //交易明细列表
        transitionDetailList = TransitionDetailList()

        //个人账户信息
        activity?.apply {
            salaryAccountViewViewModel = RendaVelViewModel.instance(
                this.application, this, SalaryAccountViewModel::class.java, this)
            UMAnalyticsHelper.reportEvent("my_wallet","页面进入")
        }

        //注册Listener
        registerListeners()

        // Returns false when no activity was available, because the view model is then never
        // created.
        return salaryAccountViewViewModel != null
    }

    override fun initViews() {
        //初始化TransitionDetailView
        val adapter = TransitionDetailAdapter(activity!!, true, transitionDetailList!!)
        dataBindingView.transitionDetailView.init(transitionDetailList, adapter)

        //观察余额
        salaryAccountViewViewModel?.balance?.observe(this) {
            setBalance(it)
        }

        // optInt gives 0 for a missing key, so only an explicit 1 adds the right-side nav text
        // whose click opens the kWithdrawal route.
        if (OnlineConfig.getInstance().getConfig().optInt("disable_wallet_withdrawal") == 1) {
            dataBindingView.clNavBar.setRightText(getString(R.string.k))
            dataBindingView.clNavBar.setTitleTextColor(ResourcesUtils.getColor(context, R.color.k))
            dataBindingView.clNavBar.setBackImageResource(R.drawable.b)
            dataBindingView.clNavBar.setRightTextColor(ResourcesUtils.getColor(context, R.color.k))
            dataBindingView.clNavBar.setOnRightTextClick{
                mFragmentTransactor?.transactActivity(RendaVelAppUrlSuffix.kWithdrawal.value()
                    , Param())
            }
        }

        ShadowDrawable.Builder(dataBindingView.balanceCard)
            .setColor(ResourcesUtils.getColor(context, R.color.k))
            .setShadowColor(ResourcesUtils.getColor(context, R.color.c))
            .setShadowRadius(AutoSizeUtils.dp2px(context, 10f))
            .setCornerRadius(AutoSizeUtils.dp2px(context, 12f))
            .apply()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.e -> {
                RouterConstants.openUrl(mActivity, "/pay/recharge/activity", Param())

                UMAnalyticsHelper.onEvent(mActivity, "my_wallet", "点击充值")
            }
        }
    }

    /**
     * Refreshing on every resume reloads the list and the balance each time the screen returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        dataBindingView.transitionDetailView.refresh()
        salaryAccountViewViewModel?.updateBalance()
    }
}
