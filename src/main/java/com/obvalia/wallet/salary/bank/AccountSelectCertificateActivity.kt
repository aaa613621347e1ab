package com.obvalia.wallet.salary.bank

import android.app.Activity
import android.content.Intent
import com.obvalia.wallet.R
import com.obvalia.wallet.salary.model.identity.IdentityDataManager

/**
 * Picks the ID type from IdentityDataManager's names and hands back its position among them in
 * the "certificate" extra with RESULT_OK.
 */
class AccountSelectCertificateActivity : SalaryPickerActivity() {
    override val titleRes = R.string.salary_account_title_certificate

    override fun names(): List<String> = IdentityDataManager.getIdentityNames()

    override fun onPicked(position: Int) {
        setResult(RESULT_OK, Intent().putExtra("certificate", position))
        finish()
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity?, requestCode: Int) {
            activity?.startActivityForResult(Intent(activity, AccountSelectCertificateActivity::class.java), requestCode)
        }
    }
}
