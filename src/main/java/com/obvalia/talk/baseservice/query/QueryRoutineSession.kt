/*
 * Runs a batch of URL requests and query lists concurrently and reports when they finish. The
 * nested Builder creates the session, records each item in its typed list and in sequenceObjects,
 * and build() starts the run and then drops the session. startRoutine wraps every item in an async
 * block that suspends until its finish callback, awaits them all, then calls queryFinish(false).
 * If every URL delivers a cache callback, queryFinish(true) fires earlier. queryFinish notifies
 * items in insertion order and then the session listener, which the Builder fans out to every
 * collected listener.
 */
package com.obvalia.talk.baseservice.query

import com.obvalia.log.TKLog
import com.obvalia.network.HttpTask
import com.obvalia.utils.LogEx
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 并发查询
 *
 *
 * 将多个异步查询任务包装在一起，并行的进行异步查询
 *
 *
 * @param queryListener 查询结束回调
 */
class QueryRoutineSession private constructor(private val queryListener: CoroutineQueryCacheListener) {
    /**
     * Lists started and awaited by startRoutine; only those also in sequenceObjects get notified
     * in queryFinish.
     */
    private val coroutineQueryList = ArrayList<CoroutineQueryList>()
    private val queryRoutines = ArrayList<QueryRoutine>()
    private var openCache = false
    /**
     * Passed to every HttpTaskBuilder; Builder.setPriority or append sets it.
     */
    private var priority = 0
    /**
     * Counts cache callbacks in the current run and is compared with queryRoutines.size.
     */
    private var taskCacheFinshCount = 0
    /**
     * Holds CoroutineQueryList and QueryRoutine items mixed, in the order the Builder added them.
     */
    internal val sequenceObjects: ArrayList<Any> = ArrayList()

    /**
     * 查询结束回调
     */
    internal fun queryFinish(isCache: Boolean) {
        LogEx.d("QueryRoutineSession queryFinish $isCache")
        // Callbacks run in the order items were added through the Builder, with lists and URLs
        // interleaved. Only items in sequenceObjects are notified; lists only on the network pass,
        // as the cache pass can come before they finish.
        sequenceObjects.forEach {
            if (it is CoroutineQueryList) {
                if (isCache) {
                    return@forEach
                }
                // 查询结束
                val queryList = it
                queryList.notifyQueryFinish()
                queryList.notifyQueryListUpdate()
                queryList.setQueryFinishListener(null)
            } else if (it is QueryRoutine) {
                // 需要回调
                val routine = it
                // HttpTaskListener also receives the isCache flag; a plain Listener gets only the
                // task. Either task may still be null if its callback never set it.
                if (routine.listener is HttpTaskListener) {
                    (routine.listener as HttpTaskListener).onTaskFinish(isCache, if (isCache) routine.cacheTask else routine.task)
                } else {
                    routine.listener.onTaskFinish(if (isCache) routine.cacheTask else routine.task)
                }
            }
        }

        // Runs after every item has been notified, so session listeners see item callbacks done.
        queryListener.queryFinish(isCache)
    }

    /**
     * 追加查询语句
     *
     * @param queryList 查询列表
     */
    fun addQueryList(queryList: CoroutineQueryList) {
        coroutineQueryList.add(queryList)
    }

    /**
     * 追加查询
     */
    fun addUrl(url: String, postData: JSONObject?, listener: HttpTask.Listener) {
        // Only added to queryRoutines, so the request runs and counts toward the cache threshold,
        // but queryFinish does not call its listener.
        queryRoutines.add(QueryRoutine(url, postData, listener, null, null))
    }


    /**
     * 开始查询
     */
    fun startRoutine() {
        // Reset so cache callbacks from an earlier run do not count toward this one.
        taskCacheFinshCount = 0
        // A fresh scope on the main dispatcher; nothing here keeps or cancels it.
        CoroutineScope(Dispatchers.Main).launch {
            val deferreds = ArrayList<Deferred<Any>>()

            // 开始查询
            for (coroutineQuery in coroutineQueryList) {
                val deferred = async {
                    return@async suspendCoroutine<Boolean> { continuation ->
                        coroutineQuery.setQueryFinishListener(object : CoroutineQueryListener {
                            override fun queryFinish() {
                                continuation.resume(true)
                            }
                        })

                        // The finish listener is set before starting, so a finish reported during
                        // startQuery still resumes the continuation.
                        coroutineQuery.startQuery()
                    }
                }
                deferreds.add(deferred)
            }

            queryRoutines.forEach {
                val deferred = async {
                    // Only the network callback resumes; cache callbacks just store cacheTask and
                    // count.
                    return@async suspendCoroutine<Boolean> { continuation ->
                        HttpTaskBuilder(it.url)
                                .setParams(it.postData)
                                .setPriority(priority)
                                .setCacheConfig(CacheConfig(openCache = openCache, repetitionCallback = true))
                                .setListener(object : HttpTaskListener() {
                                    override fun onTaskFinish(isCache: Boolean, task: HttpTask?) {
                                        if (isCache) {
                                            it.cacheTask = task
                                            // queryFinish(true) fires only when the number of
                                            // cache callbacks equals the number of URL queries.
                                            // Query lists are not counted.
                                            taskCacheFinshCount++

                                            if (taskCacheFinshCount == queryRoutines.size) {
                                                queryFinish(true)
                                            }
                                        } else {
                                            it.task = task
                                            continuation.resume(true)
                                        }
                                    }
                                })
                                .execute()
                    }
                }
                deferreds.add(deferred)
            }


            deferreds.forEach {
                // All blocks are already running, so awaiting them one by one waits only as long
                // as the slowest.
                it.await()
            }

            // Reached only after every list has finished and every URL has had its network
            // callback.
            queryFinish(false)
        }
    }

