/*
 * Relays network events to whichever listener is assigned for each category: success and failure
 * stats, HTTP and DNS logs, connection errors, auth failures and statistics. Each method checks
 * its listener and passes the arguments on unchanged. When that listener is null, the event is
 * silently dropped. The four listener slots are independent, so one category can be wired without
 * the others.
 */
package com.obvalia.network.logger

import java.io.IOException
import java.net.InetAddress

import okhttp3.Call
import okhttp3.Connection
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

object NetworkLogManager {
    /**
     * Receives both onSuccess and onFail.
     */
    var netStatsListener: NetStatsListener? = null
    /**
     * Receives all four logging calls: app errors, HTTP info, DNS info and connection errors.
     */
    var netWorkLoggerListener: NetWorkLoggerListener? = null
    var networkStatisticsListener: NetworkStatisticsListener? = null
    var networkAuthFailListener: NetworkAuthFailListener? = null

    fun onSuccess(protocol: String, domain: String, ip: String) {
        if (netStatsListener != null) {
            netStatsListener!!.onSuccess(protocol, domain, ip)
        }
    }

    fun onFail(protocol: String, domain: String, ip: String) {
        if (netStatsListener != null) {
            netStatsListener!!.onFail(protocol, domain, ip)
        }
    }

    fun logAppError(call: Call, response: Response, len: Int, message: String) {
        if (netWorkLoggerListener != null) {
            netWorkLoggerListener!!.logAppError(call, response, len, message)
        }
    }

    fun logHttpInfo(call: Call, res: Response, connection: Connection, receivedBytes: Int) {
        if (netWorkLoggerListener != null) {
            netWorkLoggerListener!!.logHttpInfo(call, res, connection, receivedBytes)
        }
    }

    /**
     * Here sessionId is non-null, although the log.util callback interface accepts null for it.
     */
    fun logDnsInfo(
        domain: String,
        ips: List<InetAddress>,
        elapsed: Int,
        errMsg: String,
        service: String,
        sessionId: String
    ) {
        if (netWorkLoggerListener != null) {
            netWorkLoggerListener!!.logDnsInfo(domain, ips, elapsed, errMsg, service, sessionId)
        }
    }

    fun logConnectionError(
        start: Long,
        call: Call,
        request: Request,
        connection: Connection,
        duration: Int,
        ioe: IOException
    ) {
        if (netWorkLoggerListener != null) {
            netWorkLoggerListener!!.logConnectionError(
                start,
                call,
                request,
                connection,
                duration,
                ioe
            )
        }
    }

    /**
     * No details are passed, so the listener learns only that an auth failure occurred.
     */
    fun onAuthFail() {
        if (networkAuthFailListener != null) {
            networkAuthFailListener!!.onAuthFail()
        }
    }

    fun networkStatistics(success: Boolean, duration: Int, extraData: JSONObject) {
        if (networkStatisticsListener != null) {
            networkStatisticsListener!!.networkStatistics(success, duration, extraData)
        }
    }
}
