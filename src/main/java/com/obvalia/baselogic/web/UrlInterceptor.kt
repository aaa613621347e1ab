/*
 * Callback contract for deciding whether a given URL is intercepted.
 */
package com.obvalia.baselogic.web

interface UrlInterceptor {

    /**
     * 拦截URL
     * @return true:拦截，false:跳过
     */
    fun onInterceptor(url: String): Boolean
}
