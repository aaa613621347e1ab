/*
 * Process-wide list of UrlInterceptor instances, kept in registration order without duplicates,
 * that checkIntercept asks about each URL.
 */
package com.obvalia.baselogic.web

object UrlInterceptorManager {
    private val interceptors = ArrayList<UrlInterceptor>()

    /**
     * Calls every interceptor, with no stop at the first true, so all of them see the URL. Returns
     * true if any of them intercepted, and false when none are registered.
     */
    fun checkIntercept(url: String): Boolean {
        var intercept = false
        for (interceptor in interceptors) {
            val interceptorIntercept = interceptor.onInterceptor(url)
            if (interceptorIntercept) {
                intercept = true
            }
        }
        return intercept
    }

    /**
     * Duplicates are found with ==, which is equals, so an equal instance is never added twice.
     */
    fun registerInterceptor(interceptor: UrlInterceptor) {
        for (inter in interceptors) {
            if (interceptor == inter) {
                // 重复了
                return
            }
        }
        interceptors.add(interceptor)
    }

    fun unRegisterInterceptor(interceptor: UrlInterceptor) {
        for (inter in interceptors) {
            if (interceptor == inter) {
                interceptors.remove(inter)
                // 注册时已去重，删除后立即结束遍历
                return
            }
        }
    }

}
