/*
 * Single completion callback that carries no cache flag.
 */
package com.obvalia.talk.baseservice.query

interface CoroutineQueryListener {
    fun queryFinish()
}
