/*
 * Wraps the country, province and city read from a JSON object and formats them as one "IP属地："
 * label. The label shows the first non-empty value in the order province, city, country, or "未知"
 * when all three are empty. A shared switch, once turned off, makes every instance return an empty
 * string.
 */
package com.obvalia.baselogic.arse

import android.text.TextUtils

import org.json.JSONObject

/**
 * IP属地信息
 */
class IpRegionInfo private constructor(private val country: String?, private val province:String?, private val city:String?) {


    companion object {
        private const val IP_REGION_START_STAMP = 1659283200000L
        private var showIpRegion = true

        fun getRegionInfo(regionInfo: JSONObject?): IpRegionInfo {
            return IpRegionInfo(
                    regionInfo?.optString("country"),
                    regionInfo?.optString("province"),
                    regionInfo?.optString("city")
            )
        }

        fun hideIpRegion() {
            showIpRegion = false
        }
    }

    fun getRegion(): String {
        if (showIpRegion) {
            return "IP属地："+getRegionString()
        }
        return ""
    }

    fun getRegion(stampMills: Long = 0L): String {
        // Timestamps at or before the fixed cutoff give an empty string, whatever the switch says.
        if (stampMills <= IP_REGION_START_STAMP) {
            return ""
        }
        return getRegion()
    }

    private fun getRegionString(): String {
        return when {
            !TextUtils.isEmpty(province) -> province!!
            !TextUtils.isEmpty(city) -> city!!
            !TextUtils.isEmpty(country) -> country!!
            else -> "未知"
        }
    }
}
