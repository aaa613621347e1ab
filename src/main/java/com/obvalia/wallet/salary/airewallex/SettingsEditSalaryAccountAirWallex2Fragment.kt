/*
 * Account-edit screen that opens a web view when one bound view is tapped. ARouter fills mUrl from
 * the route's "url" extra in initData, and the click handler set in initViews passes that same URL
 * on to the web view route.
 */
package com.obvalia.wallet.salary.airewallex

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsFragmentEditSalaryAccountAirwallex2Binding

@Route(path = "/wallet/salary/account/edit/airwallex", name = "编辑收款账号：空中云汇")
class SettingsEditSalaryAccountAirWallex2Fragment : BaseFragment<SettingsFragmentEditSalaryAccountAirwallex2Binding>() {

    @Autowired(desc = "空中云汇账号查看编辑网址", name = "url")
    @JvmField
    var mUrl: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.i
    }

    override fun initData(): Boolean {
        // Injection has to run here, before initViews, or mUrl is still empty when the click
        // handler reads it.
        ARouter.getInstance().inject(this)
        return true
    }

    override fun initViews() {
        dataBindingView.c.setOnClickListener {
            // Request code 1006 starts the web view for a result, which is delivered to the host
            // activity.
            ARouter.getInstance().build("/webview/web/webview")
                    .withString("url", mUrl)
                    .navigation(activity, 1006)
        }
    }

}
