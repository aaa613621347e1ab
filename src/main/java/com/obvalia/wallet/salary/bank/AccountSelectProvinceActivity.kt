package com.obvalia.wallet.salary.bank

import android.app.Activity
import android.content.Intent
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.wallet.R
import com.obvalia.wallet.salary.model.City
import com.obvalia.wallet.salary.model.Province

/**
 * Picks the province, then one of its cities, from the online config's "salary_provinces" (an
 * array of {"name", "cities": [names]}), and hands both back in the "province" and "city" extras
 * with RESULT_OK. Back from the city list returns to the provinces.
 */
class AccountSelectProvinceActivity : SalaryPickerActivity() {
    private val provinces: List<Province> by lazy {
        val array = OnlineConfig.getInstance().getConfig().optJSONArray("salary_provinces")
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }.map { json ->
            val cities = json.optJSONArray("cities")
            Province(json.optString("name"),
                ArrayList((0 until (cities?.length() ?: 0)).map { City(cities!!.optString(it)) }))
        }
    }

    private var province: Province? = null

    override val titleRes
        get() = if (province == null) R.string.salary_account_title_province else R.string.salary_account_title_city

    override fun names(): List<String> = provinces.map { it.name }

    override fun onPicked(position: Int) {
        val picked = province
        if (picked == null) {
            province = provinces[position]
            showNames(provinces[position].cities.map { it.name })
        } else {
            setResult(RESULT_OK, Intent().putExtra("province", picked).putExtra("city", picked.cities[position]))
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (province != null) {
            province = null
            showNames(names())
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity?, requestCode: Int) {
            activity?.startActivityForResult(Intent(activity, AccountSelectProvinceActivity::class.java), requestCode)
        }
    }
}
