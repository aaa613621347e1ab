/*
 * Builds the student wallet header row by inflating its own layout with no parent and exposing the
 * root as layoutView for the host list. It shows the balance with an enlarged currency sign and
 * handles taps on the recharge button. Account and salary-exception updates are accepted but do
 * nothing.
 */
package com.obvalia.wallet.wallet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import cn.cydevex.ResourcesUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.ViewHeaderStudentWalletBinding
import com.obvalia.wallet.wallet.interfaces.IWalletHeader
import com.obvalia.wallet.wallet.model.SalaryAccount
import java.util.Locale

/**
 * 我的钱包头
 */
class StudentWalletHeaderHolder(private val mContext: Context) : View.OnClickListener,
    IWalletHeader {
    @SuppressLint("InflateParams")
    private val viewBinding = DataBindingUtil.inflate<ViewHeaderStudentWalletBinding>(
        LayoutInflater.from(mContext),
        R.layout.view_header_student_wallet,
        null,
        false
    ) as ViewHeaderStudentWalletBinding

    /**
     * Tags the root with this holder so code that holds only the view can reach it.
     */
    init {
        viewBinding.root.tag = this
        viewBinding.tvRecharge.setOnClickListener(this)
    }

    override val layoutView: View
        get() = viewBinding.root

    /**
     * Left empty because the student header displays no account data.
     */
    override fun setAccount(account: SalaryAccount?) {

    }

    override fun setSalaryException(isSalaryException: Boolean) {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_recharge -> {
                // mContext must be an Activity or this cast throws; the wallet fragment passes its
                // activity.
                RouterConstants.openUrl(mContext as Activity, "/pay/recharge/activity", Param())
                UMAnalyticsHelper.reportEvent(
                    mContext,
                    "my_wallet",
                    "点击充值"
                )
            }
        }
    }

    override fun setBalance(balance: Double) {
        // For a balance of 12.5 this gives ￥12.50, and the span over 0..1 enlarges only the ￥
        // character.
        val balanceStr = String.format(Locale.getDefault(), "￥%.2f", balance)
        // 放大显示开头的货币符号
        viewBinding.tvBalance.text = SpanUtils.setSizeSpan(
            0,
            1,
            balanceStr,
            ResourcesUtils.getDimension(mContext, R.dimen.wallet_balance_symbol_size)
                .toInt()
        )
    }
}
