package com.obvalia.wallet.salary.bank

import android.app.Activity
import android.content.Intent
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.wallet.R
import com.obvalia.wallet.salary.model.Bank

/**
 * Picks the bank of the salary card from the online config's "salary_banks" (an array of names)
 * and hands it back in the "bank" extra with RESULT_OK.
 */
class AccountSelectBankActivity : SalaryPickerActivity() {
    private val banks: List<Bank> by lazy {
        val array = OnlineConfig.getInstance().getConfig().optJSONArray("salary_banks")
        (0 until (array?.length() ?: 0)).map { Bank(array!!.optString(it)) }
    }

    override val titleRes = R.string.salary_account_title_bank_name

    override fun names(): List<String> = banks.map { it.name }

    override fun onPicked(position: Int) {
        setResult(RESULT_OK, Intent().putExtra("bank", banks[position]))
        finish()
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity?, requestCode: Int) {
            activity?.startActivityForResult(Intent(activity, AccountSelectBankActivity::class.java), requestCode)
        }
    }
}
