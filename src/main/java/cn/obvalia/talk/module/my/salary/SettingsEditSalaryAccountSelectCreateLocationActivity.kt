/*
 * Lets the user pick a bank account opening location and returns it to the caller. initViews asks
 * the view model to load locations, and each emission of that LiveData rebuilds the list adapter.
 * Tapping a row puts the chosen LocationItem in the result under account_create_location, sets
 * RESULT_OK and finishes.
 */
package cn.obvalia.talk.module.my.salary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.my.salary.model.LocationItem
import cn.obvalia.talk.module.my.salary.viewmodel.SalaryAccountEditViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import lib.talk.app.R
import lib.talk.app.databinding.SettingsActivityEditSalarySelectAccountLocationBinding
import ui.kit.mvvm.base.activity.BaseMvvmActivity

@Route(path = "/talk/setting/salary/account/selectlocation", name = "选择银行开户地")
class SettingsEditSalaryAccountSelectCreateLocationActivity : BaseMvvmActivity<SalaryAccountEditViewModel, SettingsActivityEditSalarySelectAccountLocationBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.settings_activity_edit_salary_select_account_location
    }

    override fun initObserver() {
        mViewModel.locations().observe(this, Observer {
            // Reads the LiveData's current value instead of the lambda argument. A null list gives
            // an empty adapter because getCount falls back to 0.
            mBindingView.lvData.adapter = AccountLocationAdapter(this, mViewModel.locations().value)
        })
    }

    override fun initViews() {
        mViewModel.loadLocations()
    }

    override fun registerListeners() {

    }

    private inner class AccountLocationAdapter(private val mContext: Context, private var mLocations: ArrayList<LocationItem>?) : BaseAdapter() {

        override fun getCount(): Int {
            return mLocations?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            // Assumes a non-null list: getItem is only reached for positions below getCount, which
            // is 0 when the list is null.
            return mLocations!![position]
        }

        override fun getItemId(position: Int): Long {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var view = view
            var holder: ViewHolder? = null
            if (view == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(mContext).inflate(R.layout.view_item_country, null)
                holder.textView = view!!.findViewById<View>(R.id.text_country) as TextView
                view.tag = holder
            }
            // The holder comes from the tag on both fresh and recycled rows, so this one read
            // covers both paths.
            holder = view!!.tag as ViewHolder

            val item = getItem(position) as LocationItem
            holder.textView!!.text = item.name()
            // The listener is reattached on every bind, so a recycled row captures the item for
            // its current position and not an earlier one.
            holder.textView?.setOnClickListener(object :View.OnClickListener{
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)
                    val intent = Intent()
                    intent.putExtra("account_create_location", item)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            })
            return view
        }

        private inner class ViewHolder {
            var textView: TextView? = null
        }
    }

}
