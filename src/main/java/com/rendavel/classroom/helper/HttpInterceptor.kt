/*
 * An OkHttp interceptor that, once switched on, times each request and sends a TKLog event for
 * HTTP error responses and for I/O failures. Responses and exceptions pass through to the caller
 * unchanged. One shared instance is switched on and off through setEnabled.
 */
package com.rendavel.classroom.helper

import com.obvalia.log.Param
import com.obvalia.log.TKLog
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Logs the app's requests while a classroom is open: each failed or unsuccessful request with its
 * address, code and time, under "classroom_http". Closed classrooms log nothing.
 */
class HttpInterceptor private constructor() : Interceptor {

    /**
     * Volatile because setEnabled and the network threads running intercept can be different
     * threads.
     */
    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // When disabled, the request goes straight on without being timed.
        if (!enabled) {
            return chain.proceed(chain.request())
        }
        val request = chain.request()
        val start = System.currentTimeMillis()
        try {
            val response = chain.proceed(request)
            // Only responses outside 2xx are logged; for example, a 404 that takes 120 ms logs
            // code 404 and cost 120.
            if (!response.isSuccessful) {
                log(request.url.toString(), response.code, System.currentTimeMillis() - start, response.message)
            }
            return response
        } catch (e: IOException) {
            log(request.url.toString(), -1, System.currentTimeMillis() - start, e.message ?: "")
            throw e
        }
    }

    private fun log(url: String, code: Int, costMs: Long, message: String) {
        val data = Param()
        data.put("url", url)
        data.put("code", code)
        data.put("cost", costMs)
        data.put("message", message)
        TKLog.logEvent("classroom_http", data)
    }

    companion object {
        private val instance = HttpInterceptor()

        @JvmStatic
        fun getInstance(): HttpInterceptor = instance
    }
}
