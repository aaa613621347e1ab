/*
 * Lets the user link a Payoneer account for salary payments, either by registering or by logging
 * in, and both paths are gated on a contractor-protocol switch. initData obtains the
 * SalaryAccountPayonnerViewModel through RendaVelViewModel.instance with the host activity.
 * initViews then wires the views, and the handlers reach the view model only through ?.let, so
 * they do nothing when it was never obtained. Register and login each ask the view model for a
 * page URL and open it in the in-app webview with different request codes. Checking the switch
 * reports contractor status to the view model, and a failure rolls the switch back.
 */
package com.obvalia.wallet.salary.payoneer

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsFragmentEditSalaryAccountPayonnerBinding
import com.obvalia.wallet.salary.viewmodel.SalaryAccountPayonnerViewModel

@Route(name = "编辑收款账号：payonner", path = "/wallet/salary/account/edit/payonner")
class SettingsEditSalaryAccountPayonnerFragment : BaseFragment<SettingsFragmentEditSalaryAccountPayonnerBinding>() {

    private var salaryAccountPayonnerViewModel: SalaryAccountPayonnerViewModel? = null

    /**
     * Both buttons call this gate, and it returns the switch state. When the switch is off, it
     * shows a long toast asking for agreement first, and the caller then skips the request.
     */
    private fun protocolAgreed(): Boolean {
        val ret = dataBindingView.contractorSwitch.isChecked
        if (!ret) {
            RendavelToastUtils.showLENGTH_LONG(getString(R.string.agree_protocol_first, getString(R.string.payoneer_name)))
        }
        return ret
    }

    override fun getLayoutResId(): Int {
        return R.layout.settings_fragment_edit_salary_account_payonner
    }

    override fun initData(): Boolean {
        // The view model is obtained only when the fragment has an activity; otherwise the field
        // stays null and every handler below skips its call.
        activity?.let {
            salaryAccountPayonnerViewModel = RendaVelViewModel.instance(it.application, activity!!, SalaryAccountPayonnerViewModel::class.java, activity)
        }
        return true
    }

    override fun initViews() {
        val payOnnerStr = getString(R.string.payoneer_name)
        val protocolText = getString(R.string.protocol_text, payOnnerStr)
        dataBindingView.protocolText.movementMethod = LinkMovementMethod.getInstance()
        // The clickable colored span starts at the first occurrence of the Payoneer name inside
        // the formatted protocol text and covers the name's length. LinkMovementMethod, set just
        // above, is what makes the span respond to taps.
        dataBindingView.protocolText.text = SpanUtils.setClickableColorSpan(
            protocolText.indexOf(payOnnerStr), payOnnerStr.length,
            protocolText, ResourcesUtils.getColor(activity, R.color.link_color), false) { view ->
            ARouter.getInstance().build("/webview/web/webview")
                .withString("url", RendaVelAppUrlSuffix.kContractorProtocol.value())
                .navigation()
        }

        dataBindingView.registerButton.setOnClickListener { view ->
            if (protocolAgreed()) {
                salaryAccountPayonnerViewModel?.let {
                    it.getPayOnnerRegisterOperation(
                        { pageUrl ->
                            if (!TextUtils.isEmpty(pageUrl)) {
                                // An empty URL opens nothing. Request code 1004 lets the
                                // activity's result handling tell the register flow apart from
                                // login.
                                ARouter.getInstance().build("/webview/web/webview")
                                    .withString("url", pageUrl)
                                    .navigation(activity, 1004)
                            }
                        },
                        { errorMsg ->
                            RendavelToastUtils.showLENGTH_LONG(errorMsg)
                        }
                    )
                }
            }
        }
        dataBindingView.loginButton.setOnClickListener { view ->
            if (protocolAgreed()) {
                salaryAccountPayonnerViewModel?.let {
                    it.getPayOnnerLoginOperation(
                        { pageUrl ->
                            if (!TextUtils.isEmpty(pageUrl) && activity != null) {
                                ARouter.getInstance().build("/webview/web/webview")
                                    .withString("url", pageUrl)
                                    .navigation(activity, 1005)
                            }
                        },
                        { errorMsg ->
                            RendavelToastUtils.showLENGTH_LONG(errorMsg)
                        }
                    )
                }
            }
        }
        dataBindingView.contractorSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                salaryAccountPayonnerViewModel?.let {
                    it.setUserContractorStatus(
                        {
                            // On success the switch becomes unclickable, so the user cannot
                            // withdraw agreement from this screen.
                            dataBindingView.contractorSwitch.setClickable(false)
                        },
                        { errorMsg ->
                            dataBindingView.contractorSwitch.isChecked = false
                            RendavelToastUtils.showLENGTH_LONG(errorMsg)
                        }
                    )
                }
            }
        }
    }
}
