/*
 * Shows the account platforms loaded by the shared view model and returns the one the user taps to
 * the calling activity as its result. initViews asks the view model to fetch the platforms.
 * initObserver builds a new adapter on each emission and appends one extra row with id -1. The
 * adapter styles that row differently and gives it a click listener that does nothing. Every other
 * row puts its AccountPlatform under "account_platform", sets RESULT_OK and finishes.
 */
package com.obvalia.wallet.salary

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.utils.extension.setPaddingBottom
import com.obvalia.utils.extension.setPaddingTop
import com.obvalia.utils.extension.setTextColorRes
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsActivityEditSalarySelectAccountPlatformBinding
import com.obvalia.wallet.salary.model.AccountPlatform
import com.obvalia.wallet.salary.viewmodel.SalaryAccountEditViewModel

@Route(path = "/wallet/salary/account/selectplatform", name = "选择收款平台")
class SettingsEditSalaryAccountSelectAccountPlatformActivity :
    BaseBindingActivity<SalaryAccountEditViewModel, SettingsActivityEditSalarySelectAccountPlatformBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.g
    }

    override fun initObserver() {
        mViewModel.accountPlatforms.observe(this) { platforms: ArrayList<AccountPlatform>? ->
            val accountPlatforms = platforms?.let { ArrayList(it) }
            // The extra row is added only when there is at least one real platform, so an empty
            // list shows no rows at all.
            if (accountPlatforms != null && !accountPlatforms.isEmpty()) {
                // Extra entry with id -1, shown as a non-selectable row
                accountPlatforms.add(
                    AccountPlatform(
                        getString(R.string.y),
                        -1,
                        ""
                    )
                )
            }
            // A new adapter replaces the old one on every emission instead of updating it.
            mBindingView.b.adapter =
                AccountPlatformAdapter(this@SettingsEditSalaryAccountSelectAccountPlatformActivity, accountPlatforms)
        }
    }

    override fun initViews() {
        mViewModel.fetchAccountPlatforms()
    }


    override fun registerListeners() {

    }

    private inner class AccountPlatformAdapter(
        private val mContext: Context,
        private var platforms: ArrayList<AccountPlatform>?
    ) : BaseAdapter() {
        override fun getItem(position: Int): AccountPlatform? {
            return platforms?.get(position)
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            // A null list yields zero rows, so the list never asks getView or getItem for a
            // position.
            return platforms?.size ?: 0
        }

        private inner class ViewHolder {
            var tvPlatform: TextView? = null
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag. A recycled view may still
         * carry the padding, height, drawable, colour and listener of the other kind of row, so
         * each branch sets all of them again.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            var holder: ViewHolder?
            if (view == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(mContext).inflate(R.layout.s, null)
                holder.tvPlatform = view.findViewById(R.id.J)
                if (view != null) {
                    view.tag = holder
                }
            } else {
                holder = view.tag as ViewHolder
            }
            // Not null, because positions come from getCount, which is 0 when the list is null.
            val item = getItem(position)!!
            holder.tvPlatform?.text = item.platformName
            // The -1 row gets vertical padding, wrap-content height and a start drawable. Real
            // rows get zero padding, a fixed height and no drawable.
            if (item.platformId == -1) {
                val paddingVertical =
                    ResourcesUtils.getDimension(
                        this@SettingsEditSalaryAccountSelectAccountPlatformActivity,
                        R.dimen.a
                    ).toInt()
                holder.tvPlatform?.setPaddingTop(paddingVertical)
                holder.tvPlatform?.setPaddingBottom(paddingVertical)
                holder.tvPlatform?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.tvPlatform?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.a,
                    0,
                    0,
                    0
                )
                holder.tvPlatform?.setTextColorRes(R.color.e)
                // Replaces any listener left over from a recycled real row, so tapping this row
                // returns nothing and the activity stays open.
                holder.tvPlatform?.setOnClickListener { }
            } else {
                holder.tvPlatform?.setPaddingTop(0)
                holder.tvPlatform?.setPaddingBottom(0)
                holder.tvPlatform?.layoutParams?.height =
                    ResourcesUtils.getDimension(
                        this@SettingsEditSalaryAccountSelectAccountPlatformActivity,
                        R.dimen.b
                    ).toInt()
                holder.tvPlatform?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
                holder.tvPlatform?.setTextColorRes(R.color.h)
                // Hands the chosen platform back to the starting activity, which reads it under
                // the "account_platform" key. The screen then closes.
                holder.tvPlatform?.setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("account_platform", item)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            return view!!
        }

    }
}
