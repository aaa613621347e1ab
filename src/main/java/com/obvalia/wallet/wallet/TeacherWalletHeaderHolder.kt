/*
 * Builds a wallet header view for a salary account and keeps it in step with a
 * SalaryAccountViewModel. The constructor inflates the binding, gets the view model and sets up
 * click listeners, and it subscribes to the view model's exception and pay-frequency streams.
 * Callers fill the header through the IWalletHeader setters. mAccount and hasSalaryException are
 * shared state: setAccount and setSalaryException both redraw the account line and buttons from
 * them, so either can arrive first. Clicks open routes through ARouter, open a web page, or ask
 * the view model to handle the account exception.
 */
package com.obvalia.wallet.wallet

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.util.PhoneNumberUtil
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.ViewHeaderTeacherWalletBinding
import com.obvalia.wallet.viewmodel.SalaryAccountViewModel
import com.obvalia.wallet.wallet.interfaces.IWalletHeader
import com.obvalia.wallet.wallet.model.SalaryAccount
import java.util.Locale

@SuppressLint("InflateParams")
class TeacherWalletHeaderHolder(private val activity: FragmentActivity) :
        View.OnClickListener, IWalletHeader {
    private val mViewBinding: ViewHeaderTeacherWalletBinding
    /**
     * Last account passed to setAccount; null until the host supplies one.
     */
    private var mAccount: SalaryAccount? = null

    private val salaryAccountViewModel: SalaryAccountViewModel
    /**
     * Mirrors the last payFrequency emission; 0 until the first one arrives, and it is also sent
     * to the view model as the previous value.
     */
    private var latestFrequency = 0
    /**
     * Set only by setSalaryException and read whenever the buttons are redrawn.
     */
    private var hasSalaryException = false

    init {
        // The layout is inflated with no parent and not attached, so the host must add layoutView
        // itself; the class-level SuppressLint covers this.
        mViewBinding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.view_header_teacher_wallet, null, false)

        salaryAccountViewModel = RendaVelViewModel.instance(activity.application, activity,
                SalaryAccountViewModel::class.java, activity)

        mViewBinding.textKnowSalary.setOnClickListener(this)
        mViewBinding.btnAccount.setOnClickListener(this)
        mViewBinding.btnHandleException.setOnClickListener(this)

        // The link text is passed into the tip string as a format argument, and indexOf then finds
        // where it landed, so only that part is coloured.
        val hint = activity.getString(R.string.wallet_salary_compute_link)
        val computeYear = activity.getString(R.string.wallet_salary_compute_tip, hint)
        mViewBinding.textKnowSalary.text = SpanUtils.setColorSpan(
                computeYear.indexOf(hint),
                hint.length, computeYear,
                cn.cydevex.ResourcesUtils.getColor(activity, R.color.text_color_link))

        // Tapping the option that is already selected sends nothing; the checked states are
        // rewritten only by the payFrequency observer below.
        mViewBinding.checkFrequencyOne.setOnClickListener {
            if (latestFrequency != 1) {
                salaryAccountViewModel.updatePayFrequency(1, latestFrequency)
            }
        }
        mViewBinding.checkFrequencyTwo.setOnClickListener {
            if (latestFrequency != 2) {
                salaryAccountViewModel.updatePayFrequency(2, latestFrequency)
            }
        }

        // A null emission counts as no exception.
        salaryAccountViewModel.accountException.observe(activity, {b ->
            setSalaryException(b ?: false)})
        // Any value other than 1 or 2, such as the initial 0, clears both options.
        salaryAccountViewModel.payFrequency.observe(activity, {frequency ->
            latestFrequency = frequency
            if (frequency == 1) {
                mViewBinding.checkFrequencyOne.isChecked = true
                mViewBinding.checkFrequencyTwo.isChecked = false
            } else if (frequency == 2) {
                mViewBinding.checkFrequencyOne.isChecked = false
                mViewBinding.checkFrequencyTwo.isChecked = true
            } else {
                mViewBinding.checkFrequencyOne.isChecked = false
                mViewBinding.checkFrequencyTwo.isChecked = false
            }
        })
    }

    /**
     * Masks an account for display: an empty input gives "", and the visible part is prefixed by
     * getAsterisk of the same length.
     */
    private fun getAccountWithAsterisk(account: String): String {
        if (TextUtils.isEmpty(account)) {
            return ""
        }

        val index = account.indexOf("@")
        // No "@" (-1) or a leading "@" (0) is treated as a plain account; "13812345678" has length
        // 11, 11/2=5 capped to 3, so "678" is shown.
        if (index <= 0) {
            val exposedNameLen = (account.length / 2).coerceAtMost(3)
            val exposedName = account.substring(account.length - exposedNameLen)
            return String.format(Locale.getDefault(), "%s%s",
                    PhoneNumberUtil.getAsterisk(exposedNameLen),
                    exposedName)
        } else {
            val exposedEmail = account.substring(index)
            val exposedNameLen = (index / 2).coerceAtMost(5)
            val exposedName = account.substring(index - exposedNameLen, index)
            return String.format(Locale.getDefault(), "%s%s%s",
                    PhoneNumberUtil.getAsterisk(exposedNameLen),
                    exposedName,
                    exposedEmail)
        }
    }

    /**
     * The exception tip and its button are shown or hidden together, and the account button says
     * add or view depending on whether an account string exists.
     */
    private fun setButton(isAccountEmpty: Boolean, hasSalaryException: Boolean) {
        if (hasSalaryException) {
            mViewBinding.salaryExceptionTip.visibility = View.VISIBLE
            mViewBinding.btnHandleException.visibility = View.VISIBLE
        } else {
            mViewBinding.salaryExceptionTip.visibility = View.GONE
            mViewBinding.btnHandleException.visibility = View.GONE
        }
        if (isAccountEmpty) {
            mViewBinding.btnAccount.text = activity.getString(R.string.wallet_add_account)
        } else {
            mViewBinding.btnAccount.text = activity.getString(R.string.wallet_view_account)
        }
    }

    private fun setTextAccount(account: String, accountType: String) {
        if (TextUtils.isEmpty(account)) {
            mViewBinding.textAccount.text = activity.getString(R.string.wallet_no_account)
        } else {
            val content = activity.getString(R.string.wallet_account_format,
                    accountType, getAccountWithAsterisk(account))
            mViewBinding.textAccount.text = content
        }
    }

    override val layoutView: View
        get() = mViewBinding.root


    /**
     * An account counts as missing when mAccount is null or its account is null or empty, and then
     * the edit route opens instead of the view route.
     */
    override fun onClick(v: View) {
        if (R.id.btnAccount == v.id) {
            if (TextUtils.isEmpty(mAccount?.account)) {
                UMAnalyticsHelper.onEvent(
                    "my_wallet", "点击添加收款账户"
                )
                ARouter.getInstance()
                    .build("/wallet/salary/account/edit").navigation()
            } else {
                UMAnalyticsHelper.onEvent(
                    "my_wallet", "点击查看收款账户"
                )
                ARouter.getInstance()
                    .build("/wallet/salary/account/view").navigation()
            }
        } else if (R.id.textKnowSalary == v.id) {
            ARouter.getInstance()
                    .build("/webview/web/webview")
                    .withString("url", RendaVelAppUrlSuffix.kKnowAboutSalary.url())
                    .navigation()
        } else if (R.id.btnHandleException == v.id) {
            // If the account has a status tip, the user must confirm in a dialog first; without
            // one the exception is handled at once.
            if (mAccount != null && mAccount!!.statusTip != null) {
                SimpleAlert.Builder(activity)
                        .setTitle(activity.getString(R.string.wallet_account_exception_title))
                        .setMessage(mAccount?.statusTip)
                        .setConfirmText(activity.getString(R.string.wallet_account_exception_confirm))
                        .setCancelText(activity.getString(R.string.wallet_account_exception_cancel))
                        .setOnSimpleAlert {status ->
                            if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                                salaryAccountViewModel.handleAccountException()
                            }
                        }.show()
            } else {
                salaryAccountViewModel.handleAccountException()
            }
        }
    }

    /**
     * A null account leaves the current text and buttons as they are.
     */
    override fun setAccount(account: SalaryAccount?) {
        mAccount = account
        if (mAccount != null) {
            setTextAccount(mAccount!!.account ?: "", mAccount!!.accountTypeName ?: "")
            setButton(TextUtils.isEmpty(mAccount!!.account), hasSalaryException)
        }
    }

    override fun setBalance(balance: Double) {
        // For example, 12.5 becomes "￥12.50"; the span over the first character sizes only the
        // currency sign, and the decimal mark follows the default locale.
        val content = String.format(Locale.getDefault(), "￥%.2f", balance)
        mViewBinding.textBalance.text = SpanUtils.setSizeSpan(0, 1, content,
            cn.cydevex.ResourcesUtils.getDimension(activity, R.dimen.wallet_currency_symbol_size).toInt())
    }

    override fun setDeposit(depositInCents: Long) {
        // Zero or negative hides the deposit group; 1250 cents becomes 12.5 and shows as "￥12.5".
        if (depositInCents > 0) {
            val content = String.format(Locale.getDefault(), "￥%.1f", depositInCents.toDouble() / 100.0)
            mViewBinding.textDeposit.text = content
            mViewBinding.groupDeposit.visibility = View.VISIBLE
        } else {
            mViewBinding.groupDeposit.visibility = View.GONE
        }
    }

    override fun setSalaryException(isSalaryException: Boolean) {
        hasSalaryException = isSalaryException
        // setAccount redraws only when an account exists, so the next setButton call makes sure
        // the exception tip updates even when mAccount is null.
        setAccount(mAccount)
        setButton(TextUtils.isEmpty(mAccount?.account), hasSalaryException)
    }
}
