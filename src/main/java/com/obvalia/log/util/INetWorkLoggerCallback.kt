/*
 * Callback for logging OkHttp traffic: application errors, completed HTTP exchanges with received
 * byte counts, DNS lookups with resolved addresses, and connection failures with their
 * IOException.
 */
package com.obvalia.log.util

import java.io.IOException
import java.net.InetAddress

import okhttp3.Call
import okhttp3.Connection
import okhttp3.Request
import okhttp3.Response

interface INetWorkLoggerCallback {
    fun logAppError(call: Call, response: Response, len: Int, message: String)

    /**
     * Unlike logAppError, this gets the Connection used for the exchange.
     */
    fun logHttpInfo(call: Call, res: Response, connection: Connection, receivedBytes: Int)

    fun logDnsInfo(
        domain: String,
        ips: List<InetAddress>,
        elapsed: Int,
        errMsg: String,
        service: String,
        sessionId: String?
    )

    fun logConnectionError(
        start: Long,
        call: Call,
        request: Request,
        connection: Connection,
        duration: Int,
        ioe: IOException
    )
}
