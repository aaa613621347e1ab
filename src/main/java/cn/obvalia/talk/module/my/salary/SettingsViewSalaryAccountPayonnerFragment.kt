/*
 * Shows a saved Payoneer account and lets the user remove it. initData injects the username and
 * account route arguments into the public fields and, when an activity is attached, gets a
 * SalaryAccountMainViewModel for it. initViews fills the two text views, with part of the account
 * masked. Tapping remove opens a confirmation dialog, and only a confirm result calls
 * removeAccount. On success its boolean callback shows a toast, routes to the account edit screen
 * and finishes the host activity; on failure it only shows a toast.
 */
package cn.obvalia.talk.module.my.salary

import android.text.TextUtils
import android.view.View
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountMainViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.talk.app.R
import com.talk.app.databinding.SettingsFragmentViewSalaryAccountPayonnerBinding
import com.obvalia.talk.baseui.dialog.SimpleAlertDialog
import com.obvalia.talk.baseui.utils.RatingListPresenter
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil
import lib.ui.kit.core.fragment.BaseDataBindingFragment
import lib.ui.kit.core.presenter.BroadcastingPresenter

/**
 * 查看Payoneer账号界面
 */
@Route(path = "/talk/setting/salary/account/view/payonner", name = "查看payonner账号")
class SettingsViewSalaryAccountPayonnerFragment : BaseDataBindingFragment<SettingsFragmentViewSalaryAccountPayonnerBinding>(), EventListener {

    /**
     * Stays null when no activity is attached during initData, and a confirmed removal then does
     * nothing.
     */
    private var viewModel: SalaryAccountMainViewModel? = null

    /**
     * payonner账号用户名，必填项
     */
    @Autowired(desc = "payonner账号用户名，必填项", name = "username")
    @JvmField
    var userName: String = ""

    /**
     * payonner账号
     */
    @Autowired(desc = "payonner账号", name = "account")
    @JvmField
    var account: String = ""


    private fun maskAccount(account: String?): String {

        if (TextUtils.isEmpty(account)) {
            return ""
        }

        val index = account!!.indexOf("@")

        // An index of -1 (no "@") or 0 (a leading "@") returns the account unchanged.
        if (index <= 0) {
            return account
        }

        val end = account.substring(index)
        // With an odd length the kept half is the larger one: "abcde@y" keeps "cde" and masks 2
        // characters.
        val left = account.substring(index / 2, index)

        return RatingListPresenter.getMaskString(index - left.length) + left + end
    }

    override fun getLayoutResId(): Int {
        return R.layout.settings_fragment_view_salary_account_payonner
    }

    override fun initData(): Boolean {
        // Fills userName and account from the route arguments, and initViews displays these
        // fields.
        ARouter.getInstance().inject(this)

        activity?.let { activity ->
            viewModel = BroadcastingPresenter.createViewModel(
                    activity.application, activity,SalaryAccountMainViewModel::class.java
            )
        }

        return true
    }

    override fun initViews() {
        dataBindingView.tvUserName.text = userName
        dataBindingView.tvAccount.text = maskAccount(account)

        dataBindingView.btnRemove.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)

                val builder = SimpleAlertDialog.Builder(activity!!)
                builder.setMessage("Are you sure you want to remove this Payoneer account from " +
                        "LinguaNest？")
                builder.setConfirmText(getString(R.string.server_account_info_remove_salary_account))
                builder.setConfirmColor(R.color.main_green)
                builder.setResultListener(object : SimpleAlertDialog.OnDialogResultListener {
                    override fun onResult(result: SimpleAlertDialog.DialogResult?) {
                        if (result == SimpleAlertDialog.DialogResult.kConfirm) {
                            viewModel?.removeAccount {
                                if (it) {
                                    ToastUtil.show("Removed successfully!")
                                    ARouter.getInstance()
                                            .build("/talk/setting/salary/account/edit")
                                            .navigation()
                                    // Finishing the host activity after routing removes this
                                    // screen, so the user is left on the edit screen.
                                    activity?.finish()
                                } else {
                                    ToastUtil.show("Failed to remove. Please try " +
                                            "later.")
                                }
                            }
                        }
                    }
                })
                builder.show()
            }
        })
    }
}