    companion object {
        /**
         * task and cacheTask start null and are filled by the network and cache callbacks.
         */
        internal data class QueryRoutine(val url: String,
                                       val postData: JSONObject?,
                                       val listener: HttpTask.Listener,
                                       var task: HttpTask?,
                                       var cacheTask: HttpTask?
                                        )

        class Builder(queryListener: CoroutineQueryListener) {
            private var queryRoutineSession: QueryRoutineSession?= null
            /**
             * Starts with the constructor's listener; append adds listeners from other builders.
             */
            private val queryListeners: ArrayList<CoroutineQueryListener> = arrayListOf(queryListener)

            init {
                // Cache-aware listeners get the flag. Plain listeners get queryFinish() on each
                // pass, so they can be called twice: once for the cache pass and once for the
                // network pass.
                queryRoutineSession = QueryRoutineSession(object : CoroutineQueryCacheListener() {
                    override fun queryFinish(isCache: Boolean) {
                        for (listener in queryListeners) {
                            if (listener is CoroutineQueryCacheListener) {
                                listener.queryFinish(isCache)
                            } else {
                                listener.queryFinish()
                            }
                        }
                    }
                })
            }

            /**
             * 批量请求
             */
            fun addQueryList(queryList: CoroutineQueryList): Builder {
                // Added to both lists, so the item is started and also notified.
                queryRoutineSession?.coroutineQueryList?.add(queryList)
                queryRoutineSession?.sequenceObjects?.add(queryList)
                return this
            }

            /**
             * 单一请求
             */
            fun addUrl(url: String, postData: JSONObject?, listener: HttpTask.Listener): Builder {
                val queryRoutine = QueryRoutine(url, postData, listener, null, null)
                queryRoutineSession?.queryRoutines?.add(queryRoutine)
                queryRoutineSession?.sequenceObjects?.add(queryRoutine)
                return this
            }

            /**
             * 合并请求
             */
            fun append(builder: Builder) {
                // Copies the other builder's items; that builder's session still holds them too.
                // Its openCache is not copied.
                builder.queryRoutineSession?.queryRoutines?.let {
                    queryRoutineSession?.queryRoutines?.addAll(it)
                }
                builder.queryRoutineSession?.coroutineQueryList?.let {
                    queryRoutineSession?.coroutineQueryList?.addAll(it)
                }
                builder.queryRoutineSession?.sequenceObjects?.let {
                    queryRoutineSession?.sequenceObjects?.addAll(it)
                }

                // priority is a non-null Int, so the other builder's priority always replaces this
                // one while its session exists.
                builder.queryRoutineSession?.priority?.let {
                    queryRoutineSession?.priority = it
                }

                for (queryListener in builder.queryListeners) {
                    // contains uses equals, so a listener shared by both builders is kept once.
                    if (!queryListeners.contains(queryListener)) {
                        queryListeners.add(queryListener)
                    }
                }
            }

            /**
             * 是否开启缓存
             */
            fun openCache(openCache: Boolean): Builder {
                queryRoutineSession?.openCache = openCache
                return this
            }

            fun setPriority(priority: Int): Builder {
                queryRoutineSession?.priority = priority
                return this
            }

            /**
             * 开始请求
             */
            fun build() {
                // After build the session is null, so a second build only logs and other Builder
                // calls do nothing.
                if (queryRoutineSession == null) {
                    TKLog.log("QueryRoutineSession", "No routine created yet!")
                    return
                }

                queryRoutineSession?.startRoutine()
                // Dropping the reference stops later Builder calls from changing a session that is
                // already running.
                queryRoutineSession = null
            }
        }
    }

}
