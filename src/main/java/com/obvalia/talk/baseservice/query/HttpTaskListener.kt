/*
 * Turns the plain HttpTask finish callback into onTaskFinish(false, task), so
 * HttpTaskRetryStrategy can pass isCache true for cached results.
 */
package com.obvalia.talk.baseservice.query

import com.obvalia.network.HttpTask

abstract class HttpTaskListener : HttpTask.Listener {

    final override fun onTaskFinish(task: HttpTask?) {
        onTaskFinish(false, task)
    }

    open fun onTaskFinish(isCache: Boolean = false, task: HttpTask?) {}
}
