/*
 * Sends a JSON statistics payload to a URL and reports the outcome through one of two no-argument
 * callbacks.
 */
package com.obvalia.log.util

import org.json.JSONObject

interface IStatisticsReporter {
    fun reportStatistics(url: String, data: JSONObject, success: () -> Unit, failed: () -> Unit)
}
