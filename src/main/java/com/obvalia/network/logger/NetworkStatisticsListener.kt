/*
 * Receives each request's success flag, Int duration and extra JSON passed through
 * NetworkLogManager.networkStatistics.
 */
package com.obvalia.network.logger

import org.json.JSONObject

interface NetworkStatisticsListener {
    fun networkStatistics(success: Boolean, duration: Int, extraData: JSONObject)
}
