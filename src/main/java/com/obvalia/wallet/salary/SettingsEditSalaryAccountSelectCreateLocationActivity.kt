/*
 * Lists the places where a bank account can be opened, as supplied by the view model, and returns
 * the one the user taps as this activity's result under "account_create_location". initViews
 * triggers the update. The observer then sets a new list adapter each time the locations LiveData
 * emits.
 */
package com.obvalia.wallet.salary

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.wallet.R
import com.obvalia.wallet.databinding.SettingsActivityEditSalarySelectAccountLocationBinding
import com.obvalia.wallet.salary.model.AccountCreateLocation
import com.obvalia.wallet.salary.viewmodel.SalaryAccountEditViewModel

@Route(path = "/wallet/salary/account/selectlocation", name = "选择银行开户地")
class SettingsEditSalaryAccountSelectCreateLocationActivity :
    BaseBindingActivity<SalaryAccountEditViewModel, SettingsActivityEditSalarySelectAccountLocationBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.f
    }

    override fun initObserver() {
        mViewModel.accountCreateLocations.observe(this) {
            // Reads the LiveData's current value instead of the lambda argument. When the value is
            // delivered these are the same list, and a null value gives an empty list.
            mBindingView.b.adapter = AccountLocationAdapter(
                this@SettingsEditSalaryAccountSelectCreateLocationActivity,
                mViewModel.accountCreateLocations.value
            )
        }
    }

    override fun initViews() {
        mViewModel.updateAccountCreateLocations()
    }

    override fun registerListeners() {

    }

    private inner class AccountLocationAdapter(
        private val mContext: Context,
        private var mLocations: ArrayList<AccountCreateLocation>?
    ) : BaseAdapter() {

        override fun getCount(): Int {
            // Returning zero rows for a null list keeps the !! calls in getItem and getView from
            // running.
            return if (mLocations == null) {
                0
            } else mLocations!!.size
        }

        override fun getItem(position: Int): Any {
            return mLocations!![position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * A new ViewHolder is made only when no view is recycled, because a recycled view's tag
         * already holds one. Every row shows the location's countryName() and gets a fresh click
         * listener, so nothing carries over from the recycled row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            var holder: ViewHolder?
            holder = if (view == null) {
                ViewHolder()
            } else {
                convertView!!.tag as ViewHolder
            }
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.s, null)
                holder.tvLocation = view.findViewById<View>(R.id.J) as TextView
                view!!.tag = holder
            }
            val location = mLocations!![position]
            holder.tvLocation?.text = location.countryName()
            // Sets RESULT_OK with the location and finishes, so one tap both selects a location
            // and closes the screen.
            holder.tvLocation?.setOnClickListener {
                val intent = Intent()
                intent.putExtra("account_create_location", location)
                setResult(RESULT_OK, intent)
                finish()
            }
            return view!!
        }

        private inner class ViewHolder {
            var tvLocation: TextView? = null
        }
    }
}
