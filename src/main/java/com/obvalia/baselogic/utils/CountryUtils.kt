/*
 * Normalizes a phone country code: a given code loses its "+" signs, and a missing one is taken
 * from the single listed country matching the locale's country, or falls back to "86".
 */
package com.obvalia.baselogic.utils

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.country.model.Country
import com.obvalia.baselogic.country.model.CountryDataManager
import java.util.Locale

object CountryUtils {

    fun getDefaultPhoneCode(code: String?, locale: Locale?): String {
        // The literal text "null" counts as a missing code.
        return if (code.isNullOrEmpty() || "null".equals(code)) {
            val allCountry =
                CountryDataManager.getInstance().countryList!!
            val filterCodes = arrayListOf<Country>()
            for (country in allCountry) {
                if (country!!.countryStringCode() == locale?.country) {
                    filterCodes.add(country)
                }
            }
            // Zero matches, or two countries sharing the locale's country code, both fall back to
            // "86".
            if (filterCodes.size == 1) {
                filterCodes[0].code()
            } else {
                "86"
            }

        } else {
            code.replace("+", "")
        }
    }

    fun getDefaultPhoneCode(code: String?): String {
        return getDefaultPhoneCode(
            code,
            BaseApp.getApplication().resources.configuration.locale
        )
    }
}
