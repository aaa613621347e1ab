/*
 * Contract for a startable query with one nullable finish listener and update and finish
 * notifications.
 */
package com.obvalia.talk.baseservice.query

interface CoroutineQueryList {

    fun setQueryFinishListener(onQueryFinish: CoroutineQueryListener?)

    fun notifyQueryListUpdate()

    fun notifyQueryFinish()

    fun startQuery()

}
