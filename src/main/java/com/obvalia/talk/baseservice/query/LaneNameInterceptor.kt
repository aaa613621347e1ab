package com.obvalia.talk.baseservice.query

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request of the test environment down the named lane (the server's test deployment
 * of that name), in the "lane" header.
 */
class LaneNameInterceptor(private val laneName: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header("lane", laneName).build())
    }
}
