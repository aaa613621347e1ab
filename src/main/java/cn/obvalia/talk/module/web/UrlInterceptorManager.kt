/*
 * Keeps a process-wide list of URL interceptors, each at most once by equality, and asks all of
 * them whether a URL is intercepted.
 */
package cn.obvalia.talk.module.web

object UrlInterceptorManager {
    private val interceptors = ArrayList<UrlInterceptor>()

    fun registerInterceptor(interceptor: UrlInterceptor) {
        for (item in interceptors) {
            if (interceptor == item) {
                return
            }
        }

        interceptors.add(interceptor)
    }

    fun unRegisterInterceptor(interceptor: UrlInterceptor) {
        for (item in interceptors) {
            if (interceptor == item) {
                interceptors.remove(item)
                // entries are unique, and the list must not be iterated further after removal
                break
            }
        }
    }

    fun checkIntercept(url:String): Boolean {
        var rst = false

        for (interceptor in interceptors) {
            // The call comes before || so every interceptor runs even after one returns true; an
            // empty list yields false.
            rst = interceptor.onInterceptor(url) || rst
        }

        return rst
    }
}
