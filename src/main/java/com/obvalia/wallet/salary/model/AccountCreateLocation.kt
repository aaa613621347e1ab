/*
 * Serializable record of where a salary account is opened, its currency and currency template,
 * with a country-name getter that falls back to the bank area.
 */
package com.obvalia.wallet.salary.model

import android.text.TextUtils
import java.io.Serializable

/**
 * 工资卡创建地址
 *
 */
data class AccountCreateLocation(
    val areaOfBank: String, val currency: String, val currencyTemplate: Int, val countryName: String
) : Serializable {
    fun countryName(): String {
        //countryName 为空时使用 areaOfBank
        if (TextUtils.isEmpty(countryName)) {
            return areaOfBank
        }
        return countryName;
    }
}
