/*
 * Callback contract: return true to mark the given URL as intercepted.
 */
package cn.obvalia.talk.module.web

interface UrlInterceptor {
    fun  onInterceptor(url: String): Boolean
}
