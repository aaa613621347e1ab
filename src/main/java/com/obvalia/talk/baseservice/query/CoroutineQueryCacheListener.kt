/*
 * Turns the plain queryFinish callback into queryFinish(false), so subclasses override only the
 * isCache variant.
 */
package com.obvalia.talk.baseservice.query

abstract class CoroutineQueryCacheListener: CoroutineQueryListener {

    final override fun queryFinish() {
        queryFinish(false)
    }

    open fun queryFinish(isCache: Boolean){}
}
