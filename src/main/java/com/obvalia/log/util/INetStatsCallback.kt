/*
 * Callback for request outcomes, each given as protocol, domain and ip strings.
 */
package com.obvalia.log.util

interface INetStatsCallback {
    fun onFail(protocol: String, domain: String, ip: String)
    fun onSuccess(protocol: String, domain: String, ip: String)
}
