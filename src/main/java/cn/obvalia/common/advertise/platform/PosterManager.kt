/*
 * Caches banner posters per position type and merges overlapping requests, so a type already being
 * fetched through checkInQuery is not requested again. A caller first passes all wanted types to
 * checkInQuery. It answers fresh cached types at once, queues the callbacks for the rest, and
 * returns only the types nobody is fetching yet, which go to startQuery with the same time. The
 * response is parsed per type and routed to setPosters or setError, which clear the in-process
 * mark and run the queued callbacks. The shared maps are guarded by this object's monitor through
 * @Synchronized.
 */
package cn.obvalia.common.advertise.platform

import android.text.TextUtils
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.utils.LogEx
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PosterManager {
    /**
     * Holds the time given to startQuery for the last successful load of each type, checked
     * against DEFAULT_QUERY_INTERVAL_MILS.
     */
    private val timeMap = HashMap<Int, Long>()
    private val posterMap = HashMap<Int, ArrayList<Poster>>()

    /**
     * Types handed out by checkInQuery whose response has not been parsed yet; only setPosters and
     * setError remove them.
     */
    private val inProcessType = HashSet<Int>()

    /**
     * Per-type queues of callers waiting on a pending request; both the success and error queues
     * of a type are dropped as soon as either outcome arrives.
     */
    private val waitingSuccessMap = HashMap<Int, ArrayList<(Int, ArrayList<Poster>) -> Unit>>()
    private val waitingErrorMap = HashMap<Int, ArrayList<(String) -> Unit>>()

    //海报 2s内不再请求
    private const val DEFAULT_QUERY_INTERVAL_MILS = 2000

    /**
     * Runs under the lock, so cache-hit success callbacks are invoked synchronously inside it. The
     * returned types are now marked in process and stay so until their response is parsed, so they
     * must be passed to startQuery.
     */
    @Synchronized
    fun checkInQuery(
        currentTime: Long,
        types: ArrayList<Int>,
        success: (Int, ArrayList<Poster>) -> Unit, error: (String) -> Unit
    ): ArrayList<Int> {
        val needQueryType = ArrayList<Int>()
        var typeString = ""
        for (type in types) {
            typeString += "$type,"
        }
        for (type in types) {
            val lastTime = timeMap[type]
            // Freshness is strict: with lastTime 10000, a call at 11999 gets the cache (1999 <
            // 2000) but one at 12000 queries again.
            if (lastTime != null && currentTime - lastTime < DEFAULT_QUERY_INTERVAL_MILS) {
                //重复请求，直接返回缓存的结果
                LogEx.log("找到缓存，类型： $type")
                // Cache hits are answered here and not queued, so one success lambda may be called
                // now for some types and later for others.
                val posterList = posterMap[type] ?: ArrayList()
                success.invoke(type, posterList)
                continue
            }
            //将类型和监听器找到，加入到等待表单中
            var successList = waitingSuccessMap[type]
            if (successList != null) {
                successList.add(success)
            } else {
                successList = ArrayList()
                successList.add(success)
                waitingSuccessMap[type] = successList
            }

            var errorList = waitingErrorMap[type]
            if (errorList != null) {
                errorList.add(error)
            } else {
                errorList = ArrayList()
                errorList.add(error)
                waitingErrorMap[type] = errorList
            }

            if (inProcessType.contains(type)) {
                //正在请求，也要等待
                LogEx.log("正在请求，进入等待，类型： $type")
                continue
            } else {
                //确实没在请求，加入到需要请求中和正在请求中的表单中。
                needQueryType.add(type)
                inProcessType.add(type)
            }

        }

        if (needQueryType.isNotEmpty()) {
            var needQueryString = ""
            for (type in needQueryType) {
                needQueryString += "$type,"
            }
        }

        return needQueryType
    }

    /**
     * Sends one request for all given types. currentTime becomes the cache timestamp, so the cache
     * age counts from when the request was made, not from when it returned.
     */
    fun startQuery(
        queryRoutineBuilder: QueryRoutineSession.Companion.Builder?, types: ArrayList<Int>, currentTime: Long,
    ) {
        val jsQuery = JSONObject()
        val positions = JSONArray()
        for (type in types) {
            positions.put(type)
        }
        try {
            jsQuery.put("positions", positions)
            jsQuery.put("uid", AccountHelper.getAccount().userId)
            // apply returns the non-null builder, so the ?: branch runs only when
            // queryRoutineBuilder is null and a standalone request is needed.
            queryRoutineBuilder?.apply {
                addUrl("/kidapi/kidstudentother/bannerpositions/get", jsQuery) { task ->
                    parseQueryResult(task, types, currentTime)
                }
            } ?: kotlin.run {
                HttpTaskBuilder("/kidapi/kidstudentother/bannerpositions/get")
                    .setParams(jsQuery)
                    .setListener { task ->
                        parseQueryResult(task, types, currentTime)
                    }.execute()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun parseQueryResult(
        task: HttpTask,
        types: ArrayList<Int>, syncTime: Long
    ) {

        if (task.result.success) {
            // Items are keyed by the type as a string, e.g. posters for type 5 are read from
            // items["5"].
            val data = task.result.data.optJSONObject("ent")?.optJSONObject("items");

            if (data != null) {
                for (type in types) {
                    val posters = ArrayList<Poster>()
                    val posterArray = data.optJSONArray(type.toString())
                    // A type missing from items still goes to setPosters with an empty list, so it
                    // is cached and its waiters get success with no posters.
                    if (posterArray != null) {
                        for (i in 0 until posterArray.length()) {
                            val poster = posterArray.optJSONObject(i)
                            if (poster != null) {
                                if (TextUtils.isEmpty(poster.optString("dynamicimage"))) {
                                    posters.add(
                                        Poster(
                                            imageUrl = poster.optString("imgurl"),
                                            route = poster.optString("route"),
                                            title = poster.optString("title"),
                                            isLottie = false,
                                            desc = poster.optString("desc"),
                                        )
                                    )
                                } else {
                                    posters.add(
                                        Poster(
                                            imageUrl = poster.optString("dynamicimage"),
                                            route = poster.optString("route"),
                                            title = poster.optString("title"),
                                            isLottie = true,
                                            desc = poster.optString("desc"),
                                        )
                                    )
                                }
                            }
                        }
                    }
                    setPosters(type, syncTime, posters)
                }
            } else {
                // A successful response without ent.items fails every requested type, just like a
                // failed response.
                setError(types, task.result.errorMessage())
            }
        } else {
            setError(types, task.result.errorMessage())
        }
    }

    /**
     * The cache and in-process state are updated before the waiters run, and the monitor is
     * reentrant, so a callback that asks again for this type finds the new cache.
     */
    @Synchronized
    private fun setPosters(type: Int, syncTime: Long, posters: ArrayList<Poster>) {
        timeMap[type] = syncTime
        posterMap[type] = posters

        inProcessType.remove(type)

        waitingErrorMap.remove(type)
        val waitingSuccessList = waitingSuccessMap[type]
        waitingSuccessMap.remove(type)

        waitingSuccessList?.apply {
            for (waitingSuccess in this) {
                waitingSuccess.invoke(type, posters)
            }
        }
    }

    /**
     * Failure leaves timeMap and posterMap as they were, so nothing new is cached. A later
     * checkInQuery requests the type again once any earlier entry is older than the interval.
     */
    @Synchronized
    private fun setError(types: ArrayList<Int>, errorMsg: String) {
        //失败了，移除等待的监听。
        for (type in types) {
            inProcessType.remove(type)

            waitingSuccessMap.remove(type)
            val errorList = waitingErrorMap[type]
            LogEx.log("请求失败返回，类型： $type，通知 ${errorList?.size ?: 0}个")

            waitingErrorMap.remove(type)

            errorList?.apply {
                for (errorMsgBlock in this) {
                    errorMsgBlock.invoke(errorMsg)
                }
            }
        }
    }

    /**
     * Removes one caller's listeners while a request is pending. Lambdas are matched with equals,
     * which for Kotlin lambdas generally means the same instances given to checkInQuery. The type
     * stays in process, so the response is still parsed and cached.
     */
    @Synchronized
    fun cancelWaiting(
        type: Int, success: (Int, ArrayList<Poster>) -> Unit, error: (String) -> Unit
    ) {
        val successList = waitingSuccessMap[type]
        if (successList != null) {
            successList.remove(success)
            if (successList.isEmpty()) {
                waitingSuccessMap.remove(type)
            }
        }

        val errorList = waitingErrorMap[type]
        if (errorList != null) {
            errorList.remove(error)
            if (errorList.isEmpty()) {
                waitingErrorMap.remove(type)
            }
        }
    }

}
