package com.obvalia.talk.baseservice.query

import com.obvalia.utils.LogEx

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Writes each request to the debug log: method, URL, the reply's status and how long it took, or
 * the error that ended it.
 */
class LogMessageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        try {
            val response = chain.proceed(request)
            LogEx.d("${request.method} ${request.url} -> ${response.code} in ${System.currentTimeMillis() - start} ms")
            return response
        } catch (e: Exception) {
            LogEx.d("${request.method} ${request.url} failed in ${System.currentTimeMillis() - start} ms: $e")
            throw e
        }
    }
}
